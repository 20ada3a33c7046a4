/*
 * Feeds a RecyclerView with a list of videos, optionally interleaving native ad rows and ending
 * with a load-more row. Adapter positions are mapped to video indexes by arithmetic rather than
 * stored in a list: when ads are active, an ad follows every run of nativeEvery videos, plus an
 * optional ad at position 0. getItemCount, getItemViewType and onBindViewHolder all work from the
 * same items list and flags, so every setter that changes layout rebuilds all rows. Video and
 * channel taps go to the Listener given at construction, while the load-more row runs a separate
 * Runnable.
 */
package com.calvatia.vidmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_VIDEO = 1;
    private static final int TYPE_LOAD_MORE = 2;
    private static final int TYPE_NATIVE_AD = 3;

    /**
     * Receives taps from bound video rows: the whole row reports onVideoClick and the channel name
     * view reports onChannelClick, each with the item bound at that time.
     */
    public interface Listener {
        void onVideoClick(VideoItem item);
        void onChannelClick(VideoItem item);
    }

    private final List<VideoItem> items = new ArrayList<>();
    private final Listener listener;

    /**
     * showLoadMore adds one extra row after all content; loadingMore only changes how that row
     * looks and whether it reacts to taps.
     */
    private boolean showLoadMore = false;
    private boolean loadingMore = false;
    private boolean nativeAdsEnabled = false;
    private boolean nativeTopEnabled = false;
    /**
     * Number of videos between inserted ads; configureNativeAds keeps it at least 1, which the
     * division and modulo in the position math rely on.
     */
    private int nativeEvery = 10;
    /**
     * Only affects the top flag passed to ManageAds.bindNativeAd for the ad at position 0; it does
     * not change which positions are ads.
     */
    private boolean allowCustomNativeFirst = false;

    private Runnable loadMoreClickListener;

    public VideoAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Changing these values shifts where ads sit and the total row count, so all rows are rebuilt.
     * Example: an every of 0 or less becomes 1, giving an ad after each video.
     */
    public void configureNativeAds(boolean enabled, boolean topEnabled, int every) {
        nativeAdsEnabled = enabled;
        nativeTopEnabled = topEnabled;
        nativeEvery = Math.max(1, every);
        notifyDataSetChanged();
    }

    public void setAllowCustomNativeFirst(boolean allow) {
        allowCustomNativeFirst = allow;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents rather than appending, and null just clears the list. The elements are
     * copied into items, so later changes to the caller's list do not reach the adapter.
     */
    public void submitList(List<VideoItem> newItems) {
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void setShowLoadMore(boolean showLoadMore) {
        this.showLoadMore = showLoadMore;
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        notifyDataSetChanged();
    }

    public void setOnLoadMoreClickListener(Runnable runnable) {
        this.loadMoreClickListener = runnable;
    }

    @Override
    public int getItemViewType(int position) {
        // Videos plus ads; this is also the position of the load-more row when it is shown.
        int contentCount = getContentCountWithAds();

        // Checked before the ad test so the final row is never taken for an ad slot.
        if (showLoadMore && position == contentCount) {
            return TYPE_LOAD_MORE;
        }

        if (isNativeAdPosition(position)) {
            return TYPE_NATIVE_AD;
        }

        return TYPE_VIDEO;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_LOAD_MORE) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_load_more, parent, false);
            return new LoadMoreHolder(view);
        }

        if (viewType == TYPE_NATIVE_AD) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_startio_native, parent, false);
            return new NativeAdHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadMoreHolder) {
            LoadMoreHolder loadHolder = (LoadMoreHolder) holder;

            loadHolder.loadMoreText.setText(loadingMore ? "Loading more..." : "Load more");
            loadHolder.itemView.setEnabled(!loadingMore);
            loadHolder.itemView.setAlpha(loadingMore ? 0.65f : 1f);

            // The listener reads loadingMore at tap time, not bind time, so a tap after loading
            // has started is ignored.
            loadHolder.itemView.setOnClickListener(view -> {
                if (!loadingMore && loadMoreClickListener != null) {
                    loadMoreClickListener.run();
                }
            });

            return;
        }

        if (holder instanceof NativeAdHolder) {
            // True only for the leading ad, and only when both the custom-first option and the top
            // slot are on.
            boolean top = allowCustomNativeFirst && nativeTopEnabled && position == 0;
            ManageAds.bindNativeAd(holder.itemView, top);
            return;
        }

        // Removes the ads before this position to get an index into items; the bounds check skips
        // binding when the mapping falls outside the list, such as the -1 returned for the top ad
        // slot.
        int videoIndex = videoIndexForAdapterPosition(position);
        if (videoIndex < 0 || videoIndex >= items.size()) {
            return;
        }

        VideoHolder videoHolder = (VideoHolder) holder;
        VideoItem item = items.get(videoIndex);

        videoHolder.title.setText(item.title);
        videoHolder.channel.setText(item.channelName);
        videoHolder.meta.setText(item.viewsText);
        videoHolder.duration.setText(item.durationText);
        videoHolder.channelAvatarText.setText(firstLetter(item.channelName));

        ThumbnailLoader.load(videoHolder.thumbnail, item.thumbnailUrl);

        if (item.channelAvatarUrl != null && !item.channelAvatarUrl.trim().isEmpty()) {
            videoHolder.channelAvatarImage.setVisibility(View.VISIBLE);
            videoHolder.channelAvatarText.setVisibility(View.GONE);

            Glide.with(videoHolder.channelAvatarImage.getContext())
                    .load(item.channelAvatarUrl)
                    .placeholder(R.drawable.channel_avatar_bg)
                    .error(R.drawable.channel_avatar_bg)
                    .circleCrop()
                    .into(videoHolder.channelAvatarImage);
        } else {
            // Clearing cancels any avatar load still pending from an item this recycled holder
            // showed before, so an old image cannot arrive after the view switches to the letter
            // badge.
            Glide.with(videoHolder.channelAvatarImage.getContext())
                    .clear(videoHolder.channelAvatarImage);
            videoHolder.channelAvatarImage.setVisibility(View.GONE);
            videoHolder.channelAvatarText.setVisibility(View.VISIBLE);
        }

        // Set on every bind so the lambdas capture the item now at this position, not one from an
        // earlier bind.
        videoHolder.itemView.setOnClickListener(view -> listener.onVideoClick(item));
        videoHolder.channel.setOnClickListener(view -> listener.onChannelClick(item));
    }

    /**
     * Ads need both global ManageAds switches, this adapter's flag and at least one video; an
     * empty list therefore has no ad rows, and a shown load-more row sits at position 0.
     */
    private boolean hasNativeAds() {
        return ManageAds.ADS_ENABLED
                && ManageAds.NATIVE_ENABLED
                && nativeAdsEnabled
                && !items.isEmpty();
    }

    private boolean isNativeAdPosition(int position) {
        if (!hasNativeAds()) {
            return false;
        }

        if (nativeTopEnabled && position == 0) {
            return true;
        }

        // After a top ad, positions are shifted down by one. The content is then seen as blocks of
        // nativeEvery videos followed by one ad. Example: nativeEvery 10, no top ad: positions 0–9
        // are videos, 10 is an ad, 11–20 videos, 21 an ad.
        int index = nativeTopEnabled ? position - 1 : position;
        if (index < 0) {
            return false;
        }

        int blockSize = nativeEvery + 1;
        return index % blockSize == nativeEvery;
    }

    /**
     * Inverse of isNativeAdPosition for video rows: subtracts one for each complete block before
     * the shifted index. Example: nativeEvery 10 with a top ad, position 13 gives index 12, one
     * block passed, so video 11.
     */
    private int videoIndexForAdapterPosition(int position) {
        if (!hasNativeAds()) {
            return position;
        }

        int index = nativeTopEnabled ? position - 1 : position;
        if (index < 0) {
            return -1;
        }

        int blockSize = nativeEvery + 1;
        int adCount = index / blockSize;
        return index - adCount;
    }

    /**
     * One ad per complete run of nativeEvery videos, including a run that ends the list, plus the
     * top ad. Example: 20 videos, nativeEvery 10, top ad on: 20 + 2 + 1 = 23 rows.
     */
    private int getContentCountWithAds() {
        int videoCount = items.size();
        if (!hasNativeAds()) {
            return videoCount;
        }

        int insertedAds = videoCount / nativeEvery;
        return videoCount + insertedAds + (nativeTopEnabled ? 1 : 0);
    }

    /**
     * Letter for the avatar badge shown when there is no avatar image; null or blank names get the
     * fixed fallback letter. Example: "  music" trims to "M".
     */
    private String firstLetter(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "Y";
        }

        return value.trim().substring(0, 1).toUpperCase();
    }

    @Override
    public int getItemCount() {
        return getContentCountWithAds() + (showLoadMore ? 1 : 0);
    }

    /**
     * Looks up the item_video child views once per holder so binding does not repeat findViewById.
     */
    static class VideoHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        ImageView channelAvatarImage;
        TextView channelAvatarText;
        TextView duration;
        TextView title;
        TextView channel;
        TextView meta;

        VideoHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.videoThumbnail);
            channelAvatarImage = itemView.findViewById(R.id.channelAvatarImage);
            channelAvatarText = itemView.findViewById(R.id.channelAvatarText);
            duration = itemView.findViewById(R.id.videoDuration);
            title = itemView.findViewById(R.id.videoTitle);
            channel = itemView.findViewById(R.id.videoChannel);
            meta = itemView.findViewById(R.id.videoMeta);
        }
    }
    /**
     * Holds no views of its own; ManageAds.bindNativeAd fills the whole item view on each bind.
     */
    static class NativeAdHolder extends RecyclerView.ViewHolder {
        NativeAdHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    static class LoadMoreHolder extends RecyclerView.ViewHolder {
        TextView loadMoreText;

        LoadMoreHolder(@NonNull View itemView) {
            super(itemView);
            loadMoreText = itemView.findViewById(R.id.loadMoreText);
        }
    }
}
