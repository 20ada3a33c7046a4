/*
 * Lists download records from DownloadStore in one of two modes chosen by a fragment argument:
 * running downloads, or finished files with a folder panel. While resumed, the running list is
 * reloaded every 1.5 seconds by a self-reposting Runnable on the main looper, which is started in
 * onResume and removed in onPause. The downloaded list is reloaded on resume, on swipe-to-refresh
 * and after actions. Row actions from DownloadAdapter go to DownloadStore, DownloadManager or
 * DownloadHelper, and each successful change is followed by loadData to redraw.
 */
package com.calvatia.vidmate.ui.download;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.calvatia.vidmate.adapter.DownloadAdapter;
import com.calvatia.vidmate.data.DownloadStore;
import com.calvatia.vidmate.databinding.FragmentDownloadListBinding;
import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.ui.OfflinePlayerActivity;
import com.calvatia.vidmate.util.DownloadHelper;
import com.calvatia.vidmate.util.DownloadPermissionHelper;

import java.util.List;

public class DownloadListFragment extends Fragment implements DownloadAdapter.Listener {

    /**
     * Mode values are stored under ARG_MODE, and DownloadPagerAdapter passes one of them for each
     * page.
     */
    public static final String MODE_RUNNING = "running";
    public static final String MODE_DOWNLOADED = "downloaded";

    private static final String ARG_MODE = "mode";

