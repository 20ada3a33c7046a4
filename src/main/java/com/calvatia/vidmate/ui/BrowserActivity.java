package com.calvatia.vidmate.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calvatia.vidmate.R;
import com.calvatia.vidmate.data.DownloadStore;
import com.calvatia.vidmate.data.YtDlpManager;
import com.calvatia.vidmate.databinding.ActivityBrowserBinding;
import com.calvatia.vidmate.databinding.DialogDownloadOptionsBinding;
import com.calvatia.vidmate.model.DownloadOption;
import com.calvatia.vidmate.model.DownloadRecord;
import com.calvatia.vidmate.remote.RemoteConfig;
import com.calvatia.vidmate.remote.RemoteConfigManager;
import com.calvatia.vidmate.ui.download.DownloadActivity;
import com.calvatia.vidmate.util.DownloadHelper;
import com.calvatia.vidmate.util.EdgeToEdgeHelper;
import com.calvatia.vidmate.util.ThumbnailLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A small web browser: a home panel with the configured quick links and blog items, tabs, and a
 * download button that lists the page's formats found by yt-dlp.
 */
public class BrowserActivity extends AppCompatActivity {

    private ActivityBrowserBinding binding;
    /**
     * The address of each open tab; "" is a tab that shows the home panel.
     */
    private final List<String> tabs = new ArrayList<>();
    private int currentTab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = ActivityBrowserBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        EdgeToEdgeHelper.apply(this, binding.getRoot());

