/*
 * Prepares process-wide extraction state at app start: the yt-dlp helper first, then NewPipe with
 * the shared HTTP downloader, default localization and a device-derived content country,
 * swallowing NewPipe setup failures so startup continues.
 */
package com.calvatia.vidmate;

import android.app.Application;

import com.calvatia.vidmate.data.NewPipeHttpDownloader;
import com.calvatia.vidmate.data.YtDlpManager;

import java.util.Locale;

import org.schabi.newpipe.extractor.NewPipe;
import org.schabi.newpipe.extractor.localization.ContentCountry;
import org.schabi.newpipe.extractor.localization.Localization;

public class VideoTubeApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Called outside the try block, so an exception here is not swallowed.
        YtDlpManager.init(this);
        try {
            String country = Locale.getDefault().getCountry();
            // getCountry() returns an empty string for language-only locales such as "en", so this
            // falls back to "US".
            if (country == null || country.trim().isEmpty()) {
                country = "US";
            }
            NewPipe.init(
                    NewPipeHttpDownloader.getInstance(),
                    Localization.DEFAULT,
                    new ContentCountry(country)
            );
        } catch (Throwable ignored) {
            // NewPipe initialisation failures are ignored.
        }
    }
}
