// Stand-in for the NewPipe extractor's SearchQueryHandler (the extractor is not served).
package org.schabi.newpipe.extractor.linkhandler;

import java.util.List;

public class SearchQueryHandler {
    private final String searchString;
    private final String sortFilter;

    public SearchQueryHandler(String searchString, List<String> contentFilters, String sortFilter) {
        this.searchString = searchString;
        this.sortFilter = sortFilter;
    }

    public String getSearchString() {
        return searchString;
    }

    public String getSortFilter() {
        return sortFilter;
    }
}
