/*
 * Central static controller for in-app ads. It holds the remotely configured switches, frequencies
 * and ad-unit IDs in public static fields. It starts Unity Ads as the primary network and Start.io
 * as the fallback, and it decides where list ads go and when a video play is gated. Configuration
 * enters through the applyRemoteConfig overloads, which all pass into the widest one; init then
 * starts each SDK that is enabled and has an ID. Banner, native and full-screen requests try Unity
 * first when it is usable, fall back to Start.io, and on their failure paths finish by running the
 * caller's continuation.
 */
package com.calvatia.vidmate.ads;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.adsbase.Ad;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdDisplayListener;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.UnityAdsLoadOptions;
import com.unity3d.ads.UnityAdsShowOptions;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.util.ThumbnailLoader;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cannot be instantiated; all state is static and shared across the process, so every screen sees
 * the same configuration, SDK readiness and full-screen flag.
 */
public final class ManageAds {
    private static final String TAG = "VT_ADS";
    /**
     * Preferences file and key that persist the video-play counter, so the gate interval carries
     * across app restarts; consumeVideoPlayGateAction and openDirectLinkAndResetCount are the only
     * writers.
     */
    private static final String PREF = "manage_ads_pref";
    private static final String KEY_VIDEO_GATE_COUNT = "video_gate_count";

    /**
     * Allowed gate modes; applyRemoteConfig maps any other string, or null, to VIDEO_GATE_NONE.
     */
    public static final String VIDEO_GATE_NONE = "none";
    public static final String VIDEO_GATE_REDIRECT = "redirect";
    public static final String VIDEO_GATE_INTERSTITIAL = "interstitial";

    /**
     * Master switch read by init and by nearly every decision method; applyRemoteConfig overwrites
     * it with its internalAds argument.
     */
    public static boolean ADS_ENABLED = true;
    /**
     * Passed to both SDKs only when they initialize, so changing it later has no effect on an SDK
     * that is already running.
     */
    public static boolean TEST_ADS = false;

    public static boolean INTERSTITIAL_ENABLED = true;
    public static boolean VIDEO_AD_ENABLED = true;
    public static boolean BANNER_ENABLED = true;
    public static boolean NATIVE_ENABLED = true;
    public static boolean HOME_TOP_NATIVE_ENABLED = true;
    public static boolean RECOMMENDED_TOP_NATIVE_ENABLED = true;

    /**
     * Frequencies used as divisors and moduli; applyRemoteConfig clamps each to at least 1, so
     * they can never be zero.
     */
    public static int SHORT_INTERSTITIAL_EVERY = 10;
    public static int DOWNLOADED_BANNER_EVERY = 4;
    public static int HOME_NATIVE_EVERY = 10;
    public static int RECOMMENDED_NATIVE_EVERY = 10;

    /**
     * Unity is only attempted while the game ID is non-blank; initUnity and the canTryUnity checks
     * all return early on an empty ID.
     */
    public static boolean UNITY_ENABLED = true;
    public static String UNITY_ANDROID_GAME_ID = "";
    public static String UNITY_BANNER_AD_UNIT_ID = "Banner_Android";
    public static String UNITY_INTERSTITIAL_AD_UNIT_ID = "Interstitial_Android";
    public static String UNITY_REWARDED_AD_UNIT_ID = "Rewarded_Android";

    public static boolean START_IO_FALLBACK_ENABLED = true;
    public static String START_IO_APP_ID = "YOUR_START_IO_APP_ID";

    /**
     * The gate mode and interval drive consumeVideoPlayGateAction; DIRECT_LINK_ENABLED and
     * DIRECT_LINK_EVERY_VIDEO_PLAY are derived copies that applyRemoteConfig recomputes from them.
     */
    public static String VIDEO_PLAY_GATE_MODE = VIDEO_GATE_NONE;
    public static int VIDEO_PLAY_GATE_EVERY = 20;
    public static boolean DIRECT_LINK_ENABLED = false;
    public static int DIRECT_LINK_EVERY_VIDEO_PLAY = 20;
    public static String ADSTERRA_DIRECT_LINK_URL = "";

    /**
     * Settings for a self-served ad that bindNativeAd shows in place of the banner fallback; it is
     * used only when enabled, marked first, and both the title and the URL are non-empty.
     */
    public static boolean CUSTOM_NATIVE_ENABLED = false;
    public static boolean CUSTOM_NATIVE_FIRST = true;
    public static String CUSTOM_NATIVE_TYPE = "site";
    public static String CUSTOM_NATIVE_TITLE = "";
    public static String CUSTOM_NATIVE_DESCRIPTION = "";
    public static String CUSTOM_NATIVE_ICON_URL = "";
    public static String CUSTOM_NATIVE_IMAGE_URL = "";
    public static String CUSTOM_NATIVE_BUTTON_TEXT = "Visit";
    public static String CUSTOM_NATIVE_URL = "";
    /**
     * Endpoint that receives a form-encoded POST each time the custom ad is clicked.
     */
    private static final String CUSTOM_NATIVE_CLICK_URL = "https://ads-log.example/api/log-custom-native-click.php";

    /**
     * Unity init state. The SDK listener writes these fields and UI code reads them, so they are
     * volatile to keep each write visible to other threads. unityInitFailed tells the banner and
     * full-screen paths to fall back at once instead of waiting.
     */
    private static volatile boolean unityInitializing = false;
    private static volatile boolean unityInitialized = false;
    private static volatile boolean unityInitFailed = false;
    private static volatile String unityInitializedGameId = "";

    /**
     * startSdkReady and startInitialized are set together by the init callback and cleared
     * together on a thrown error; the show and preload paths gate on startSdkReady.
     */
    private static volatile boolean startInitializing = false;
    private static volatile boolean startInitialized = false;
    private static volatile boolean startSdkReady = false;
    private static volatile String startInitializedAppId = "";

