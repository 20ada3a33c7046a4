package com.calvatia.vidmate;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;

/**
 * Serves stubs/site with python3 -m http.server on loopback for the tests, and points the
 * extractor stand-in at it through the system property site.base.url.
 */
public class SiteServer extends ExternalResource {
    private Process process;
    public String baseUrl;

    @Override
    protected void before() throws Throwable {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        process = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                "--directory", new File("stubs/site").getAbsolutePath())
                .redirectErrorStream(true)
                .redirectOutput(new File("target/site-server.log"))
                .start();
        baseUrl = "http://127.0.0.1:" + port;
        for (int i = 0; i < 100; i++) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/catalogue.json").openConnection();
                if (c.getResponseCode() == 200) break;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        System.setProperty("site.base.url", baseUrl);
    }

    @Override
    protected void after() {
        process.destroy();
    }
}
