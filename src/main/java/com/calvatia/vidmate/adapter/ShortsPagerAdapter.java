/*
 * Backs pages of short videos, binding the title, channel and thumbnail of each page and
 * forwarding taps and like, share and download presses to the Listener. Alongside binding, it
 * keeps a weakly held position-to-view registry of each page's PlayerView and play/pause button,
 * so the caller can look up the views of a given page and attach a player. Entries are added on
 * bind and on reattach, removed on detach, and all dropped by submitList. detachAllPlayerViews
 * unbinds the player from every registered view that is still alive.
 */
package com.calvatia.vidmate.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import com.calvatia.vidmate.R;
import com.calvatia.vidmate.model.VideoItem;
import com.calvatia.vidmate.util.ThumbnailLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShortsPagerAdapter extends RecyclerView.Adapter<ShortsPagerAdapter.Holder> {

    public interface Listener {
        void onPageTap(int position);
        void onLike(VideoItem item);
        void onShare(VideoItem item);
        void onDownload(VideoItem item);
    }

    private final Listener listener;
    private final List<VideoItem> items = new ArrayList<>();
    /**
     * Keyed by adapter position. Weak references mean the registry never keeps a page's views
     * alive after the view system lets go of them.
     */
    private final Map<Integer, WeakReference<PlayerView>> playerViews = new HashMap<>();
    private final Map<Integer, WeakReference<TextView>> playButtons = new HashMap<>();

    public ShortsPagerAdapter(Listener listener) {
        this.listener = listener;
    }

    /**
     * Both registries are cleared because positions from the old list no longer point to the same
     * items; pages bound afterwards register themselves again.
     */
    public void submitList(List<VideoItem> list) {
        items.clear();
        if (list != null) items.addAll(list);
        playerViews.clear();
        playButtons.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns null for an out-of-range position instead of throwing.
     */
    public VideoItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    /**
     * Returns null if the position was never bound, is detached, or its view was collected.
     */
    public PlayerView getPlayerView(int position) {
        WeakReference<PlayerView> ref = playerViews.get(position);
        return ref == null ? null : ref.get();
    }

    /**
     * Uses the same lookup rules as getPlayerView, for the page's play/pause button.
     */
    public TextView getPlayButton(int position) {
        WeakReference<TextView> ref = playButtons.get(position);
        return ref == null ? null : ref.get();
    }

    /**
     * Only unbinds the player from each live view; registry entries are kept, so those views can
     * still be looked up and given a player again.
     */
    public void detachAllPlayerViews() {
        for (WeakReference<PlayerView> ref : playerViews.values()) {
            PlayerView playerView = ref == null ? null : ref.get();
            if (playerView != null) playerView.setPlayer(null);
        }
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_short_video, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VideoItem item = items.get(position);
        // A missing title or channel falls back to fixed text, and a present channel name is shown
        // with an @ prefix.
        holder.title.setText(item.title == null ? "Shorts video" : item.title);
        holder.channel.setText(item.channelName == null ? "YouTube" : "@" + item.channelName);

        ThumbnailLoader.load(holder.thumbnail, item.thumbnailUrl);

        // Registering here overwrites any earlier entry for this position.
        playerViews.put(position, new WeakReference<>(holder.playerView));
        playButtons.put(position, new WeakReference<>(holder.playPause));

        holder.itemView.setOnClickListener(v -> {
            // The position is read at tap time rather than captured at bind time, whereas the
            // other buttons pass the item captured at bind.
            if (listener != null) listener.onPageTap(holder.getBindingAdapterPosition());
        });
        holder.like.setOnClickListener(v -> {
            if (listener != null) listener.onLike(item);
        });
        holder.share.setOnClickListener(v -> {
            if (listener != null) listener.onShare(item);
        });
        holder.download.setOnClickListener(v -> {
            if (listener != null) listener.onDownload(item);
        });
    }

    @Override
    public void onViewAttachedToWindow(@NonNull Holder holder) {
        super.onViewAttachedToWindow(holder);
        // A page brought back from the view cache is not bound again, so its entries come back
        // here.
        int pos = holder.getBindingAdapterPosition();
        // A negative position means the holder is not tied to an item, so nothing is registered.
        if (pos >= 0) {
            playerViews.put(pos, new WeakReference<>(holder.playerView));
            playButtons.put(pos, new WeakReference<>(holder.playPause));
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull Holder holder) {
        super.onViewDetachedFromWindow(holder);
        int pos = holder.getBindingAdapterPosition();
        if (pos >= 0) {
            playerViews.remove(pos);
            playButtons.remove(pos);
        }
        // The player is removed even when the position is unknown, so a detached page never keeps
        // rendering it.
        holder.playerView.setPlayer(null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        PlayerView playerView;
        TextView playPause;
        TextView title;
        TextView channel;
        TextView like;
        TextView share;
        TextView download;

        Holder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.shortThumbnail);
            playerView = itemView.findViewById(R.id.shortPlayerView);
            playPause = itemView.findViewById(R.id.shortPlayPause);
            title = itemView.findViewById(R.id.shortTitle);
            channel = itemView.findViewById(R.id.shortChannel);
            like = itemView.findViewById(R.id.shortLikeButton);
            share = itemView.findViewById(R.id.shortShareButton);
            download = itemView.findViewById(R.id.shortDownloadButton);
        }
    }
}
