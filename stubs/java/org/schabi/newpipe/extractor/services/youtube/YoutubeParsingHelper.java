// Stand-in for the NewPipe extractor's YoutubeParsingHelper (the extractor is not served): the
// user agents of the YouTube app clients, given a localization.
package org.schabi.newpipe.extractor.services.youtube;

import org.schabi.newpipe.extractor.localization.Localization;

public final class YoutubeParsingHelper {
    private YoutubeParsingHelper() {
    }

    public static String getAndroidUserAgent(Localization localization) {
        return "com.google.android.youtube (Linux; U; Android; " + code(localization) + ") gzip";
    }

    public static String getIosUserAgent(Localization localization) {
        return "com.google.ios.youtube (iPhone; U; CPU iOS like Mac OS X; " + code(localization) + ")";
    }

    private static String code(Localization localization) {
        return (localization == null ? Localization.DEFAULT : localization).getLocalizationCode();
    }
}
