// Stand-in for youtubedl-android's YoutubeDL, whose bundled Python is an Android binary that
// cannot run on this host: every call hands the request to Debian's yt-dlp program (found on the
// PATH, or named by the system property "ytdlp.path") and returns what it printed.
package com.yausername.youtubedl_android;

import android.content.Context;

import com.yausername.youtubedl_android.mapper.VideoInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class YoutubeDL {
    public enum UpdateChannel { _STABLE, _NIGHTLY, _MASTER }

    private static final YoutubeDL INSTANCE = new YoutubeDL();

    private YoutubeDL() {
    }

    public static YoutubeDL getInstance() {
        return INSTANCE;
    }

    private static String program() {
        return System.getProperty("ytdlp.path", "yt-dlp");
    }

    public void init(Context context) throws YoutubeDLException {
        // Unlike the library, which sets up its bundled Python and yt-dlp, this only runs yt-dlp
        // --version, so it throws when the program cannot be started.
        run(List.of("--version"));
    }

    /** Runs yt-dlp's own update; its failure comes back as yt-dlp reports it. */
    public void updateYoutubeDL(Context context, UpdateChannel channel) throws YoutubeDLException {
        // The channel is ignored: the host's yt-dlp updates itself, unlike the library, which
        // fetches a release for the chosen channel.
        run(List.of("-U"));
    }

    public VideoInfo getInfo(YoutubeDLRequest request) throws YoutubeDLException {
        List<String> command = new ArrayList<>();
        command.add("-J");
        command.addAll(request.buildCommand());
        YoutubeDLResponse response = run(command);
        try {
            return new VideoInfo(new JSONObject(response.getOut()));
        } catch (Exception e) {
            throw new YoutubeDLException("Unable to parse video information", e);
        }
    }

    public YoutubeDLResponse execute(YoutubeDLRequest request) throws YoutubeDLException {
        return run(request.buildCommand());
    }

    private static YoutubeDLResponse run(List<String> args) throws YoutubeDLException {
        List<String> command = new ArrayList<>();
        command.add(program());
        command.addAll(args);
        Process process;
        try {
            process = new ProcessBuilder(command).start();
        } catch (IOException e) {
            throw new YoutubeDLException("yt-dlp is not available: " + e.getMessage(), e);
        }
        try {
            ByteArrayOutputStream err = new ByteArrayOutputStream();
            Thread errReader = new Thread(() -> copy(process.getErrorStream(), err));
            errReader.start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(process.getInputStream(), out);
            int code = process.waitFor();
            errReader.join();
            YoutubeDLResponse response = new YoutubeDLResponse(out.toString("UTF-8"), err.toString("UTF-8"));
            if (code != 0) {
                String message = response.getErr().trim();
                throw new YoutubeDLException(message.isEmpty() ? "yt-dlp exited with code " + code : message);
            }
            return response;
        } catch (InterruptedException | IOException e) {
            process.destroy();
            throw new YoutubeDLException(e.getMessage(), e);
        }
    }

    private static void copy(InputStream in, ByteArrayOutputStream out) {
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
        } catch (IOException ignored) {
        }
    }
}
