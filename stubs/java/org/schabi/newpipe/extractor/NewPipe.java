// Stand-in for the NewPipe extractor's entry point (the extractor is not served): holds the
// Downloader that every request goes through; YouTube (service id 0) is the only service.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.downloader.Downloader;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.localization.ContentCountry;
import org.schabi.newpipe.extractor.localization.Localization;

public final class NewPipe {
    private static Downloader downloader;
    private static final StreamingService YOUTUBE = new StreamingService();

    private NewPipe() {
    }

    public static void init(Downloader d, Localization localization, ContentCountry contentCountry) {
        downloader = d;
    }

    public static Downloader getDownloader() {
        return downloader;
    }

    public static StreamingService getService(int serviceId) throws ExtractionException {
        if (serviceId != 0) throw new ExtractionException("There is no service with id " + serviceId);
        return YOUTUBE;
    }
}