    /**
     * Single cached Start.io interstitial. Ready means startInterstitialAd holds a loaded ad;
     * loading stops preloadStartInterstitial from starting a second load while one is in flight.
     */
    private static StartAppAd startInterstitialAd;
    private static boolean startInterstitialReady = false;
    private static boolean startInterstitialLoading = false;

    /**
     * Set just before a full-screen ad is loaded or shown and cleared by its completion or failure
     * callback; while it is set, canShow refuses any new full-screen request.
     */
    private static boolean showingFullScreenAd = false;

    private ManageAds() {}

    /**
     * Hands the SDKs the application context so they get a context that outlives any Activity.
     * Repeated calls are cheap, because each init returns early when its SDK is ready with the
     * same ID or is still initializing.
     */
    public static synchronized void init(Context context) {
        if (context == null || !ADS_ENABLED) return;
        Context app = context.getApplicationContext();
        initUnity(app);
        initStartIo(app);
    }

    /**
     * Short overload. It keeps Unity and the Start.io fallback enabled, passes an empty game ID
     * (blank IDs never overwrite, so the current ID stays), keeps the current per-format flags,
     * and picks redirect mode only when the direct-link URL is non-blank. For example, a URL of "
     * " selects none.
     */
    public static void applyRemoteConfig(String startAppId, boolean internalAds, int shortInterstitialEvery,
                                         int downloadedBannerEvery, int homeNativeEvery, int cudyBottomDurationSeconds,
                                         String adsterraDirectLinkUrl, int adsterraDirectLinkEveryVideoPlay,
                                         boolean testAds) {
        applyRemoteConfig(
                true,
                "",
                UNITY_BANNER_AD_UNIT_ID,
                UNITY_INTERSTITIAL_AD_UNIT_ID,
                UNITY_REWARDED_AD_UNIT_ID,
                startAppId,
                true,
                internalAds,
                INTERSTITIAL_ENABLED,
                VIDEO_AD_ENABLED,
                BANNER_ENABLED,
                NATIVE_ENABLED,
                HOME_TOP_NATIVE_ENABLED,
                shortInterstitialEvery,
                downloadedBannerEvery,
                homeNativeEvery,
                adsterraDirectLinkUrl != null && !adsterraDirectLinkUrl.trim().isEmpty()
                        ? VIDEO_GATE_REDIRECT
                        : VIDEO_GATE_NONE,
                adsterraDirectLinkUrl,
                adsterraDirectLinkEveryVideoPlay,
                testAds
        );
    }

    /**
     * Overload with explicit per-format flags; adsterraDirectLinkEnabled picks redirect mode, and
     * the widest overload still demotes it to none if the URL is blank.
     */
    public static void applyRemoteConfig(String startAppId, boolean internalAds, boolean interstitialEnabled,
                                         boolean videoAdEnabled, boolean bannerEnabled, boolean nativeEnabled,
                                         boolean homeTopNativeEnabled, int shortInterstitialEvery,
                                         int downloadedBannerEvery, int homeNativeEvery, String adsterraDirectLinkUrl,
                                         boolean adsterraDirectLinkEnabled, int adsterraDirectLinkEveryVideoPlay,
                                         boolean testAds) {
        applyRemoteConfig(
                true,
                "",
                UNITY_BANNER_AD_UNIT_ID,
                UNITY_INTERSTITIAL_AD_UNIT_ID,
                UNITY_REWARDED_AD_UNIT_ID,
                startAppId,
                true,
                internalAds,
                interstitialEnabled,
                videoAdEnabled,
                bannerEnabled,
                nativeEnabled,
                homeTopNativeEnabled,
                shortInterstitialEvery,
                downloadedBannerEvery,
                homeNativeEvery,
                adsterraDirectLinkEnabled ? VIDEO_GATE_REDIRECT : VIDEO_GATE_NONE,
                adsterraDirectLinkUrl,
                adsterraDirectLinkEveryVideoPlay,
                testAds
        );
    }

    /**
     * Overload without custom-ad fields; it passes defaults that disable the custom ad and reset
     * its texts to empty and its button label to "Visit".
     */
    public static synchronized void applyRemoteConfig(boolean unityEnabled, String unityAndroidGameId,
                                                      String unityBannerAdUnitId,
                                                      String unityInterstitialAdUnitId,
                                                      String unityRewardedAdUnitId,
                                                      String startIoAppId,
                                                      boolean startIoFallbackEnabled,
                                                      boolean internalAds, boolean interstitialEnabled,
                                                      boolean videoAdEnabled, boolean bannerEnabled,
                                                      boolean nativeEnabled, boolean homeTopNativeEnabled,
                                                      int shortInterstitialEvery, int downloadedBannerEvery,
                                                      int homeNativeEvery, String videoPlayGateMode,
                                                      String adsterraDirectLinkUrl,
                                                      int videoPlayGateEvery, boolean testAds) {
        applyRemoteConfig(
                unityEnabled,
                unityAndroidGameId,
                unityBannerAdUnitId,
                unityInterstitialAdUnitId,
                unityRewardedAdUnitId,
                startIoAppId,
                startIoFallbackEnabled,
                internalAds,
                interstitialEnabled,
                videoAdEnabled,
                bannerEnabled,
                nativeEnabled,
                homeTopNativeEnabled,
                shortInterstitialEvery,
                downloadedBannerEvery,
                homeNativeEvery,
                videoPlayGateMode,
                adsterraDirectLinkUrl,
                videoPlayGateEvery,
                testAds,
                false,
                true,
                "site",
                "",
                "",
                "",
                "",
                "Visit",
                ""
        );
    }

