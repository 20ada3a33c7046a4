// Stand-in for the NewPipe extractor's SearchInfo (the extractor is not served): the catalogue's
// videos that match the query.
package org.schabi.newpipe.extractor.search;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.linkhandler.SearchQueryHandler;
import org.schabi.newpipe.extractor.services.youtube.SiteCatalogue;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps the catalogue's matches for the query as items, ignoring the service, unlike the
 * extractor, which searches through that service.
 */
public class SearchInfo {
    private final List<InfoItem> relatedItems;

    private SearchInfo(List<InfoItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public static SearchInfo getInfo(StreamingService service, SearchQueryHandler query) throws ExtractionException {
        List<InfoItem> items = new ArrayList<>();
        for (JSONObject video : SiteCatalogue.search(query.getSearchString(), query.getSortFilter())) {
            items.add(StreamInfoItem.from(video));
        }
        return new SearchInfo(items);
    }

    public List<InfoItem> getRelatedItems() {
        return relatedItems;
    }
}
