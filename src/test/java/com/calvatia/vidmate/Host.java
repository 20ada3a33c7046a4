package com.calvatia.vidmate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part of running the app under Robolectric: lets the main looper run while real time
 * passes (for the app's worker threads and the loopback site), and draws screens to PNG files.
 */
public final class Host {
    private Host() {
    }

    /** Runs the main looper in 50 ms steps until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return condition.getAsBoolean();
    }

    /** Lets the main looper run for the given time, in steps. */
    public static void idleFor(Duration duration) throws InterruptedException {
        idleUntil(() -> false, duration.toMillis());
    }

    /**
     * Robolectric drops what is still queued on the main looper when a test ends, so an ad SDK
     * initialisation that an earlier test started may never have called back; the app would then
     * wait for it for ever; a dialog left open keeps DownloadPermissionHelper's guard up. This puts
     * ManageAds' SDK state and that guard back to those of a fresh process.
     */
    public static void freshProcessState() throws Exception {
        java.lang.reflect.Field dialog = com.calvatia.vidmate.util.DownloadPermissionHelper.class.getDeclaredField("dialogShowing");
        dialog.setAccessible(true);
        dialog.setBoolean(null, false);
        for (String name : new String[]{"unityInitializing", "unityInitialized", "unityInitFailed", "startInitializing",
                "startInitialized", "startSdkReady", "startInterstitialReady", "startInterstitialLoading", "showingFullScreenAd"}) {
            java.lang.reflect.Field field = com.calvatia.vidmate.ads.ManageAds.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }

    /** Whether ManageAds logged a line holding the text. */
    public static boolean adsLogged(String text) {
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("VT_ADS")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    /** Stores a config body as RemoteConfigManager caches a fetched one. */
    public static void cacheConfig(android.content.Context context, String json) {
        context.getSharedPreferences("remote_config_cache", android.content.Context.MODE_PRIVATE)
                .edit().putString("json", json).commit();
    }

    /** The dialog shown last, if it is still showing. */
    public static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The text of a view of the shown dialog, or "" when there is none. */
    public static String dialogText(int id) {
        Dialog dialog = shownDialog();
        View view = dialog == null ? null : dialog.findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    /** The list of the download screen's tab at the given position, once its fragment is shown. */
    public static RecyclerView downloadList(androidx.fragment.app.FragmentActivity activity, int tab) {
        for (androidx.fragment.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && ("f" + tab).equals(fragment.getTag())) {
                return fragment.getView().findViewById(com.calvatia.vidmate.R.id.downloadList);
            }
        }
        return null;
    }

    /** Waits until the player view's ExoPlayer has been READY; a short clip may have ended since. */
    public static androidx.media3.common.Player readyPlayer(androidx.media3.ui.PlayerView view) throws InterruptedException {
        androidx.media3.common.Player player = view.getPlayer();
        boolean[] ready = {player.getPlaybackState() == androidx.media3.common.Player.STATE_READY};
        player.addListener(new androidx.media3.common.Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == androidx.media3.common.Player.STATE_READY) ready[0] = true;
            }
        });
        if (!idleUntil(() -> ready[0], 30000)) throw new AssertionError("The player did not get ready");
        return player;
    }

    /** Draws the activity, and the dialog shown over it if any, to target/screens/NAME.png. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null && activityBehind(dialog.getContext()) == activity) {
            View top = dialog.getWindow().getDecorView();
            canvas.drawARGB(120, 0, 0, 0);
            canvas.save();
            canvas.translate((root.getWidth() - top.getWidth()) / 2f, (root.getHeight() - top.getHeight()) / 2f);
            top.draw(canvas);
            canvas.restore();
        }
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The activity that a (wrapped, themed) context stands for, or null. */
    private static Activity activityBehind(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The adapter position of the row whose view with the given id shows the text, or -1. */
    public static int positionOf(RecyclerView list, int textViewId, String text) {
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView view = holder.itemView.findViewById(textViewId);
            if (view != null && text.equals(view.getText().toString())) return i;
        }
        return -1;
    }

    /** Scrolls the list to the row and taps it, or its view with the given id (0: the row). */
    public static void tapRow(RecyclerView list, int position, int viewId) throws InterruptedException {
        list.scrollToPosition(position);
        RecyclerView.ViewHolder[] holder = new RecyclerView.ViewHolder[1];
        idleUntil(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
            list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
            return (holder[0] = list.findViewHolderForAdapterPosition(position)) != null;
        }, 5000);
        View target = viewId == 0 ? holder[0].itemView : holder[0].itemView.findViewById(viewId);
        target.performClick();
    }

    /**
     * Taps the list's "Load more" row (its last) up to the given times, until more videos are
     * listed; false when none came.
     */
    public static boolean loadMoreAppends(RecyclerView list, int taps) throws InterruptedException {
        int before = rowTexts(list, com.calvatia.vidmate.R.id.videoTitle).size();
        for (int i = 0; i < taps; i++) {
            tapRow(list, list.getAdapter().getItemCount() - 1, 0);
            idleUntil(() -> rowTexts(list, com.calvatia.vidmate.R.id.loadMoreText).contains("Load more"), 30000);
            if (rowTexts(list, com.calvatia.vidmate.R.id.videoTitle).size() > before) return true;
        }
        return false;
    }

    /** The texts that the list's rows show in the view with the given id, bound as the app binds them. */
    public static List<String> rowTexts(RecyclerView list, int textViewId) {
        List<String> texts = new ArrayList<>();
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(textViewId);
            if (text != null) texts.add(text.getText().toString());
        }
        return texts;
    }
}