    /**
     * Writes every configuration field in one synchronized step, so it cannot interleave with
     * init. It does not restart the SDKs; the next init, attachBannerAd or show call reads the new
     * IDs, and initUnity re-initializes only when the game ID has changed since a completed init.
     */
    public static synchronized void applyRemoteConfig(boolean unityEnabled, String unityAndroidGameId,
                                                      String unityBannerAdUnitId,
                                                      String unityInterstitialAdUnitId,
                                                      String unityRewardedAdUnitId,
                                                      String startIoAppId,
                                                      boolean startIoFallbackEnabled,
                                                      boolean internalAds, boolean interstitialEnabled,
                                                      boolean videoAdEnabled, boolean bannerEnabled,
                                                      boolean nativeEnabled, boolean homeTopNativeEnabled,
                                                      int shortInterstitialEvery, int downloadedBannerEvery,
                                                      int homeNativeEvery, String videoPlayGateMode,
                                                      String adsterraDirectLinkUrl,
                                                      int videoPlayGateEvery, boolean testAds,
                                                      boolean customNativeEnabled, boolean customNativeFirst,
                                                      String customNativeType, String customNativeTitle,
                                                      String customNativeDescription, String customNativeIconUrl,
                                                      String customNativeImageUrl,
                                                      String customNativeButtonText,
                                                      String customNativeUrl) {
        ADS_ENABLED = internalAds;
        TEST_ADS = testAds;
        UNITY_ENABLED = unityEnabled;
        // Null or blank IDs keep the previous value, whereas the Start.io app ID and Unity IDs are
        // otherwise trimmed before storing.
        if (unityAndroidGameId != null && !unityAndroidGameId.trim().isEmpty()) {
            UNITY_ANDROID_GAME_ID = unityAndroidGameId.trim();
        }
        if (unityBannerAdUnitId != null && !unityBannerAdUnitId.trim().isEmpty()) {
            UNITY_BANNER_AD_UNIT_ID = unityBannerAdUnitId.trim();
        }
        if (unityInterstitialAdUnitId != null && !unityInterstitialAdUnitId.trim().isEmpty()) {
            UNITY_INTERSTITIAL_AD_UNIT_ID = unityInterstitialAdUnitId.trim();
        }
        if (unityRewardedAdUnitId != null && !unityRewardedAdUnitId.trim().isEmpty()) {
            UNITY_REWARDED_AD_UNIT_ID = unityRewardedAdUnitId.trim();
        }
        START_IO_FALLBACK_ENABLED = startIoFallbackEnabled;
        if (startIoAppId != null && !startIoAppId.trim().isEmpty()) {
            START_IO_APP_ID = startIoAppId.trim();
        }
        INTERSTITIAL_ENABLED = interstitialEnabled;
        VIDEO_AD_ENABLED = videoAdEnabled;
        BANNER_ENABLED = bannerEnabled;
        NATIVE_ENABLED = nativeEnabled;
        HOME_TOP_NATIVE_ENABLED = homeTopNativeEnabled;
        // The recommended-list placements mirror the home settings; no separate values are taken.
        RECOMMENDED_TOP_NATIVE_ENABLED = homeTopNativeEnabled;
        // The clamp turns 0 or -5 into 1, which keeps the later % and / operations away from
        // division by zero; with a value of 1, every eligible position qualifies.
        SHORT_INTERSTITIAL_EVERY = Math.max(1, shortInterstitialEvery);
        DOWNLOADED_BANNER_EVERY = Math.max(1, downloadedBannerEvery);
        HOME_NATIVE_EVERY = Math.max(1, homeNativeEvery);
        RECOMMENDED_NATIVE_EVERY = Math.max(1, homeNativeEvery);
        ADSTERRA_DIRECT_LINK_URL = adsterraDirectLinkUrl == null ? "" : adsterraDirectLinkUrl.trim();
        VIDEO_PLAY_GATE_EVERY = Math.max(1, videoPlayGateEvery);
        DIRECT_LINK_EVERY_VIDEO_PLAY = VIDEO_PLAY_GATE_EVERY;
        // Normalizes the mode string, so " Redirect " becomes "redirect" and matches; null becomes
        // none.
        String gateMode = videoPlayGateMode == null ? VIDEO_GATE_NONE : videoPlayGateMode.trim().toLowerCase();
        if (VIDEO_GATE_REDIRECT.equals(gateMode)) {
            // Redirect needs a target, so with an empty URL the mode falls back to none and
            // DIRECT_LINK_ENABLED below ends up false.
            VIDEO_PLAY_GATE_MODE = ADSTERRA_DIRECT_LINK_URL.isEmpty() ? VIDEO_GATE_NONE : VIDEO_GATE_REDIRECT;
        } else if (VIDEO_GATE_INTERSTITIAL.equals(gateMode)) {
            VIDEO_PLAY_GATE_MODE = VIDEO_GATE_INTERSTITIAL;
        } else {
            VIDEO_PLAY_GATE_MODE = VIDEO_GATE_NONE;
        }
        DIRECT_LINK_ENABLED = VIDEO_GATE_REDIRECT.equals(VIDEO_PLAY_GATE_MODE);
        CUSTOM_NATIVE_ENABLED = customNativeEnabled;
        CUSTOM_NATIVE_FIRST = customNativeFirst;
        CUSTOM_NATIVE_TYPE = customNativeType == null ? "site" : customNativeType.trim();
        CUSTOM_NATIVE_TITLE = customNativeTitle == null ? "" : customNativeTitle.trim();
        CUSTOM_NATIVE_DESCRIPTION = customNativeDescription == null ? "" : customNativeDescription.trim();
        CUSTOM_NATIVE_ICON_URL = customNativeIconUrl == null ? "" : customNativeIconUrl.trim();
        CUSTOM_NATIVE_IMAGE_URL = customNativeImageUrl == null ? "" : customNativeImageUrl.trim();
        // A null or blank label becomes "Visit", so bindCustomNative normally receives a non-empty
        // button text.
        CUSTOM_NATIVE_BUTTON_TEXT = customNativeButtonText == null || customNativeButtonText.trim().isEmpty() ? "Visit" : customNativeButtonText.trim();
        CUSTOM_NATIVE_URL = customNativeUrl == null ? "" : customNativeUrl.trim();
    }

