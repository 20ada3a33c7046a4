/*
 * Fetches the remote configuration over HTTP, keeps the last successfully parsed response text in
 * private shared preferences, and pushes the values into ManageAds. fetchAndApply enqueues the
 * request; a network error or non-success status falls back to readCached, while a good response
 * is parsed, stored and applied. In every branch the ResultCallback is posted to the main looper
 * with either a config or an error, never both. apply can also be called on its own with a cached
 * config, and it ends by calling ManageAds.init.
 */
package com.calvatia.vidmate.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.calvatia.vidmate.BuildConfig;
import com.calvatia.vidmate.ads.ManageAds;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class RemoteConfigManager {

    /**
     * Delivered on the main thread; each call carries exactly one non-null argument.
     */
    public interface ResultCallback {
        void onResult(RemoteConfig config, Throwable error);
    }

    private static final String TAG = "VT_REMOTE_CONFIG";
    private static final String REMOTE_CONFIG_URL = "https://config-host.example/api/app-config.php";
    private static final String PREF = "remote_config_cache";
    private static final String KEY_JSON = "json";

    /**
     * Shared by all fetches; a connect longer than 10 seconds or a read stalled for 15 seconds
     * ends in onFailure.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private RemoteConfigManager() {
    }

    /**
     * callback must not be null because every branch invokes it. The OkHttp callbacks, including
     * apply, run on a background thread; only the result is posted to MAIN.
     */
    public static void fetchAndApply(Context context, ResultCallback callback) {
        Context appContext = context.getApplicationContext();
        Request request = new Request.Builder()
                .url(BuildConfig.REMOTE_CONFIG_URL)
                .header("Accept", "application/json")
                .header("X-App-Package", "com.calvatia.vidmate")
                .header("X-Requested-With", "com.calvatia.vidmate")
                .build();

        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A cached config is applied and reported with a null error, so the caller cannot
                // tell it from fresh data.
                RemoteConfig cached = readCached(appContext);
                if (cached != null) {
                    apply(appContext, cached);
                    MAIN.post(() -> callback.onResult(cached, null));
                    return;
                }
                MAIN.post(() -> callback.onResult(null, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful() || response.body() == null) {
                    IOException e = new IOException("Remote config HTTP " + response.code());
                    response.close();
                    RemoteConfig cached = readCached(appContext);
                    if (cached != null) {
                        apply(appContext, cached);
                        MAIN.post(() -> callback.onResult(cached, null));
                    } else {
                        MAIN.post(() -> callback.onResult(null, e));
                    }
                    return;
                }

                String json = response.body().string();
                try {
                    RemoteConfig config = RemoteConfig.fromJson(json);
                    // Saved only after fromJson succeeds, so the cache never holds text that
                    // failed to parse; unlike the HTTP error branches, a parse error does not fall
                    // back to the cache.
                    appContext.getSharedPreferences(PREF, Context.MODE_PRIVATE)
                            .edit()
                            .putString(KEY_JSON, json)
                            .apply();
                    apply(appContext, config);
                    MAIN.post(() -> callback.onResult(config, null));
                } catch (Throwable t) {
                    Log.e(TAG, "Remote config parse failed", t);
                    MAIN.post(() -> callback.onResult(null, t));
                }
            }
        });
    }

    /**
     * Returns null when nothing is stored, the stored text is blank, or it no longer parses; bad
     * cache content never throws.
     */
    public static RemoteConfig readCached(Context context) {
        String json = context.getApplicationContext()
                .getSharedPreferences(PREF, Context.MODE_PRIVATE)
                .getString(KEY_JSON, null);
        if (json == null || json.trim().isEmpty()) return null;
        try {
            return RemoteConfig.fromJson(json);
        } catch (Throwable t) {
            return null;
        }
    }

    public static void apply(Context context, RemoteConfig config) {
        // E.g. a blank or none mode with direct_link.enabled true becomes the redirect gate; any
        // other explicit mode is kept even when the direct link is enabled.
        String playAdMode = config.ads.videoPlayAdMode;
        if ((playAdMode == null || playAdMode.trim().isEmpty() || ManageAds.VIDEO_GATE_NONE.equals(playAdMode)) && config.directLink.enabled) {
            playAdMode = ManageAds.VIDEO_GATE_REDIRECT;
        }
        // The play interval is ads.video_play_ad_every when positive, otherwise
        // direct_link.every_video_play; e.g. 0 and 15 give 15.
        ManageAds.applyRemoteConfig(
                config.ads.unityEnabled,
                config.ads.unityAndroidGameId,
                config.ads.unityBannerAdUnitId,
                config.ads.unityInterstitialAdUnitId,
                config.ads.unityRewardedAdUnitId,
                config.ads.startIoAppId,
                config.ads.startIoFallbackEnabled,
                config.ads.enabled,
                config.ads.interstitialEnabled,
                config.ads.rewardedEnabled,
                config.ads.bannerEnabled,
                config.ads.nativeEnabled,
                config.ads.nativeTopEnabled,
                config.ads.shortsInterstitialEvery,
                config.ads.downloadedBannerEvery,
                config.ads.nativeEvery,
                playAdMode,
                config.directLink.url,
                config.ads.videoPlayAdEvery > 0 ? config.ads.videoPlayAdEvery : config.directLink.everyVideoPlay,
                config.ads.testAds,
                config.ads.customNativeEnabled,
                config.ads.customNativeFirst,
                config.ads.customNativeType,
                config.ads.customNativeTitle,
                config.ads.customNativeDescription,
                config.ads.customNativeIconUrl,
                config.ads.customNativeImageUrl,
                config.ads.customNativeButtonText,
                config.ads.customNativeUrl
        );
        ManageAds.init(context.getApplicationContext());
    }
}
