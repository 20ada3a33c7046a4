package com.calvatia.vidmate;

import org.junit.rules.ExternalResource;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * Serves stubs/site with python3 -m http.server on loopback (on the port of the system property
 * site.port, or a free one), and points the extractor stand-in at it through the system property
 * site.base.url. The site is served from a copy in target/ in which the configs' @SITE@ stands for
 * the served address.
 */
public class SiteServer extends ExternalResource {
    private Process process;
    public String baseUrl;

    @Override
    protected void before() throws Throwable {
        int port = Integer.getInteger("site.port", 0);
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
        }
        baseUrl = "http://127.0.0.1:" + port;
        Path root = Paths.get("target", "site-" + port);
        try (Stream<Path> files = Files.walk(Paths.get("stubs/site"))) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = root.resolve(Paths.get("stubs/site").relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else if (from.toString().endsWith(".json")) {
                    Files.write(to, new String(Files.readAllBytes(from), StandardCharsets.UTF_8)
                            .replace("@SITE@", baseUrl).getBytes(StandardCharsets.UTF_8));
                } else {
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        process = new ProcessBuilder("python3", "-m", "http.server", String.valueOf(port), "--bind", "127.0.0.1",
                "--directory", root.toAbsolutePath().toString())
                .redirectErrorStream(true)
                .redirectOutput(new File("target/site-server.log"))
                .start();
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

    /** A file of the served site, as text. */
    public String read(String path) throws Exception {
        try (java.io.InputStream in = new URL(baseUrl + "/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Override
    protected void after() {
        process.destroy();
    }
}