    /**
     * Synchronized, so the in-flight and already-initialized checks and the unityInitializing
     * write happen as one step for every caller.
     */
    private static synchronized void initUnity(Context appContext) {
        if (appContext == null || !ADS_ENABLED || !UNITY_ENABLED) return;
        String gameId = UNITY_ANDROID_GAME_ID.trim();
        if (gameId.isEmpty()) return;
        // Re-initializes only when the configured game ID differs from the one that completed. A
        // call made while an init is in flight is skipped; a later call re-initializes if the ID
        // has since changed.
        if (unityInitialized && UNITY_ANDROID_GAME_ID.equals(unityInitializedGameId)) return;
        if (unityInitializing) return;

        // Setting this before calling the SDK makes any overlapping call return at the in-flight
        // check instead of starting a second init.
        unityInitializing = true;
        // Clearing the old failure means banner and full-screen callers wait for this attempt
        // rather than falling back at once.
        unityInitFailed = false;
        try {
            UnityAds.setDebugMode(TEST_ADS);
            UnityAds.initialize(appContext.getApplicationContext(), gameId, TEST_ADS, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    unityInitialized = true;
                    unityInitializing = false;
                    unityInitFailed = false;
                    // Records the trimmed ID that actually initialized; initUnity compares it with
                    // the configured ID to decide whether to re-initialize.
                    unityInitializedGameId = gameId;
                    Log.d(TAG, "Unity Ads SDK ready");
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError error, String message) {
                    unityInitialized = false;
                    unityInitializing = false;
                    unityInitFailed = true;
                    Log.e(TAG, "Unity Ads init failed: " + error + " " + message);
                }
            });
        } catch (Throwable t) {
            unityInitialized = false;
            unityInitializing = false;
            unityInitFailed = true;
            Log.e(TAG, "Unity Ads init crashed", t);
        }
    }

    /**
     * Follows the same in-flight and same-ID rules as initUnity, keyed on the Start.io app ID.
     */
    private static synchronized void initStartIo(Context appContext) {
        if (appContext == null || !ADS_ENABLED || !START_IO_FALLBACK_ENABLED) return;
        if (START_IO_APP_ID == null || START_IO_APP_ID.trim().isEmpty()) return;
        if (startInitialized && START_IO_APP_ID.equals(startInitializedAppId)) return;
        if (startInitializing) return;
        startInitializing = true;
        try {
            final Context sdkContext = appContext.getApplicationContext();
            StartAppSDK.setTestAdsEnabled(TEST_ADS);
            StartAppSDK.initParams(sdkContext, START_IO_APP_ID)
                    .setReturnAdsEnabled(false)
                    .setCallback(() -> {
                        startSdkReady = true;
                        startInitialized = true;
                        startInitializing = false;
                        startInitializedAppId = START_IO_APP_ID;
                        Log.d(TAG, "Start.io fallback SDK ready");
                        preloadStartInterstitial(sdkContext);
                    })
                    .init();
        } catch (Throwable t) {
            startInitialized = false;
            startSdkReady = false;
            startInitializing = false;
            Log.e(TAG, "Start.io init failed", t);
        }
    }

    /**
     * Position is 0-based. With SHORT_INTERSTITIAL_EVERY = 10, positions 9, 19 and 29 return true;
     * position > 0 keeps item 0 from qualifying when the interval is 1.
     */
    public static boolean shouldShowShortInterstitialForPosition(int position) {
        return ADS_ENABLED && INTERSTITIAL_ENABLED && SHORT_INTERSTITIAL_EVERY > 0 && position > 0 && (position + 1) % SHORT_INTERSTITIAL_EVERY == 0;
    }

    /**
     * Every group of DOWNLOADED_BANNER_EVERY items is followed by one banner row. With 4, adapter
     * positions 4, 9 and 14 are banners, and positions 0–3 and 5–8 are items.
     */
    public static boolean shouldShowDownloadedBannerRow(int currentAdapterPosition) {
        return ADS_ENABLED && BANNER_ENABLED && DOWNLOADED_BANNER_EVERY > 0 && currentAdapterPosition > 0 && (currentAdapterPosition + 1) % (DOWNLOADED_BANNER_EVERY + 1) == 0;
    }

    /**
     * Adds one row per full group. For example, 10 items with an interval of 4 give 10 + 2 = 12
     * rows, with banners at 4 and 9; 8 items give 10 rows, so a banner ends the list.
     */
    public static int downloadedItemCountWithAds(int realCount) {
        if (!ADS_ENABLED || !BANNER_ENABLED || DOWNLOADED_BANNER_EVERY <= 0 || realCount <= 0) return Math.max(0, realCount);
        return realCount + (realCount / DOWNLOADED_BANNER_EVERY);
    }

    /**
     * Inverse of the row layout for non-banner positions. With an interval of 4, adapter position
     * 6 maps to 6 − 6/5 = 5, skipping the banner at 4; callers must not pass a banner position.
     */
    public static int downloadedIndexForAdapterPosition(int adapterPosition) {
        if (!ADS_ENABLED || !BANNER_ENABLED || DOWNLOADED_BANNER_EVERY <= 0) return adapterPosition;
        return adapterPosition - (adapterPosition / (DOWNLOADED_BANNER_EVERY + 1));
    }

    /**
     * Each play in an active mode adds one to the persisted counter. With VIDEO_PLAY_GATE_EVERY =
     * 20, plays 1–19 store 1–19 and return none; play 20 stores 0 and returns the mode. When the
     * mode is inactive or unusable, the counter is left untouched.
     */
    public static String consumeVideoPlayGateAction(Context context) {
        if (!ADS_ENABLED || context == null || VIDEO_PLAY_GATE_EVERY <= 0) {
            return VIDEO_GATE_NONE;
        }
        String mode = VIDEO_PLAY_GATE_MODE == null ? VIDEO_GATE_NONE : VIDEO_PLAY_GATE_MODE;
        boolean redirectMode = VIDEO_GATE_REDIRECT.equals(mode);
        boolean interstitialMode = VIDEO_GATE_INTERSTITIAL.equals(mode);
        if (redirectMode && (ADSTERRA_DIRECT_LINK_URL == null || ADSTERRA_DIRECT_LINK_URL.trim().isEmpty())) {
            return VIDEO_GATE_NONE;
        }
        if (interstitialMode && !INTERSTITIAL_ENABLED) {
            return VIDEO_GATE_NONE;
        }
        if (!redirectMode && !interstitialMode) {
            return VIDEO_GATE_NONE;
        }
        // The redirect and interstitial modes share this one counter; apply() writes the value
        // asynchronously, so the next call in the same process already sees it.
        SharedPreferences sp = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        int count = sp.getInt(KEY_VIDEO_GATE_COUNT, 0) + 1;
        if (count >= VIDEO_PLAY_GATE_EVERY) {
            sp.edit().putInt(KEY_VIDEO_GATE_COUNT, 0).apply();
            return mode;
        }
        sp.edit().putInt(KEY_VIDEO_GATE_COUNT, count).apply();
        return VIDEO_GATE_NONE;
    }

    /**
     * Advances the counter like any consume call but returns true only for redirect, so an
     * interstitial result reached through this method counts as a reset with no ad.
     */
    public static boolean shouldTryDirectLinkBeforeVideo(Context context) {
        return VIDEO_GATE_REDIRECT.equals(consumeVideoPlayGateAction(context));
    }

    /**
     * Resets the counter and then opens the URL with ACTION_VIEW in whatever app handles it. It
     * returns false when there is no URL or when starting the activity throws, for example because
     * no app can handle the link.
     */
    public static boolean openDirectLinkAndResetCount(Activity activity) {
        if (activity == null || ADSTERRA_DIRECT_LINK_URL == null || ADSTERRA_DIRECT_LINK_URL.trim().isEmpty()) return false;
        try {
            activity.getSharedPreferences(PREF, Context.MODE_PRIVATE).edit().putInt(KEY_VIDEO_GATE_COUNT, 0).apply();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ADSTERRA_DIRECT_LINK_URL.trim())));
            return true;
        } catch (Throwable t) {
            Log.e(TAG, "Direct link open failed", t);
            return false;
        }
    }

    /**
     * The container is emptied first, so a stale banner disappears even when ads are now off.
     * Unity banners need an Activity, so a context that unwraps to none goes straight to Start.io.
     */
    public static void attachBannerAd(Context context, @Nullable ViewGroup container) {
        if (container == null) return;
        container.removeAllViews();
        if (!ADS_ENABLED || !BANNER_ENABLED || context == null) return;
        init(context);
        Activity activity = findActivity(context);
        if (UNITY_ENABLED && activity != null && !UNITY_ANDROID_GAME_ID.trim().isEmpty() && !UNITY_BANNER_AD_UNIT_ID.trim().isEmpty()) {
            tryUnityBanner(activity, container);
        } else {
            attachStartIoBanner(context, container);
        }
    }

    /**
     * Default binding never uses the custom ad; only callers that pass true can get it.
     */
    public static void bindNativeAd(@Nullable View adsNativeLayout) {
        bindNativeAd(adsNativeLayout, false);
    }

    /**
     * The layout must contain the Start.io fallback container, or it is hidden. The custom ad wins
     * when requested and complete; otherwise the native slot holds a banner placed in the fallback
     * container.
     */
    public static void bindNativeAd(@Nullable View adsNativeLayout, boolean preferCustomNative) {
        if (adsNativeLayout == null) return;
        Context context = adsNativeLayout.getContext();
        View startIoContent = adsNativeLayout.findViewById(R.id.startIoNativeContent);
        ViewGroup bannerFallback = adsNativeLayout.findViewById(R.id.startIoBannerFallback);
        if (!ADS_ENABLED || !NATIVE_ENABLED || context == null || bannerFallback == null) {
            adsNativeLayout.setVisibility(View.GONE);
            return;
        }
        boolean useCustomNative = preferCustomNative
                && CUSTOM_NATIVE_ENABLED
                && CUSTOM_NATIVE_FIRST
                && !CUSTOM_NATIVE_TITLE.isEmpty()
                && !CUSTOM_NATIVE_URL.isEmpty();
        if (useCustomNative) {
            bindCustomNative(adsNativeLayout, startIoContent, bannerFallback);
            return;
        }
        // Without banners the non-custom path has nothing to show, so the whole slot is hidden.
        if (!BANNER_ENABLED) {
            adsNativeLayout.setVisibility(View.GONE);
            return;
        }
        if (startIoContent != null) startIoContent.setVisibility(View.GONE);
        // Drops the click handler of a custom ad bound to this layout before.
        adsNativeLayout.setOnClickListener(null);
        bannerFallback.setVisibility(View.VISIBLE);
        adsNativeLayout.setVisibility(View.VISIBLE);
        attachBannerAd(context, bannerFallback);
    }

    /**
     * Shows the content view and hides and empties the banner container, so a banner from an
     * earlier bind of a recycled layout does not remain.
     */
    private static void bindCustomNative(@Nullable View adsNativeLayout, @Nullable View contentInclude, @Nullable ViewGroup bannerFallback) {
        if (contentInclude == null) {
            adsNativeLayout.setVisibility(View.GONE);
            return;
        }
        adsNativeLayout.setVisibility(View.VISIBLE);
        contentInclude.setVisibility(View.VISIBLE);
        if (bannerFallback != null) {
            bannerFallback.setVisibility(View.GONE);
            bannerFallback.removeAllViews();
        }

        TextView title = contentInclude.findViewById(R.id.startIoTitle);
        TextView desc = contentInclude.findViewById(R.id.startIoDescription);
        TextView cta = contentInclude.findViewById(R.id.startIoCta);
        ImageView icon = contentInclude.findViewById(R.id.startIoImage);
        TextView sponsored = adsNativeLayout.findViewById(R.id.startIoSponsored);

        if (sponsored != null) sponsored.setText("Ad");
        if (title != null) title.setText(CUSTOM_NATIVE_TITLE);
        // An empty description falls back to showing the target URL, so the line is never blank.
        if (desc != null) desc.setText(CUSTOM_NATIVE_DESCRIPTION.isEmpty() ? CUSTOM_NATIVE_URL : CUSTOM_NATIVE_DESCRIPTION);
        // For example, "Visit" renders as "VISIT"; "INSTALL" is used only if the stored label is
        // null or blank.
        if (cta != null) cta.setText(CUSTOM_NATIVE_BUTTON_TEXT == null || CUSTOM_NATIVE_BUTTON_TEXT.trim().isEmpty() ? "INSTALL" : CUSTOM_NATIVE_BUTTON_TEXT.toUpperCase());
        if (icon != null) {
            // Prefers the icon URL over the large image URL, and uses the app logo drawable when
            // both are empty.
            String imageUrl = !CUSTOM_NATIVE_ICON_URL.isEmpty() ? CUSTOM_NATIVE_ICON_URL : CUSTOM_NATIVE_IMAGE_URL;
            if (!imageUrl.isEmpty()) ThumbnailLoader.load(icon, imageUrl);
            else icon.setImageResource(R.drawable.logo);
        }

        // The URL is read at click time, so a config change after binding also changes where
        // already bound layouts lead; the click is logged before the browser opens.
        adsNativeLayout.setOnClickListener(v -> {
            logCustomNativeClick(v.getContext());
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(CUSTOM_NATIVE_URL));
                v.getContext().startActivity(i);
            } catch (Throwable t) {
                Log.e(TAG, "Custom native open failed", t);
            }
        });
    }

    /**
     * Sends the log on a new background thread so the click never waits on the network. The body
     * is type=<URL-encoded type>, for example type=site. Both timeouts are 5 s, the response code
     * is only logged, failures are logged as warnings, and the connection is closed in finally.
     */
    private static void logCustomNativeClick(Context context) {
        if (context == null) return;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(CUSTOM_NATIVE_CLICK_URL);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(5000);
                connection.setReadTimeout(5000);
                connection.setRequestProperty("X-App-Package", "com.calvatia.vidmate");
                connection.setRequestProperty("X-Requested-With", "com.calvatia.vidmate");
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                connection.setDoOutput(true);
                String body = "type=" + Uri.encode(CUSTOM_NATIVE_TYPE == null ? "" : CUSTOM_NATIVE_TYPE);
                connection.getOutputStream().write(body.getBytes("UTF-8"));
                int code = connection.getResponseCode();
                Log.d(TAG, "Custom native click logged: " + code);
            } catch (Throwable t) {
                Log.w(TAG, "Custom native click log failed", t);
            } finally {
                if (connection != null) connection.disconnect();
            }
        }).start();
    }

    /**
     * If Unity is still initializing, this re-checks after 1 s and schedules a Start.io fallback
     * at 8 s. Both checks require the container to be attached and empty, so an ad that was
     * already placed is not replaced. After an init failure it falls back at once.
     */
    private static void tryUnityBanner(Activity activity, ViewGroup container) {
        if (activity == null || container == null) return;
        initUnity(activity.getApplicationContext());
        if (!unityInitialized) {
            if (!unityInitFailed) {
                container.postDelayed(() -> {
                    if (container.getWindowToken() != null && container.getChildCount() == 0) {
                        tryUnityBanner(activity, container);
                    }
                }, 1000L);
                container.postDelayed(() -> {
                    if (container.getWindowToken() != null && container.getChildCount() == 0) {
                        attachStartIoBanner(activity, container);
                    }
                }, 8000L);
            } else {
                attachStartIoBanner(activity, container);
            }
            return;
        }

        try {
            // Requests the standard 320×50 banner size.
            BannerView bannerView = new BannerView(activity, UNITY_BANNER_AD_UNIT_ID, new UnityBannerSize(320, 50));
            bannerView.setListener(new BannerView.IListener() {
                @Override
                public void onBannerLoaded(BannerView bannerAdView) {
                    // Clearing first means a Unity banner that loads late replaces a Start.io
                    // fallback that was attached meanwhile.
                    try {
                        container.removeAllViews();
                        // A view can have only one parent, so addView would throw if the banner
                        // were still attached somewhere else.
                        if (bannerAdView.getParent() instanceof ViewGroup) {
                            ((ViewGroup) bannerAdView.getParent()).removeView(bannerAdView);
                        }
                        container.addView(bannerAdView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        Log.d(TAG, "Unity banner loaded");
                    } catch (Throwable t) {
                        Log.e(TAG, "Unity banner attach failed", t);
                        attachStartIoBanner(activity, container);
                    }
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerAdView, BannerErrorInfo errorInfo) {
                    Log.e(TAG, "Unity banner failed: " + (errorInfo == null ? "unknown" : errorInfo.errorMessage));
                    attachStartIoBanner(activity, container);
                }

                @Override public void onBannerClick(BannerView bannerAdView) {}
                @Override public void onBannerLeftApplication(BannerView bannerAdView) {}
                @Override public void onBannerShown(BannerView bannerAdView) {}
            });
            bannerView.load();
        } catch (Throwable t) {
            Log.e(TAG, "Unity banner load crashed", t);
            attachStartIoBanner(activity, container);
        }
    }

    /**
     * Shared end of every banner fallback chain. It triggers Start.io init if needed and adds the
     * SDK's Banner view; a failure leaves the container empty.
     */
    private static void attachStartIoBanner(Context context, ViewGroup container) {
        if (container == null) return;
        container.removeAllViews();
        if (!ADS_ENABLED || !BANNER_ENABLED || !START_IO_FALLBACK_ENABLED || context == null) return;
        try {
            initStartIo(context.getApplicationContext());
            Banner banner = new Banner(context);
            container.addView(banner, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            Log.d(TAG, "Start.io banner fallback attached");
        } catch (Throwable t) {
            Log.e(TAG, "Start.io banner fallback failed", t);
        }
    }

    /**
     * Only Start.io interstitials are preloaded; Unity full-screen ads are loaded on demand in
     * showUnityFullScreen.
     */
    public static void preloadInterstitial(Context context) {
        init(context);
        preloadStartInterstitial(context);
    }

    /**
     * Returns early while an ad is cached or loading. Before the SDK is ready it does nothing, and
     * the init callback calls it again once readiness arrives.
     */
    private static void preloadStartInterstitial(Context context) {
        if (context == null || !ADS_ENABLED || !INTERSTITIAL_ENABLED || !START_IO_FALLBACK_ENABLED) return;
        if (startInterstitialReady || startInterstitialLoading) return;
        initStartIo(context.getApplicationContext());
        if (!startSdkReady) return;
        try {
            startInterstitialLoading = true;
            StartAppAd ad = new StartAppAd(context);
            ad.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad loadedAd) {
                    // Caches the ad for the next showStartIoInterstitial, which can then show it
                    // without waiting.
                    startInterstitialAd = ad;
                    startInterstitialReady = true;
                    startInterstitialLoading = false;
                    Log.d(TAG, "Start.io interstitial loaded");
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    startInterstitialReady = false;
                    startInterstitialLoading = false;
                    Log.e(TAG, "Start.io interstitial failed to load");
                }
            });
        } catch (Throwable t) {
            startInterstitialReady = false;
            startInterstitialLoading = false;
            Log.e(TAG, "Start.io interstitial load crashed", t);
        }
    }

    /**
     * Only makes sure the SDKs are initializing; rewarded ads are loaded when shown.
     */
    public static void preloadVideoAd(Context context) {
        init(context);
    }

    public static void preloadNativeAd(Context context) {}

    /**
     * The chain runs Unity interstitial, then Start.io interstitial, then afterAd. Unity's failure
     * runs the Start.io step, whose own success, no-fill or error ends by running afterAd.
     */
    public static void showInterstitial(Activity activity, @Nullable Runnable afterAd) {
        if (!canShow(activity) || !INTERSTITIAL_ENABLED) {
            safeRun(afterAd);
            return;
        }
        if (canTryUnityInterstitial()) {
            showUnityFullScreen(activity, UNITY_INTERSTITIAL_AD_UNIT_ID, () -> showStartIoInterstitial(activity, afterAd), afterAd);
        } else {
            showStartIoInterstitial(activity, afterAd);
        }
    }

    /**
     * Uses Unity's rewarded unit when video ads are allowed. Otherwise, or on failure, it uses the
     * Start.io interstitial, which is still subject to INTERSTITIAL_ENABLED.
     */
    public static void showVideoThenInterstitial(Activity activity, @Nullable Runnable afterAd) {
        if (!canShow(activity)) {
            safeRun(afterAd);
            return;
        }
        if (canTryUnityRewarded()) {
            showUnityFullScreen(activity, UNITY_REWARDED_AD_UNIT_ID, () -> showStartIoInterstitial(activity, afterAd), afterAd);
        } else {
            showStartIoInterstitial(activity, afterAd);
        }
    }

    private static boolean canTryUnityInterstitial() {
        return ADS_ENABLED && UNITY_ENABLED && INTERSTITIAL_ENABLED && !UNITY_ANDROID_GAME_ID.trim().isEmpty() && !UNITY_INTERSTITIAL_AD_UNIT_ID.trim().isEmpty();
    }

    private static boolean canTryUnityRewarded() {
        return ADS_ENABLED && UNITY_ENABLED && VIDEO_AD_ENABLED && !UNITY_ANDROID_GAME_ID.trim().isEmpty() && !UNITY_REWARDED_AD_UNIT_ID.trim().isEmpty();
    }

    /**
     * Exactly one of onFail and afterAd runs once a load starts, guarded by the done flag. If
     * Unity is still initializing it waits a single 3.5 s: then it retries if ready, otherwise it
     * runs onFail, or it runs afterAd directly if the activity is finishing.
     */
    private static void showUnityFullScreen(Activity activity, String adUnitId, Runnable onFail, @Nullable Runnable afterAd) {
        if (activity == null || activity.isFinishing() || adUnitId == null || adUnitId.trim().isEmpty()) {
            safeRun(onFail);
            return;
        }
        initUnity(activity.getApplicationContext());
        if (!unityInitialized) {
            if (!unityInitFailed) {
                activity.getWindow().getDecorView().postDelayed(() -> {
                    if (!activity.isFinishing()) {
                        if (unityInitialized) showUnityFullScreen(activity, adUnitId, onFail, afterAd);
                        else safeRun(onFail);
                    } else {
                        safeRun(afterAd);
                    }
                }, 3500L);
            } else {
                safeRun(onFail);
            }
            return;
        }

        // Set before loading, so requests made while the ad loads are refused by canShow.
        showingFullScreenAd = true;
        // Ensures only the first of the load/show callbacks continues the flow.
        final boolean[] done = {false};
        try {
            UnityAds.load(adUnitId, new UnityAdsLoadOptions(), new IUnityAdsLoadListener() {
                @Override
                public void onUnityAdsAdLoaded(String placementId) {
                    try {
                        UnityAds.show(activity, adUnitId, new UnityAdsShowOptions(), new IUnityAdsShowListener() {
                            @Override
                            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                                if (done[0]) return;
                                done[0] = true;
                                // The flag is cleared before onFail runs so the Start.io fallback
                                // passes canShow instead of being refused as an overlapping ad.
                                showingFullScreenAd = false;
                                Log.e(TAG, "Unity show failed: " + error + " " + message);
                                safeRun(onFail);
                            }

                            @Override
                            public void onUnityAdsShowStart(String placementId) {
                                Log.d(TAG, "Unity ad started: " + placementId);
                            }

                            @Override
                            public void onUnityAdsShowClick(String placementId) {}

                            @Override
                            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                                if (done[0]) return;
                                done[0] = true;
                                showingFullScreenAd = false;
                                Log.d(TAG, "Unity ad complete: " + placementId + " state=" + state);
                                safeRun(afterAd);
                            }
                        });
                    } catch (Throwable t) {
                        if (done[0]) return;
                        done[0] = true;
                        showingFullScreenAd = false;
                        Log.e(TAG, "Unity show crashed", t);
                        safeRun(onFail);
                    }
                }

                @Override
                public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                    if (done[0]) return;
                    done[0] = true;
                    showingFullScreenAd = false;
                    Log.e(TAG, "Unity load failed: " + error + " " + message);
                    safeRun(onFail);
                }
            });
        } catch (Throwable t) {
            if (!done[0]) {
                done[0] = true;
                showingFullScreenAd = false;
                Log.e(TAG, "Unity load crashed", t);
                safeRun(onFail);
            }
        }
    }

    /**
     * Shows the cached ad if there is one, otherwise loads one and shows it on receipt. A no-fill,
     * a thrown error, or a Start.io SDK that is not ready yet all continue straight to afterAd.
     */
    private static void showStartIoInterstitial(Activity activity, @Nullable Runnable afterAd) {
        if (!canShowStartFallback(activity) || !INTERSTITIAL_ENABLED) {
            safeRun(afterAd);
            return;
        }
        if (startInterstitialReady && startInterstitialAd != null) {
            showLoadedStartInterstitial(activity, afterAd);
            return;
        }
        try {
            StartAppAd ad = new StartAppAd(activity);
            startInterstitialLoading = true;
            ad.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad loadedAd) {
                    startInterstitialAd = ad;
                    startInterstitialReady = true;
                    startInterstitialLoading = false;
                    showLoadedStartInterstitial(activity, afterAd);
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    startInterstitialReady = false;
                    startInterstitialLoading = false;
                    Log.e(TAG, "Start.io fallback interstitial no-fill");
                    safeRun(afterAd);
                }
            });
        } catch (Throwable t) {
            startInterstitialReady = false;
            startInterstitialLoading = false;
            Log.e(TAG, "Start.io fallback interstitial crashed", t);
            safeRun(afterAd);
        }
    }

    /**
     * The cached ad is taken and cleared before showing so it is shown only once;
     * ResumeAfterAdListener then runs afterAd and preloads the next ad.
     */
    private static void showLoadedStartInterstitial(Activity activity, @Nullable Runnable afterAd) {
        if (!canShowStartFallback(activity) || startInterstitialAd == null || !startInterstitialReady) {
            safeRun(afterAd);
            return;
        }
        StartAppAd ad = startInterstitialAd;
        startInterstitialAd = null;
        startInterstitialReady = false;
        showingFullScreenAd = true;
        try {
            ad.showAd(new ResumeAfterAdListener(activity, afterAd));
        } catch (Throwable t) {
            showingFullScreenAd = false;
            Log.e(TAG, "Start.io fallback interstitial show failed", t);
            // After a show failure a new ad is requested so the next call has a chance to show
            // one.
            preloadStartInterstitial(activity);
            safeRun(afterAd);
        }
    }

    /**
     * Refuses while another full-screen ad is active, or when the activity is gone or finishing.
     */
    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing() && !showingFullScreenAd && ADS_ENABLED;
    }

    /**
     * Has a side effect: it starts Start.io init. It returns false until the init callback sets
     * startSdkReady.
     */
    private static boolean canShowStartFallback(Activity activity) {
        if (!canShow(activity) || !START_IO_FALLBACK_ENABLED) return false;
        initStartIo(activity.getApplicationContext());
        return startSdkReady;
    }

    /**
     * Lets screens check whether a full-screen ad is in progress, for example to hold back their
     * own work.
     */
    public static boolean isShowingFullScreenAd() {
        return showingFullScreenAd;
    }

    /**
     * Accepts null and swallows any exception the continuation throws, so a failing caller
     * callback cannot break the ad chain that runs it.
     */
    private static void safeRun(@Nullable Runnable runnable) {
        try {
            if (runnable != null) runnable.run();
        } catch (Throwable ignored) {}
    }

    /**
     * Unwraps ContextWrapper layers until it finds an Activity. An application context ends the
     * loop with null, because it is not an Activity and its base is not a wrapper.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Display listener for Start.io interstitials; being hidden and failing to display both end
     * the ad the same way.
     */
    private static final class ResumeAfterAdListener implements AdDisplayListener {
        private final Activity activity;
        private final Runnable afterAd;

        ResumeAfterAdListener(Activity activity, @Nullable Runnable afterAd) {
            this.activity = activity;
            this.afterAd = afterAd;
        }

        @Override public void adDisplayed(Ad ad) {}
        @Override public void adHidden(Ad ad) { finish(); }
        @Override public void adClicked(Ad ad) {}
        @Override public void adNotDisplayed(Ad ad) { finish(); }

        /**
         * Clears the flag before running the continuation so the caller may request another ad,
         * then preloads the next interstitial.
         */
        private void finish() {
            showingFullScreenAd = false;
            safeRun(afterAd);
            if (activity != null) preloadStartInterstitial(activity);
        }
    }
}
