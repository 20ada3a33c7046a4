/*
 * Holds one shared NewPipeVideoRepository, created at class load and returned by every get call.
 */
package com.calvatia.vidmate.data;

public final class RepositoryProvider {
    private static final VideoRepository REPOSITORY = new NewPipeVideoRepository();

    private RepositoryProvider() {}

    public static VideoRepository get() {
        return REPOSITORY;
    }
}
