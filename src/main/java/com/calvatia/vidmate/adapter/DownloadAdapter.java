/*
 * Shows download records in a RecyclerView, either as an in-progress list or, when downloadedMode
 * is set, as a finished-downloads list with ad banner rows mixed in. submitList replaces the
 * adapter's own copy of the records and redraws every row. In downloaded mode the item count, the
 * view type and the adapter-to-data index mapping all come from ManageAds, so those three calls
 * have to agree. Each bound row derives its status text, progress bar and visible controls from
 * the record's status string, and forwards taps, pause/resume, cancel and popup-menu choices to
 * the Listener.
 */
package com.calvatia.vidmate.adapter;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.ads.ManageAds;
import com.calvatia.vidmate.model.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder; banner rows
     * appear only in downloadedMode.
     */
    private static final int TYPE_DOWNLOAD = 1;
    private static final int TYPE_BANNER = 2;

    public interface Listener {
        void onPlay(DownloadRecord record);
        void onPauseDownload(DownloadRecord record);
        void onResumeDownload(DownloadRecord record);
        void onCancelDownload(DownloadRecord record);
        void onRename(DownloadRecord record);
        void onShare(DownloadRecord record);
        void onDelete(DownloadRecord record);
    }

    /**
     * The adapter's own copy of the records. Positions index into it directly, except in
     * downloadedMode, where banner rows shift them.
     */
    private final List<DownloadRecord> items = new ArrayList<>();
    private final Listener listener;
    /**
     * When true, this turns on banner rows, tap-to-play on completed rows and the
     * Rename/Share/Delete menu; when false, completed rows show no menu.
     */
    private final boolean downloadedMode;

    public DownloadAdapter(Listener listener, boolean downloadedMode) {
        this.listener = listener;
        this.downloadedMode = downloadedMode;
    }

    /**
     * Copies the given list rather than keeping it, so later changes by the caller have no effect
     * until the list is submitted again; null empties the list. Every row is rebound, which is
     * also how status and progress changes reach the screen, since the click handlers capture each
     * record's state at bind time.
     */
    public void submitList(List<DownloadRecord> list) {
        items.clear();
        if (list != null) items.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (downloadedMode && ManageAds.shouldShowDownloadedBannerRow(position)) {
            return TYPE_BANNER;
        }
        return TYPE_DOWNLOAD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == TYPE_BANNER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download_banner, parent, false);
            return new BannerHolder(view);
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerHolder) {
            // The banner is attached on every bind of this row, including rebinds after
            // submitList.
            ManageAds.attachBannerAd(((BannerHolder) holder).bannerContainer.getContext(),
                    ((BannerHolder) holder).bannerContainer);
            return;
        }

        Holder h = (Holder) holder;
        // In downloaded mode, banner rows are interleaved, so map the adapter position back to the data index
        int dataIndex = downloadedMode ? ManageAds.downloadedIndexForAdapterPosition(position) : position;
        // An index outside the data list leaves the row as it was instead of throwing.
        if (dataIndex < 0 || dataIndex >= items.size()) return;

        DownloadRecord item = items.get(dataIndex);

        h.title.setText((item.isAudio() ? "🎵 " : "") + item.title);

        // The folder goes on a second line when present. For example, fileName a.mp4 with
        // folderPath Movies shows a.mp4 above Movies, while a null or empty folder shows only the
        // file name.
        String filePath = item.folderPath == null || item.folderPath.isEmpty()
                ? item.fileName
                : item.fileName + "\n" + item.folderPath;

        h.file.setText(filePath);

        loadThumbnail(h, item);

        // Each status is compared with the constant first, so a null status matches none of the
        // three flags and falls through to the Failed branch.
        boolean running = DownloadRecord.STATUS_RUNNING.equals(item.status);
        boolean paused = DownloadRecord.STATUS_PAUSED.equals(item.status);
        boolean complete = DownloadRecord.STATUS_DOWNLOADED.equals(item.status);

        // Every branch sets the visibility of progress, runningActions and menu explicitly,
        // because a recycled holder keeps whatever the previous record left there. For example, a
        // running record at 42 shows its type label followed by Downloading 42% and a bar at 42.
        if (running) {
            h.status.setText(item.typeLabel() + " • Downloading " + item.progress + "%");
            h.progress.setVisibility(View.VISIBLE);
            h.progress.setProgress(item.progress);
            h.menu.setVisibility(View.GONE);
            h.runningActions.setVisibility(View.VISIBLE);
            h.pauseResumeButton.setText("Pause");
        } else if (paused) {
            h.status.setText(item.typeLabel() + " • Paused • " + item.progress + "%");
            h.progress.setVisibility(View.VISIBLE);
            h.progress.setProgress(item.progress);
            h.menu.setVisibility(View.GONE);
            h.runningActions.setVisibility(View.VISIBLE);
            h.pauseResumeButton.setText("Resume");
        } else if (complete) {
            h.status.setText(item.typeLabel() + " • Downloaded");
            h.progress.setVisibility(View.GONE);
            h.runningActions.setVisibility(View.GONE);
            h.menu.setVisibility(downloadedMode ? View.VISIBLE : View.GONE);
        } else {
            // Any status other than running, paused or downloaded, including unknown values, shows
            // as Failed with no controls.
            h.status.setText(item.typeLabel() + " • Failed");
            h.progress.setVisibility(View.GONE);
            h.runningActions.setVisibility(View.GONE);
            h.menu.setVisibility(View.GONE);
        }

        // The click listener is set on every row, but it plays only completed records in
        // downloadedMode; other rows ignore the tap.
        h.itemView.setOnClickListener(v -> {
            if (downloadedMode && complete) listener.onPlay(item);
        });

        // Uses the paused flag captured at bind time, so anything not paused requests a pause. The
        // button is visible only on running or paused rows.
        h.pauseResumeButton.setOnClickListener(v -> {
            if (paused) listener.onResumeDownload(item);
            else listener.onPauseDownload(item);
        });

        h.cancelButton.setOnClickListener(v -> listener.onCancelDownload(item));

        // The popup is built fresh on each tap, and choices are told apart by their title text, so
        // the strings added here must match the ones compared below. An unmatched title returns
        // false, which reports the click as unhandled.
        h.menu.setOnClickListener(v -> {
            PopupMenu popup = new PopupMenu(v.getContext(), h.menu);
            popup.getMenu().add("Rename");
            popup.getMenu().add("Share");
            popup.getMenu().add("Delete");
            popup.setOnMenuItemClickListener(menuItem -> {
                String titleText = String.valueOf(menuItem.getTitle());
                if ("Rename".equals(titleText)) listener.onRename(item);
                else if ("Share".equals(titleText)) listener.onShare(item);
                else if ("Delete".equals(titleText)) listener.onDelete(item);
                else return false;
                return true;
            });
            popup.show();
        });
    }

    /**
     * Audio records get a fixed centred icon on a solid background without going through Glide.
     * For other records the image source is chosen in this order: thumbnailUrl, then localUri,
     * then url only if it is a content URI. Blank strings are skipped.
     */
    private void loadThumbnail(Holder h, DownloadRecord item) {
        if (item.isAudio()) {
            h.thumbnail.setScaleType(ImageView.ScaleType.CENTER);
            h.thumbnail.setImageResource(R.drawable.ic_audio_file_48);
            h.thumbnail.setBackgroundResource(R.drawable.video_placeholder_solid);
            return;
        }

        // The scale type is set in both branches because a recycled view may still carry CENTER
        // from an audio row.
        h.thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);

        Object source = null;
        if (item.thumbnailUrl != null && !item.thumbnailUrl.trim().isEmpty()) source = item.thumbnailUrl;
        else if (item.localUri != null && !item.localUri.trim().isEmpty()) source = Uri.parse(item.localUri);
        else if (item.url != null && item.url.startsWith("content://")) source = Uri.parse(item.url);

        // Glide runs even when source is null, so this request replaces any earlier one on a
        // recycled view and shows the placeholder drawable, which is also the error drawable,
        // instead of a stale image.
        Glide.with(h.thumbnail.getContext())
                .load(source)
                .placeholder(R.drawable.video_placeholder_solid)
                .error(R.drawable.video_placeholder_solid)
                .centerCrop()
                .into(h.thumbnail);
    }

    @Override
    public int getItemCount() {
        // In downloadedMode the count includes banner rows, computed by ManageAds from the record
        // count; getItemViewType and the index mapping in onBindViewHolder rely on the same
        // layout.
        return downloadedMode ? ManageAds.downloadedItemCountWithAds(items.size()) : items.size();
    }

    /**
     * Holds an ad row and exposes only the container that the banner is attached into.
     */
    static class BannerHolder extends RecyclerView.ViewHolder {
        FrameLayout bannerContainer;

        BannerHolder(@NonNull View itemView) {
            super(itemView);
            bannerContainer = itemView.findViewById(R.id.bannerContainer);
        }
    }

    /**
     * Holds a download row; its views are looked up once here and reused across binds.
     */
    static class Holder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView title;
        TextView file;
        TextView status;
        ProgressBar progress;
        TextView menu;
        View runningActions;
        TextView pauseResumeButton;
        TextView cancelButton;

        Holder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.downloadThumbnail);
            title = itemView.findViewById(R.id.downloadTitle);
            file = itemView.findViewById(R.id.downloadFile);
            status = itemView.findViewById(R.id.downloadStatus);
            progress = itemView.findViewById(R.id.downloadProgress);
            menu = itemView.findViewById(R.id.actionMenu);
            runningActions = itemView.findViewById(R.id.runningActions);
            pauseResumeButton = itemView.findViewById(R.id.actionPauseResume);
            cancelButton = itemView.findViewById(R.id.actionCancel);
        }
    }
}
