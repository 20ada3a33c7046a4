/*
 * Turns the remote configuration JSON text into a plain object tree with one nested holder per
 * top-level section: site, maintenance, app, ads, direct_link and content. fromJson starts from a
 * RemoteConfig whose fields already carry built-in defaults. It overwrites a section only when
 * that section is present as a JSON object, so a missing or wrongly typed section keeps all its
 * defaults. Inside a present section each key is read with an opt call whose fallback repeats the
 * field's initializer value. The list helpers trim array entries and drop unusable ones before
 * callers see them.
 */
package com.calvatia.vidmate.remote;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RemoteConfig {

    /**
     * Branding values that apply whenever the "site" object is absent; fromJson repeats the same
     * literals as fallbacks, so a changed default must be changed in both places.
     */
    public static class Site {
        public String name = "VideoTube Lite";
        public String appName = "VideoTube Lite";
        public String url = "";
        public String tagline = "";
        public String description = "";
        public String primaryColor = "#ef233c";
        public String secondaryColor = "#111827";
        public String accentColor = "#ffb703";
        public String logoUrl = "";
        public String appIconUrl = "";
    }

    public static class Maintenance {
        public boolean enabled = false;
        public String message = "";
    }

    /**
     * Update metadata compared with the installed version code; without an "app" section
     * latestVersionCode stays 0 and minSupportedVersionCode stays 1.
     */
    public static class AppUpdate {
        public int latestVersionCode = 0;
        public String latestVersionName = "";
        public int minSupportedVersionCode = 1;
        public String updateType = "none";
        public boolean forceUpdate = false;
        public String apkUrl = "";
        public String apkSha256 = "";
        public long fileSize = 0L;
        public String changelog = "";
    }

    /**
     * Copied field by field into ManageAds.applyRemoteConfig by RemoteConfigManager.apply;
     * videoPlayAdEvery takes priority over DirectLink.everyVideoPlay only while it is above zero.
     */
    public static class Ads {
        public boolean enabled = true;
        public boolean unityEnabled = true;
        public String unityAndroidGameId = "";
        public String unityBannerAdUnitId = "Banner_Android";
        public String unityInterstitialAdUnitId = "Interstitial_Android";
        public String unityRewardedAdUnitId = "Rewarded_Android";
        public String startIoAppId = "YOUR_STARTIO_APP_ID";
        public boolean startIoFallbackEnabled = true;
        public boolean testAds = false;
        public boolean nativeEnabled = true;
        public int nativeEvery = 10;
        public boolean nativeTopEnabled = true;
        public boolean bannerEnabled = true;
        public boolean interstitialEnabled = true;
        public boolean rewardedEnabled = true;
        public int shortsInterstitialEvery = 10;
        public int downloadedBannerEvery = 4;
        public String videoPlayAdMode = "none";
        public int videoPlayAdEvery = 20;
        public boolean customNativeEnabled = false;
        public boolean customNativeFirst = true;
        public String customNativeType = "site";
        public String customNativeTitle = "";
        public String customNativeDescription = "";
        public String customNativeIconUrl = "";
        public String customNativeImageUrl = "";
        public String customNativeButtonText = "Visit";
        public String customNativeUrl = "";
    }

    /**
     * When enabled and the ads video mode is blank or the none gate, RemoteConfigManager.apply
     * switches that mode to the redirect gate.
     */
    public static class DirectLink {
        public boolean enabled = false;
        public String url = "";
        public int everyVideoPlay = 20;
    }

    /**
     * Lists start empty rather than null, and fromJson only replaces them with lists built by the
     * read helpers, so callers can iterate without null checks.
     */
    public static class Content {
        public List<String> trendingQueries = new ArrayList<>();
        public List<String> adminChannels = new ArrayList<>();
        public List<String> homeVideoUrls = new ArrayList<>();
        public List<BrowserQuickLink> browserQuickLinks = new ArrayList<>();
        public List<BrowserBlogItem> browserBlogItems = new ArrayList<>();
    }

    public static class BrowserQuickLink {
        public String name = "";
        public String url = "";
        public String icon = "";
        public boolean requireConfirm = false;
    }

    public static class BrowserBlogItem {
        public String title = "";
        public String url = "";
        public String thumbnail = "";
    }

    /**
     * Copied from the root "success" flag, false when missing; fromJson does not check it, so
     * every section is still filled when it is false.
     */
    public boolean success;
    public Site site = new Site();
    public Maintenance maintenance = new Maintenance();
    public AppUpdate app = new AppUpdate();
    public Ads ads = new Ads();
    public DirectLink directLink = new DirectLink();
    public Content content = new Content();

    /**
     * Throws the JSON library's exception for text that is not a JSON object; a null argument is
     * parsed as "{}", giving every default with success false.
     */
    public static RemoteConfig fromJson(String raw) throws Exception {
        JSONObject root = new JSONObject(raw == null ? "{}" : raw);
        RemoteConfig c = new RemoteConfig();
        c.success = root.optBoolean("success", false);

        JSONObject site = root.optJSONObject("site");
        if (site != null) {
            c.site.name = site.optString("name", "VideoTube Lite");
            // Falls back to the name assigned just above, so this line must stay after it; e.g.
            // {"name":"X"} yields appName "X".
            c.site.appName = site.optString("app_name", c.site.name);
            c.site.url = site.optString("url", "");
            c.site.tagline = site.optString("tagline", "");
            c.site.description = site.optString("description", "");
            c.site.primaryColor = site.optString("primary_color", "#ef233c");
            c.site.secondaryColor = site.optString("secondary_color", "#111827");
            c.site.accentColor = site.optString("accent_color", "#ffb703");
            c.site.logoUrl = site.optString("logo_url", "");
            c.site.appIconUrl = site.optString("app_icon_url", "");
        }

        JSONObject content = root.optJSONObject("content");
        // When "content" exists but an array key is missing or not an array, the helper receives
        // null and returns an empty list, matching the default.
        if (content != null) {
            c.content.trendingQueries = readStringArray(content.optJSONArray("trending_queries"));
            c.content.adminChannels = readStringArray(content.optJSONArray("admin_channels"));
            c.content.homeVideoUrls = readStringArray(content.optJSONArray("home_video_urls"));
            c.content.browserQuickLinks = readQuickLinks(content.optJSONArray("browser_quick_links"));
            c.content.browserBlogItems = readBlogItems(content.optJSONArray("browser_blog_items"));
        }

        JSONObject maintenance = root.optJSONObject("maintenance");
        if (maintenance != null) {
            c.maintenance.enabled = maintenance.optBoolean("enabled", false);
            c.maintenance.message = maintenance.optString("message", "");
        }

        JSONObject app = root.optJSONObject("app");
        if (app != null) {
            c.app.latestVersionCode = app.optInt("latest_version_code", 0);
            c.app.latestVersionName = app.optString("latest_version_name", "");
            c.app.minSupportedVersionCode = app.optInt("min_supported_version_code", 1);
            c.app.updateType = app.optString("update_type", "none");
            c.app.forceUpdate = app.optBoolean("force_update", false);
            c.app.apkUrl = app.optString("apk_url", "");
            c.app.apkSha256 = app.optString("apk_sha256", "");
            c.app.fileSize = app.optLong("file_size", 0L);
            c.app.changelog = app.optString("changelog", "");
        }

        JSONObject ads = root.optJSONObject("ads");
        if (ads != null) {
            // Fallbacks mirror the Ads initializers; e.g. an "ads" object holding only
            // {"native_every":5} keeps every ad switch on and changes only the native interval to
            // 5.
            c.ads.enabled = ads.optBoolean("enabled", true);
            c.ads.unityEnabled = ads.optBoolean("unity_enabled", true);
            c.ads.unityAndroidGameId = ads.optString("unity_android_game_id", "");
            c.ads.unityBannerAdUnitId = ads.optString("unity_banner_ad_unit_id", "Banner_Android");
            c.ads.unityInterstitialAdUnitId = ads.optString("unity_interstitial_ad_unit_id", "Interstitial_Android");
            c.ads.unityRewardedAdUnitId = ads.optString("unity_rewarded_ad_unit_id", "Rewarded_Android");
            c.ads.startIoAppId = ads.optString("startio_app_id", "YOUR_STARTIO_APP_ID");
            c.ads.startIoFallbackEnabled = ads.optBoolean("startio_fallback_enabled", true);
            c.ads.testAds = ads.optBoolean("test_ads", false);
            c.ads.nativeEnabled = ads.optBoolean("native_enabled", true);
            c.ads.nativeEvery = ads.optInt("native_every", 10);
            c.ads.nativeTopEnabled = ads.optBoolean("native_top_enabled", true);
            c.ads.bannerEnabled = ads.optBoolean("banner_enabled", true);
            c.ads.interstitialEnabled = ads.optBoolean("interstitial_enabled", true);
            c.ads.rewardedEnabled = ads.optBoolean("rewarded_enabled", true);
            c.ads.shortsInterstitialEvery = ads.optInt("shorts_interstitial_every", 10);
            c.ads.downloadedBannerEvery = ads.optInt("downloaded_banner_every", 4);
            c.ads.videoPlayAdMode = ads.optString("video_play_ad_mode", "none");
            c.ads.videoPlayAdEvery = ads.optInt("video_play_ad_every", 20);
            c.ads.customNativeEnabled = ads.optBoolean("custom_native_enabled", false);
            c.ads.customNativeFirst = ads.optBoolean("custom_native_first", true);
            c.ads.customNativeType = ads.optString("custom_native_type", "site");
            c.ads.customNativeTitle = ads.optString("custom_native_title", "");
            c.ads.customNativeDescription = ads.optString("custom_native_description", "");
            c.ads.customNativeIconUrl = ads.optString("custom_native_icon_url", "");
            c.ads.customNativeImageUrl = ads.optString("custom_native_image_url", "");
            c.ads.customNativeButtonText = ads.optString("custom_native_button_text", "Visit");
            c.ads.customNativeUrl = ads.optString("custom_native_url", "");
        }

        JSONObject directLink = root.optJSONObject("direct_link");
        if (directLink != null) {
            c.directLink.enabled = directLink.optBoolean("enabled", false);
            c.directLink.url = directLink.optString("url", "");
            c.directLink.everyVideoPlay = directLink.optInt("every_video_play", 20);
        }

        return c;
    }

    /**
     * Trims each entry, drops empty ones and later duplicates, and keeps first-seen order; e.g. ["
     * a","a","","b "] becomes ["a","b"]. A null array yields an empty list.
     */
    private static List<String> readStringArray(JSONArray arr) {
        List<String> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            String v = arr.optString(i, "").trim();
            if (!v.isEmpty() && !out.contains(v)) out.add(v);
        }
        return out;
    }

    /**
     * Skips non-object entries and those whose trimmed name or url is empty; icon may stay empty,
     * require_confirm defaults to false, and duplicates are kept.
     */
    private static List<BrowserQuickLink> readQuickLinks(JSONArray arr) {
        List<BrowserQuickLink> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            String name = o.optString("name", "").trim();
            String url = o.optString("url", "").trim();
            String icon = o.optString("icon", "").trim();
            if (name.isEmpty() || url.isEmpty()) continue;
            BrowserQuickLink link = new BrowserQuickLink();
            link.name = name;
            link.url = url;
            link.icon = icon;
            link.requireConfirm = o.optBoolean("require_confirm", false);
            out.add(link);
        }
        return out;
    }

    /**
     * Same filtering as quick links: an entry needs a nonblank title and url after trimming, while
     * the thumbnail may be empty.
     */
    private static List<BrowserBlogItem> readBlogItems(JSONArray arr) {
        List<BrowserBlogItem> out = new ArrayList<>();
        if (arr == null) return out;
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) continue;
            String title = o.optString("title", "").trim();
            String url = o.optString("url", "").trim();
            String thumb = o.optString("thumbnail", "").trim();
            if (title.isEmpty() || url.isEmpty()) continue;
            BrowserBlogItem item = new BrowserBlogItem();
            item.title = title;
            item.url = url;
            item.thumbnail = thumb;
            out.add(item);
        }
        return out;
    }
}