        binding.webView.getSettings().setJavaScriptEnabled(true);
        binding.webView.getSettings().setDomStorageEnabled(true);
        binding.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                binding.urlBox.setText(url);
                tabs.set(currentTab, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                binding.browserSwipeRefresh.setRefreshing(false);
            }
        });
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                binding.pageProgress.setProgress(newProgress);
                binding.pageProgress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }
        });
        binding.browserSwipeRefresh.setOnRefreshListener(() -> binding.webView.reload());

        binding.goButton.setOnClickListener(v -> open(binding.urlBox.getText().toString()));
        onGo(binding.urlBox);
        onGo(binding.homeSearchBox);
        binding.clearUrlButton.setOnClickListener(v -> binding.urlBox.setText(""));
        binding.backButton.setOnClickListener(v -> {
            if (!isHomeShown() && binding.webView.canGoBack()) binding.webView.goBack();
            else showHome();
        });
        binding.newTabButton.setOnClickListener(v -> {
            tabs.add("");
            switchTab(tabs.size() - 1);
        });
        binding.tabsButton.setOnClickListener(v -> showTabs());
        binding.downloadFab.setOnClickListener(v -> downloadCurrentPage());

        binding.navHome.setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        });
        binding.navShorts.setOnClickListener(v -> startActivity(new Intent(this, ShortsActivity.class)));
        binding.navSubscriptions.setOnClickListener(v -> showHome());
        binding.navDownloads.setOnClickListener(v -> startActivity(new Intent(this, DownloadActivity.class)));

        fillHome(RemoteConfigManager.readCached(this));
        tabs.add("");
        switchTab(0);
    }

    private void onGo(EditText box) {
        box.setOnEditorActionListener((v, actionId, event) -> {
            open(box.getText().toString());
            return true;
        });
    }

    /**
     * Loads what was typed in the current tab; a scheme is added where it is missing.
     */
    private void open(String typed) {
        String url = typed == null ? "" : typed.trim();
        if (url.isEmpty()) return;
        if (!url.contains("://")) url = "https://" + url;
        tabs.set(currentTab, url);
        binding.urlBox.setText(url);
        binding.browserHome.setVisibility(View.GONE);
        binding.browserSwipeRefresh.setVisibility(View.VISIBLE);
        binding.downloadFabContainer.setVisibility(View.VISIBLE);
        binding.webView.loadUrl(url);
    }

    private boolean isHomeShown() {
        return binding.browserHome.getVisibility() == View.VISIBLE;
    }

    private void showHome() {
        tabs.set(currentTab, "");
        binding.urlBox.setText("");
        binding.browserSwipeRefresh.setVisibility(View.GONE);
        binding.downloadFabContainer.setVisibility(View.GONE);
        binding.pageProgress.setVisibility(View.GONE);
        binding.browserHome.setVisibility(View.VISIBLE);
    }

    private void switchTab(int index) {
        currentTab = index;
        binding.tabsButton.setText(String.valueOf(tabs.size()));
        String url = tabs.get(index);
        if (url.isEmpty()) showHome();
        else open(url);
    }

    private void showTabs() {
        String[] names = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) names[i] = tabs.get(i).isEmpty() ? "New tab" : tabs.get(i);
        new AlertDialog.Builder(this)
                .setTitle("Tabs")
                .setItems(names, (d, which) -> switchTab(which))
                .show();
    }

    private void fillHome(RemoteConfig config) {
        List<RemoteConfig.BrowserQuickLink> hidden = new ArrayList<>();
        if (config != null) {
            for (RemoteConfig.BrowserQuickLink link : config.content.browserQuickLinks) {
                if (link.requireConfirm) {
                    hidden.add(link);
                    continue;
                }
                TextView chip = new TextView(this);
                chip.setText(link.name);
                chip.setTextColor(getColor(R.color.text_primary));
                chip.setBackgroundResource(R.drawable.action_chip_bg);
                chip.setPadding(36, 20, 36, 20);
                chip.setOnClickListener(v -> open(link.url));
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMarginEnd(16);
                binding.quickSitesRow.addView(chip, params);
            }
            for (RemoteConfig.BrowserBlogItem item : config.content.browserBlogItems) {
                binding.browserBlogList.addView(blogRow(item));
            }
        }
        binding.hiddenSitesButton.setVisibility(hidden.isEmpty() ? View.GONE : View.VISIBLE);
        binding.hiddenSitesButton.setOnClickListener(v -> {
            String[] names = new String[hidden.size()];
            for (int i = 0; i < hidden.size(); i++) names[i] = hidden.get(i).name;
            new AlertDialog.Builder(this)
                    .setTitle("More sites")
                    .setItems(names, (d, which) -> confirmOpen(hidden.get(which)))
                    .show();
        });
    }

    private void confirmOpen(RemoteConfig.BrowserQuickLink link) {
        new AlertDialog.Builder(this)
                .setTitle(link.name)
                .setMessage("Open " + link.url + "?")
                .setPositiveButton("Open", (d, w) -> open(link.url))
                .setNegativeButton("Cancel", null)
                .show();
    }

    private View blogRow(RemoteConfig.BrowserBlogItem item) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, 12, 0, 12);
        android.widget.ImageView thumb = new android.widget.ImageView(this);
        thumb.setScaleType(android.widget.ImageView.ScaleType.CENTER_CROP);
        ThumbnailLoader.load(thumb, item.thumbnail);
        row.addView(thumb, new LinearLayout.LayoutParams(192, 108));
        TextView title = new TextView(this);
        title.setText(item.title);
        title.setTextColor(getColor(R.color.text_primary));
        title.setPadding(24, 0, 0, 0);
        row.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        row.setOnClickListener(v -> open(item.url));
        return row;
    }

    private void downloadCurrentPage() {
        String pageUrl = binding.webView.getUrl() == null ? tabs.get(currentTab) : binding.webView.getUrl();
        String title = binding.webView.getTitle() == null || binding.webView.getTitle().trim().isEmpty() ? pageUrl : binding.webView.getTitle();
        if (pageUrl == null || pageUrl.isEmpty()) return;
        setDownloadBusy(true);
        String rawPath = Uri.parse(pageUrl).getPath();
        String path = rawPath == null ? "" : rawPath.toLowerCase(Locale.US);
        if (path.endsWith(".mp4") || path.endsWith(".m4a") || path.endsWith(".webm") || path.endsWith(".m3u8")) {
            DownloadHelper.downloadBrowserUrlAsync(this, title, pageUrl, path.endsWith(".m4a"), this::onDownloadResult);
            return;
        }
        new Thread(() -> {
            try {
                List<DownloadOption> options = YtDlpManager.getBrowserDownloadOptions(this, pageUrl);
                runOnUiThread(() -> {
                    setDownloadBusy(false);
                    if (!isFinishing()) showOptions(title, pageUrl, options);
                });
            } catch (Throwable error) {
                runOnUiThread(() -> {
                    setDownloadBusy(false);
                    Toast.makeText(this, YtDlpManager.cleanErrorMessage(error), Toast.LENGTH_LONG).show();
                });
            }
        }).start();
    }

    private void showOptions(String title, String pageUrl, List<DownloadOption> options) {
        DialogDownloadOptionsBinding dialogBinding = DialogDownloadOptionsBinding.inflate(LayoutInflater.from(this));
        String thumbnail = YtDlpManager.getLastResolvedThumbnail();
        dialogBinding.dialogTitle.setText(title);
        dialogBinding.dialogDuration.setVisibility(View.GONE);
        dialogBinding.dialogPath.setText("Path: " + DownloadStore.getReadableFolderPath(this));
        ThumbnailLoader.load(dialogBinding.dialogThumb, thumbnail);
        ThumbnailLoader.load(dialogBinding.dialogSmallThumb, thumbnail);

        DownloadOption[] selected = new DownloadOption[1];
        List<View> rows = new ArrayList<>();
        List<RadioButton> radios = new ArrayList<>();
        for (DownloadOption option : options) {
            PlayerActivity.addDownloadOptionRow(dialogBinding.optionContainer, option, selected, rows, radios);
        }
        if (!rows.isEmpty()) rows.get(0).performClick();

        AlertDialog dialog = new AlertDialog.Builder(this).setView(dialogBinding.getRoot()).create();
        dialogBinding.dialogClose.setOnClickListener(v -> dialog.dismiss());
        dialogBinding.downloadActionButton.setOnClickListener(v -> {
            dialog.dismiss();
            if (selected[0] == null) return;
            setDownloadBusy(true);
            DownloadHelper.downloadBrowserOriginalWithYtDlpAsync(this, title, pageUrl, selected[0], thumbnail, this::onDownloadResult);
        });
        dialog.show();
    }

    private void onDownloadResult(boolean success, String message, DownloadRecord record) {
        setDownloadBusy(false);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        if (success) startActivity(new Intent(this, DownloadActivity.class));
    }

    private void setDownloadBusy(boolean busy) {
        binding.downloadFabProgress.setVisibility(busy ? View.VISIBLE : View.GONE);
        binding.downloadFab.setEnabled(!busy);
    }
}
