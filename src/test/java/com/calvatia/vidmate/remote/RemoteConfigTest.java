/*
 * Checks how RemoteConfig.fromJson parses, both the site's own config file and inline JSON with
 * faulty entries, and how RemoteConfigManager.apply copies values into ManageAds's static fields.
 * The fields are static, so each assertion reads whatever the latest apply in that test wrote. In
 * the last test the config object is changed in place and applied again, so the mode mapping and
 * clamping can be checked one change at a time.
 */
package com.calvatia.vidmate.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvatia.vidmate.ads.ManageAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The remote config's path into the app: RemoteConfig.fromJson, then RemoteConfigManager.apply
 * into ManageAds, and the rules of both.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    /**
     * Paths.get resolves against the working directory, so the tests must run from the folder that
     * holds stubs/site.
     */
    private static String siteConfig() throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/site/api/app-config.json")), StandardCharsets.UTF_8);
    }

    @Test
    public void theSiteConfigReachesManageAds() throws Exception {
        RemoteConfig config = RemoteConfig.fromJson(siteConfig());
        RemoteConfigManager.apply(RuntimeEnvironment.getApplication(), config);

        // These values are the ones written in stubs/site/api/app-config.json, read back from
        // ManageAds after apply.
        assertEquals("1234567", ManageAds.UNITY_ANDROID_GAME_ID);
        assertEquals("200000000", ManageAds.START_IO_APP_ID);
        assertEquals(4, ManageAds.SHORT_INTERSTITIAL_EVERY);
        assertEquals(3, ManageAds.DOWNLOADED_BANNER_EVERY);
        assertEquals(6, ManageAds.HOME_NATIVE_EVERY);
        // The file's video-play mode maps to the VIDEO_GATE_INTERSTITIAL constant, which is
        // compared rather than a raw value.
        assertEquals(ManageAds.VIDEO_GATE_INTERSTITIAL, ManageAds.VIDEO_PLAY_GATE_MODE);
        assertEquals(3, ManageAds.VIDEO_PLAY_GATE_EVERY);
        assertTrue(ManageAds.CUSTOM_NATIVE_ENABLED);
        assertEquals("Read", ManageAds.CUSTOM_NATIVE_BUTTON_TEXT);
        // Content lists are read from the parsed config itself; the third browser quick link in
        // the file is the one marked require_confirm.
        assertEquals("https://www.youtube.com/watch?v=grk001", config.content.homeVideoUrls.get(0));
        assertTrue(config.content.browserQuickLinks.get(2).requireConfirm);
    }

    @Test
    public void fromJsonCleansListsAndKeepsDefaults() throws Exception {
        // Inline JSON with faults: a name-only site section, queries with a padded duplicate and a
        // blank, links with a blank url and a bare number, and a blog item with no title.
        RemoteConfig config = RemoteConfig.fromJson("{\"site\": {\"name\": \"Tube\"}, \"content\": {"
                + "\"trending_queries\": [\" cricket\", \"cricket\", \"\", \"music\"],"
                + "\"browser_quick_links\": [{\"name\": \"A\", \"url\": \" \"}, 5, {\"name\": \" B \", \"url\": \"http://b\"}],"
                + "\"browser_blog_items\": [{\"title\": \"\", \"url\": \"http://x\"}]}}");
        // The JSON has no success key, so success stays false.
        assertFalse(config.success);
        assertEquals("Tube", config.site.appName);
        // " cricket" is trimmed, and the result then matches "cricket" and is dropped as a
        // duplicate; "" is dropped; the first-seen order is kept.
        assertEquals(java.util.List.of("cricket", "music"), config.content.trendingQueries);
        // Of three link entries, the blank-url one and the number 5 are dropped, and " B " keeps
        // its trimmed name.
        assertEquals(1, config.content.browserQuickLinks.size());
        assertEquals("B", config.content.browserQuickLinks.get(0).name);
        assertTrue(config.content.browserBlogItems.isEmpty());
        assertTrue(config.content.homeVideoUrls.isEmpty());
        // Sections missing from the JSON keep their defaults, such as a direct-link count of 20;
        // null input also yields a config of defaults rather than an exception.
        assertEquals(20, config.directLink.everyVideoPlay);
        assertEquals(0, RemoteConfig.fromJson(null).app.latestVersionCode);
        // Text that parses but is not an object throws JSONException; if it returned, the
        // AssertionError fails the test.
        try {
            RemoteConfig.fromJson("[]");
            throw new AssertionError("a JSON array is not a config");
        } catch (org.json.JSONException expected) {
            // Text that is not a JSON object throws.
        }
    }

    @Test
    public void applyMapsTheGateModeAndClampsTheCounts() throws Exception {
        RemoteConfig config = RemoteConfig.fromJson(siteConfig());
        // "none" with the direct link on becomes a redirect every direct_link.every_video_play.
        config.ads.videoPlayAdMode = "none";
        // A count of 0 is not used: the redirect mode takes its count from
        // directLink.everyVideoPlay, giving 5.
        config.ads.videoPlayAdEvery = 0;
        config.directLink.enabled = true;
        config.directLink.url = "https://offer.example/go";
        config.directLink.everyVideoPlay = 5;
        // A native count of 0 is clamped up to 1.
        config.ads.nativeEvery = 0;
        // A blank Unity id does not replace the id: ManageAds keeps "1234567", the value the site
        // file carries.
        config.ads.unityAndroidGameId = " ";
        RemoteConfigManager.apply(RuntimeEnvironment.getApplication(), config);
        assertEquals(ManageAds.VIDEO_GATE_REDIRECT, ManageAds.VIDEO_PLAY_GATE_MODE);
        assertTrue(ManageAds.DIRECT_LINK_ENABLED);
        assertEquals(5, ManageAds.VIDEO_PLAY_GATE_EVERY);
        assertEquals(1, ManageAds.HOME_NATIVE_EVERY);
        assertEquals("1234567", ManageAds.UNITY_ANDROID_GAME_ID);

        // A redirect without a URL, and an unknown mode, fall back to none.
        config.directLink.url = "";
        // With an empty url the redirect cannot happen, so the mode falls back to none and the
        // direct link is switched off.
        RemoteConfigManager.apply(RuntimeEnvironment.getApplication(), config);
        assertEquals(ManageAds.VIDEO_GATE_NONE, ManageAds.VIDEO_PLAY_GATE_MODE);
        assertFalse(ManageAds.DIRECT_LINK_ENABLED);
        config.ads.videoPlayAdMode = " Popup ";
        config.directLink.enabled = false;
        RemoteConfigManager.apply(RuntimeEnvironment.getApplication(), config);
        assertEquals(ManageAds.VIDEO_GATE_NONE, ManageAds.VIDEO_PLAY_GATE_MODE);
        // " Popup " is unknown and gives none, while " Interstitial " maps, so modes are trimmed
        // and matched without regard to case.
        config.ads.videoPlayAdMode = " Interstitial ";
        RemoteConfigManager.apply(RuntimeEnvironment.getApplication(), config);
        assertEquals(ManageAds.VIDEO_GATE_INTERSTITIAL, ManageAds.VIDEO_PLAY_GATE_MODE);
    }
}
