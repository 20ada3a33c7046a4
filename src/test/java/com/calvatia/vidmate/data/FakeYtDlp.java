package com.calvatia.vidmate.data;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * A yt-dlp program for YtDlpManager's rule tests: it logs each command line and answers the n-th
 * call with the n-th reply given (exit code and output), then with exit code 0 and no output.
 * The stand-in YoutubeDL runs it through the system property ytdlp.path.
 */
final class FakeYtDlp {
    private final File dir = new File("target/fake-yt-dlp");

    FakeYtDlp(String... replies) throws Exception {
        if (dir.exists()) for (File f : dir.listFiles()) f.delete();
        dir.mkdirs();
        File script = new File(dir, "yt-dlp");
        Files.write(script.toPath(), ("#!/bin/sh\n"
                + "d='" + dir.getAbsolutePath() + "'\n"
                + "echo \"$*\" >> \"$d/calls\"\n"
                + "n=$(wc -l < \"$d/calls\")\n"
                + "[ -f \"$d/reply-$n\" ] || exit 0\n"
                + "code=$(head -n 1 \"$d/reply-$n\")\n"
                + "if [ \"$code\" = 0 ]; then tail -n +2 \"$d/reply-$n\"; else tail -n +2 \"$d/reply-$n\" >&2; fi\n"
                + "exit \"$code\"\n").getBytes(StandardCharsets.UTF_8));
        script.setExecutable(true);
        for (int i = 0; i < replies.length; i++) {
            Files.write(new File(dir, "reply-" + (i + 1)).toPath(), replies[i].getBytes(StandardCharsets.UTF_8));
        }
        System.setProperty("ytdlp.path", script.getAbsolutePath());
    }

    List<String> calls() {
        File calls = new File(dir, "calls");
        try {
            return calls.exists() ? Files.readAllLines(calls.toPath()) : new ArrayList<>();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }

    static void remove() {
        System.clearProperty("ytdlp.path");
    }
}
