// Stand-in for the NewPipe extractor's SearchQueryHandlerFactory (the extractor is not served).
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public class SearchQueryHandlerFactory {
    public SearchQueryHandler fromQuery(String query, List<String> contentFilters, String sortFilter) {
        return new SearchQueryHandler(query, contentFilters, sortFilter == null ? "" : sortFilter);
    }
}
