// Stand-in for the NewPipe extractor's Downloader (the extractor is not served): the app
// implements execute, and every request of the extractor goes through it.
package org.schabi.newpipe.extractor.downloader;

import java.io.IOException;

public abstract class Downloader {
    public Response get(String url) throws IOException {
        return execute(new Request("GET", url, null, null));
    }

    public abstract Response execute(Request request) throws IOException;
}
