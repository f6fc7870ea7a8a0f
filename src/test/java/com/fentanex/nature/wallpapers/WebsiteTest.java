/*
 * Checks the in-app web page activity through Robolectric's WebView shadow. Each test starts with
 * the activity opened from the launcher. tap imitates a real link tap: the WebViewClient decides
 * first, and only a link it declines is loaded in place and added to the shadow's history. The
 * tests cover the start page and the navigation-page extra, history across recreation, links
 * turned into intents with their fallback toasts, downloads, the back key, the refresh indicator,
 * the geolocation prompt and the database quota.
 */
package com.fentanex.nature.wallpapers;

import android.app.*;
import android.content.*;
import android.view.*;
import android.webkit.*;

import org.junit.*;
import org.junit.runner.*;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.shadows.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
    /**
     * These are the asset URLs the activity's own pages load from.
     */
    private static final String PAGES = "file:///android_asset/Website646655/";
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<Website646655> controller;
    private Website646655 web;
    private WebView page;
    private WebViewClient client;

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(Website646655.class, intent).setup();
        web = controller.get();
        page = web.webView;
        // The client is the one the activity installed on its WebView, read back from the shadow.
        client = shadowOf(page).getWebViewClient();
    }

    @Before
    public void openFromLauncher() {
        open(LauncherTest.tapInLauncher(1));
    }

    /** A tapped link: the client decides, and the page loads it in place when the client lets it. */
    private boolean tap(String url) {
        boolean handled = client.shouldOverrideUrlLoading(page, url);
        if (!handled) {
            page.loadUrl(url);
            // The url also goes into the shadow's history, so the history the activity keeps
            // includes it.
            shadowOf(page).pushEntryToHistory(url);
        }
        return handled;
    }

    private Intent started() {
        // This gives null when nothing was started, which the last check of the link test relies
        // on.
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void loadsTheShippedPageOrTheNavigationPageAndKeepsHistoryOnRotation() throws Exception {
        assertEquals(PAGES + "index.html", shadowOf(page).getLastLoadedUrl());
        // Opening the asset proves the start page is shipped. A missing file throws here.
        app.getAssets().open("Website646655/index.html").close();
        // A page among the assets is not taken over by the client, so it loads in place.
        assertFalse(tap(PAGES + "more.html"));
        web = controller.recreate().get();
        // After recreation, the restored history brings back more.html rather than the start page.
        assertEquals(PAGES + "more.html", shadowOf(web.webView).getLastLoadedUrl());

        // The extra's leading slash is joined onto the asset base without doubling: "/x.html"
        // becomes ".../Website646655/x.html".
        open(new Intent(app, Website646655.class).putExtra("com.fentanex.nature.wallpapers.NAVIGATION_PAGE", "/x.html"));
        assertEquals(PAGES + "x.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheAppsThatTakeThemAndAboutBlankReplaysTheLast() {
        // Spaces, brackets and dashes are stripped and the fragment after # is dropped, keeping
        // the digits and +: "+1 (555) 010-0100#call" becomes "tel:+15550100100".
        assertTrue(tap("tel:+1 (555) 010-0100#call"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100100", dial.getDataString());
        // The query and fragment leave the data URI. The body is decoded into the sms_body extra,
        // with "%20" turned into a space.
        assertTrue(tap("sms:555?body=Hi%20there#x"));
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));
        // The fragment means nothing to a mail app; YouTube keeps it.
        String[][] views = {{"mailto:info@example.com#top", "mailto:info@example.com"}, {"vnd.youtube:abc#t=1", "vnd.youtube:abc#t=1"}};
        for (String[] link : views) {
            assertTrue(tap(link[0]));
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        // An andromo: link names an activity of the app by its class name.
        assertTrue(tap("andromo:Gallery52997"));
        assertEquals(Gallery52997.class.getName(), started().getComponent().getClassName());
        assertTrue(tap("about:blank"));
        // about:blank right after a link that opened an app starts that same activity again.
        assertEquals(Gallery52997.class.getName(), started().getComponent().getClassName());

        assertFalse(tap("https://example.com/"));
        // This load bypasses the client, so about:blank must go back to the last url the client
        // let through, not to this one.
        page.loadUrl("https://example.com/other");
        assertTrue(tap("about:blank"));
        assertEquals("https://example.com/", shadowOf(page).getLastLoadedUrl());
        assertNull(started());
    }

    @Test
    public void eachLinkSaysWhenNoAppTakesIt() {
        // From here on, a link that no activity takes throws on start. Each kind of link then
        // shows its own toast, and the link is passed as the assertion message.
        shadowOf(app).checkActivities(true);
        String[][] links = {{"tel:1", "No dialer available"}, {"sms:1", "No app found to open this link"},
                {"andromo:Nothing", "Unable to open andromo:Nothing"}};
        for (String[] link : links) {
            assertTrue(tap(link[0]));
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aDownloadGoesToAnAppForItsTypeElseToTheBrowser() throws Exception {
        String url = "https://example.com/a.pdf";
        DownloadListener download = shadowOf(page).getDownloadListener();
        // The arguments are url, user agent, content disposition, MIME type and length. Every
        // intent resolves at this point, so the typed view intent is started.
        download.onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent viewer = started();
        assertEquals(url, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());

        // Now only a browser taking plain https views resolves. The typed PDF intent fails, and
        // the untyped URL goes to the browser.
        shadowOf(app).checkActivities(true);
        ComponentName browserApp = new ComponentName("browser", "browser.Main");
        IntentFilter webLinks = new IntentFilter(Intent.ACTION_VIEW);
        webLinks.addCategory(Intent.CATEGORY_DEFAULT);
        webLinks.addDataScheme("https");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browserApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browserApp, webLinks);
        download.onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent browser = started();
        assertEquals(url, browser.getDataString());
        assertNull(browser.getType());
    }

    @Test
    public void backWalksTheHistoryAndRefreshShowsLoadingUntilThePageFinishes() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(page).setCanGoBack(true);
        assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        shadowOf(page).setCanGoBack(false);
        // With no history left, back does not call goBack again, so the count stays at 1.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        Menu menu = shadowOf(web).getOptionsMenu();
        assertTrue(menu.performIdentifierAction(R.id.refresh, 0));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        // A started load expands the refresh item's action view, and a finished load collapses it.
        client.onPageStarted(page, PAGES, null);
        assertTrue(menu.findItem(R.id.refresh).isActionViewExpanded());
        client.onPageFinished(page, PAGES);
        assertFalse(menu.findItem(R.id.refresh).isActionViewExpanded());
    }

    @Test
    public void locationIsRefusedAndAPageOverItsQuotaGetsTwiceItsEstimate() {
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        boolean[] allowed = {true};
        // The callback receives origin, allow and retain. allowed starts true, so false shows the
        // prompt was answered with a refusal.
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);

        long[] quota = new long[1];
        // The estimated size of 1,000,000 bytes is doubled to a new quota of 2,000,000.
        chrome.onExceededDatabaseQuota(PAGES, "db", 0, 1000000, 0, newQuota -> quota[0] = newQuota);
        assertEquals(2000000, quota[0]);
    }
}
