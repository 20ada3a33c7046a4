/*
 * Exercises BrowserActivity through its views. The home search box and the URL bar each load an
 * address into the WebView, which is read back with Robolectric's shadow. The home panel is built
 * from the cached remote config's quick links and blog items. The second test opens a link through
 * the hidden-sites list and checks that nothing loads until its confirmation dialog is accepted.
 */
package com.calvatia.vidmate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.calvatia.vidmate.Host;
import com.calvatia.vidmate.R;
import com.calvatia.vidmate.SiteServer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * BrowserActivity: a typed address loads in the WebView, with a scheme added where it is missing;
 * the home panel lists the configured quick links, and one that requires confirmation asks first.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    @ClassRule
    public static SiteServer site = new SiteServer();

    @Test
    public void aTypedAddressLoadsInTheWebView() {
        // No config is cached in this test; only the address boxes are used.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        EditText home = browser.findViewById(R.id.homeSearchBox);
        // The boxes open addresses and search nothing; their hints say so.
        assertEquals("Type a web address", home.getHint().toString());

        home.setText("example.org/page");
        home.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("https://example.org/page", shadowOf(web).getLastLoadedUrl());
        // Loading a page hides the home panel; the back button later brings it back.
        assertEquals(View.GONE, browser.findViewById(R.id.browserHome).getVisibility());

        EditText url = browser.findViewById(R.id.urlBox);
        assertEquals("Web address", url.getHint().toString());
        url.setText(site.baseUrl + "/pages/clip.html");
        // A full address is loaded as typed, and a loaded page shows the download button's
        // container.
        browser.findViewById(R.id.goButton).performClick();
        assertEquals(site.baseUrl + "/pages/clip.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, browser.findViewById(R.id.downloadFabContainer).getVisibility());

        browser.findViewById(R.id.backButton).performClick();
        assertEquals(View.VISIBLE, browser.findViewById(R.id.browserHome).getVisibility());
    }

    @Test
    public void aQuickLinkThatRequiresConfirmationAsksFirst() throws Exception {
        // The config must be cached before the activity is built, since the panel is filled while
        // it is set up.
        Host.cacheConfig(RuntimeEnvironment.getApplication(), site.read("api/app-config.json"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        LinearLayout row = browser.findViewById(R.id.quickSitesRow);
        // The row shows two quick links, and the blog list two items, from the site config.
        assertEquals(2, row.getChildCount());
        assertEquals("Clip page", ((TextView) row.getChildAt(0)).getText().toString());
        assertEquals(2, ((LinearLayout) browser.findViewById(R.id.browserBlogList)).getChildCount());

        browser.findViewById(R.id.hiddenSitesButton).performClick();
        AlertDialog list = (AlertDialog) Host.shownDialog();
        list.getListView().performItemClick(null, 0, 0);
        // The wait is for the confirm dialog to replace the list dialog; its message names the
        // page to be opened.
        Host.idleUntil(() -> Host.dialogText(android.R.id.message).startsWith("Open "), 2000);
        assertTrue(Host.dialogText(android.R.id.message).contains("/pages/clip2.html"));
        // Until the user confirms, the WebView has loaded nothing.
        assertEquals(null, shadowOf(web).getLastLoadedUrl());

        ((AlertDialog) Host.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted work from the click, after which clip2.html is the loaded page.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(site.baseUrl + "/pages/clip2.html", shadowOf(web).getLastLoadedUrl());
    }
}
