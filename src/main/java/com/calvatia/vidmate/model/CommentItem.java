/*
 * Pairs a commenter's name with the comment text as two immutable strings.
 */
package com.calvatia.vidmate.model;

public class CommentItem {
    public final String user;
    public final String text;

    public CommentItem(String user, String text) {
        this.user = user;
        this.text = text;
    }
}
