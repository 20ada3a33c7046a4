// Stand-in for the NewPipe extractor's StreamingService (the extractor is not served): the
// YouTube service, id 0, answered from the stand-in video site.
package org.schabi.newpipe.extractor;

import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandlerFactory;

public class StreamingService {
    public SearchQueryHandlerFactory getSearchQHFactory() {
        return new SearchQueryHandlerFactory();
    }
}
