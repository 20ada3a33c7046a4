// Stand-in for the NewPipe extractor's Localization (the extractor is not served).
package org.schabi.newpipe.extractor.localization;

public class Localization {
    public static final Localization DEFAULT = new Localization("en", "GB");

    private final String languageCode;
    private final String countryCode;

    public Localization(String languageCode, String countryCode) {
        this.languageCode = languageCode;
        this.countryCode = countryCode;
    }

    public String getLocalizationCode() {
        return languageCode + "-" + countryCode;
    }
}