    private FragmentDownloadListBinding binding;
    private DownloadAdapter adapter;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself after each load only in running mode, so the downloaded page loads once per
     * post and then stays unchanged until refreshed.
     */
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            loadData();
            if (MODE_RUNNING.equals(getMode())) {
                handler.postDelayed(this, 1500L);
            }
        }
    };

    public static DownloadListFragment newInstance(String mode) {
        DownloadListFragment fragment = new DownloadListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MODE, mode);
        fragment.setArguments(args);
        return fragment;
    }

    private String getMode() {
        Bundle args = getArguments();
        // A missing arguments bundle and a missing key both fall back to running mode, which also
        // turns on the periodic refresh.
        return args != null ? args.getString(ARG_MODE, MODE_RUNNING) : MODE_RUNNING;
    }

    private boolean isDownloadedMode() {
        return MODE_DOWNLOADED.equals(getMode());
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        binding = FragmentDownloadListBinding.inflate(inflater, container, false);

        // The adapter gets the mode at creation, so each view of this fragment keeps one mode for
        // its whole lifetime.
        adapter = new DownloadAdapter(this, isDownloadedMode());
        binding.downloadList.setLayoutManager(new LinearLayoutManager(requireContext()));
        binding.downloadList.setAdapter(adapter);

        binding.folderAccessButton.setOnClickListener(v -> {
            // getActivity can be null while the fragment is detached, and the request is skipped
            // in that case.
            if (getActivity() != null) DownloadPermissionHelper.forceRequestMediaPermission(getActivity());
        });

        binding.swipeRefresh.setOnRefreshListener(() -> {
            loadData();
            // loadData runs synchronously on the main thread, so the spinner can be stopped right
            // after it returns.
            binding.swipeRefresh.setRefreshing(false);
        });

        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts rather than calling loadData directly, and that first run starts the 1500 ms
        // repeat cycle in running mode.
        handler.post(refreshRunnable);
    }

    @Override
    public void onPause() {
        // Removing pending callbacks ends the repeat loop; without this the runnable would keep
        // reposting while the fragment is not visible.
        handler.removeCallbacks(refreshRunnable);
        super.onPause();
    }

    private void loadData() {
        // Callbacks can arrive before onCreateView or after the view is gone, and with no binding
        // there is nothing to draw.
        if (binding == null) return;

        boolean downloaded = isDownloadedMode();

        binding.folderPanel.setVisibility(downloaded ? View.VISIBLE : View.GONE);
        binding.folderPathText.setText(DownloadStore.getReadableFolderPath(requireContext()));

        boolean hasPermission = DownloadPermissionHelper.hasMediaPermission(requireContext());
        // The access button appears only on the downloaded page, and only while media permission
        // is missing.
        binding.folderAccessButton.setVisibility(downloaded && !hasPermission ? View.VISIBLE : View.GONE);

        List<DownloadRecord> records = downloaded
                ? DownloadStore.getDownloaded(requireContext())
                : DownloadStore.getRunning(requireContext());

        adapter.submitList(records);
        binding.emptyText.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        // The empty message depends on mode and permission; for example, the downloaded page
        // without permission asks the user to allow video access.
        binding.emptyText.setText(downloaded
                ? (hasPermission
                ? "No downloaded videos/audio found in this app folder\nSwipe down to refresh"
                : "Allow video access to show downloaded videos")
                : "No running downloads");
    }

    @Override
    public void onPlay(DownloadRecord record) {
        Uri uri = getUri(record);
        if (uri == null) {
            Toast.makeText(requireContext(), "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent i = new Intent(requireContext(), OfflinePlayerActivity.class);
        i.putExtra(OfflinePlayerActivity.EXTRA_URI, uri.toString());
        i.putExtra(OfflinePlayerActivity.EXTRA_TITLE, record.title);
        i.putExtra(OfflinePlayerActivity.EXTRA_PATH, record.folderPath);
        i.putExtra(OfflinePlayerActivity.EXTRA_TYPE, record.mediaType);
        startActivity(i);
    }

    @Override
    public void onPauseDownload(DownloadRecord record) {
        DownloadManager dm = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
        // Removing the DownloadManager entry stops the transfer, and a downloadId of zero or less
        // means there is no entry to remove.
        if (dm != null && record.downloadId > 0) dm.remove(record.downloadId);

        record.status = DownloadRecord.STATUS_PAUSED;
        // A value of -1 marks the record as having no DownloadManager entry, which the downloadId
        // > 0 checks here and in cancel rely on.
        record.downloadId = -1;
        DownloadStore.update(requireContext(), record);

        Toast.makeText(requireContext(), "Download paused", Toast.LENGTH_SHORT).show();
        loadData();
    }

    @Override
    public void onResumeDownload(DownloadRecord record) {
        // Restarting is left to DownloadHelper, and the list is then reloaded to show the record's
        // new state.
        DownloadHelper.resumeDownload(requireContext(), record);
        loadData();
    }

    @Override
    public void onCancelDownload(DownloadRecord record) {
        new AlertDialog.Builder(requireContext())
                .setTitle("Cancel download?")
                .setMessage(record.title)
                .setPositiveButton("Cancel download", (d, w) -> {
                    DownloadManager dm = (DownloadManager) requireContext().getSystemService(Context.DOWNLOAD_SERVICE);
                    // Same removal rule as pausing; the record is then dropped from the store
                    // whether or not a DownloadManager entry existed.
                    if (dm != null && record.downloadId > 0) dm.remove(record.downloadId);
                    DownloadStore.remove(requireContext(), record);
                    Toast.makeText(requireContext(), "Download cancelled", Toast.LENGTH_SHORT).show();
                    loadData();
                })
                .setNegativeButton("Keep", null)
                .show();
    }

    @Override
    public void onRename(DownloadRecord record) {
        EditText input = new EditText(requireContext());
        input.setSingleLine(true);
        input.setText(record.fileName);

        new AlertDialog.Builder(requireContext())
                .setTitle(record.isAudio() ? "Rename audio" : "Rename video")
                .setMessage("Change the downloaded file name")
                .setView(input)
                .setPositiveButton("Rename", (dialog, which) -> {
                    String newName = input.getText().toString().trim();
                    // Empty or whitespace-only input closes the dialog without renaming.
                    if (newName.isEmpty()) return;

                    // Names without any dot get a default extension: "clip" becomes "clip.mp4" for
                    // video and "song" becomes "song.m4a" for audio, while "my.clip" is kept as
                    // typed.
                    if (!newName.contains(".")) newName += record.isAudio() ? ".m4a" : ".mp4";

                    // The list is reloaded only on success, so after a failure the old name stays
                    // shown.
                    if (DownloadStore.rename(requireContext(), record, newName)) {
                        Toast.makeText(requireContext(), "Renamed", Toast.LENGTH_SHORT).show();
                        loadData();
                    } else {
                        Toast.makeText(requireContext(), "Rename failed", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onDelete(DownloadRecord record) {
        new AlertDialog.Builder(requireContext())
                .setTitle(record.isAudio() ? "Delete audio?" : "Delete video?")
                .setMessage(record.fileName + "\n\nThis will remove the file from your phone.")
                .setPositiveButton("Delete", (dialog, which) -> {
                    // The boolean result of delete picks the toast, and the list is reloaded only
                    // after a successful delete.
                    if (DownloadStore.delete(requireContext(), record)) {
                        Toast.makeText(requireContext(), "Deleted", Toast.LENGTH_SHORT).show();
                        loadData();
                    } else {
                        Toast.makeText(requireContext(), "Delete failed", Toast.LENGTH_SHORT).show();
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    @Override
    public void onShare(DownloadRecord record) {
        Uri uri = getUri(record);
        if (uri == null) {
            Toast.makeText(requireContext(), "File not found", Toast.LENGTH_SHORT).show();
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(record.isAudio() ? "audio/*" : "video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The receiving app needs this grant to read a content URI that it does not own.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(Intent.createChooser(shareIntent, record.isAudio() ? "Share audio" : "Share video"));
    }

    private Uri getUri(DownloadRecord record) {
        Uri mediaUri = DownloadStore.getContentUri(record);
        if (mediaUri != null) return mediaUri;
        if (record.localUri != null && !record.localUri.trim().isEmpty()) return Uri.parse(record.localUri);
        if (record.url != null && record.url.startsWith("content://")) return Uri.parse(record.url);
        return null;
    }
}
