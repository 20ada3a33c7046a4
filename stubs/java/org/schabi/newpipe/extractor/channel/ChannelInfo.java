// Stand-in for the NewPipe extractor's ChannelInfo (the extractor is not served): a channel's
// videos tab from the catalogue (shorts are not on it).
package org.schabi.newpipe.extractor.channel;

import org.json.JSONObject;
import org.schabi.newpipe.extractor.InfoItem;
import org.schabi.newpipe.extractor.StreamingService;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.services.youtube.SiteCatalogue;
import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.util.ArrayList;
import java.util.List;

public class ChannelInfo {
    private final List<InfoItem> relatedItems;

    private ChannelInfo(List<InfoItem> relatedItems) {
        this.relatedItems = relatedItems;
    }

    public static ChannelInfo getInfo(StreamingService service, String url) throws ExtractionException {
        List<InfoItem> items = new ArrayList<>();
        for (JSONObject video : SiteCatalogue.channel(url)) items.add(StreamInfoItem.from(video));
        return new ChannelInfo(items);
    }

    public List<InfoItem> getRelatedItems() {
        return relatedItems;
    }
}
