// Stand-in for youtubedl-android's YoutubeDLException (its bundled Python cannot run on this
// host): carries the error text of Debian's yt-dlp program.
package com.yausername.youtubedl_android;

public class YoutubeDLException extends Exception {
    public YoutubeDLException(String message) {
        super(message);
    }

    public YoutubeDLException(String message, Throwable cause) {
        super(message, cause);
    }
}
