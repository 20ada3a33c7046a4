// Stand-in for the NewPipe extractor's ContentCountry (the extractor is not served).
package org.schabi.newpipe.extractor.localization;

public class ContentCountry {
    public ContentCountry(String countryCode) {
    }
}
