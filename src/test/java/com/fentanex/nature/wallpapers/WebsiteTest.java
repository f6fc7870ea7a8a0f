package com.fentanex.nature.wallpapers;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebsiteTest {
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
            shadowOf(page).pushEntryToHistory(url);
        }
        return handled;
    }

    private Intent started() {
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void loadsTheShippedPageOrTheNavigationPageAndKeepsHistoryOnRotation() throws Exception {
        assertEquals(PAGES + "index.html", shadowOf(page).getLastLoadedUrl());
        app.getAssets().open("Website646655/index.html").close();
        assertFalse(tap(PAGES + "more.html"));
        web = controller.recreate().get();
        assertEquals(PAGES + "more.html", shadowOf(web.webView).getLastLoadedUrl());

        open(new Intent(app, Website646655.class).putExtra("com.fentanex.nature.wallpapers.NAVIGATION_PAGE", "/x.html"));
        assertEquals(PAGES + "x.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void linksGoToTheAppsThatTakeThemAndAboutBlankReplaysTheLast() {
        assertTrue(tap("tel:+1 (555) 010-0100#call"));
        Intent dial = started();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+15550100100", dial.getDataString());
        assertTrue(tap("sms:555?body=Hi%20there#x"));
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("sms:555", sms.getDataString());
        assertEquals("Hi there", sms.getStringExtra("sms_body"));
        // The fragment means nothing to a mail, map or store app; YouTube keeps it.
        String[][] views = {{"mailto:info@example.com#top", "mailto:info@example.com"}, {"geo:0,0?q=lake", "geo:0,0?q=lake"},
                {"market://details?id=x#r", "market://details?id=x"}, {"vnd.youtube:abc#t=1", "vnd.youtube:abc#t=1"}};
        for (String[] link : views) {
            assertTrue(tap(link[0]));
            Intent view = started();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(link[1], view.getDataString());
        }
        assertTrue(tap("andromo:Gallery52997"));
        assertEquals(Gallery52997.class.getName(), started().getComponent().getClassName());
        assertTrue(tap("about:blank"));
        assertEquals(Gallery52997.class.getName(), started().getComponent().getClassName());

        assertFalse(tap("https://example.com/"));
        page.loadUrl("https://example.com/other");
        assertTrue(tap("about:blank"));
        assertEquals("https://example.com/", shadowOf(page).getLastLoadedUrl());
        assertNull(started());
    }

    @Test
    public void eachLinkSaysWhenNoAppTakesIt() {
        shadowOf(app).checkActivities(true);
        String[][] links = {{"tel:1", "No dialer available"}, {"sms:1", "No app found to open this link"},
                {"mailto:a@example.com", "No email app is set up"}, {"geo:0,0", "No app found to show this location"},
                {"market://details?id=x", "No app store found to open this link"}, {"vnd.youtube:x", "No app found to open this link"},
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
        download.onDownloadStart(url, "agent", "", "application/pdf", 10);
        Intent viewer = started();
        assertEquals(url, viewer.getDataString());
        assertEquals("application/pdf", viewer.getType());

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
        web.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        Menu menu = shadowOf(web).getOptionsMenu();
        assertTrue(menu.performIdentifierAction(R.id.refresh, 0));
        assertEquals(1, shadowOf(page).getReloadInvocations());
        client.onPageStarted(page, PAGES + "index.html", null);
        assertTrue(menu.findItem(R.id.refresh).isActionViewExpanded());
        client.onPageFinished(page, PAGES + "index.html");
        assertFalse(menu.findItem(R.id.refresh).isActionViewExpanded());
    }

    @Test
    public void locationIsRefusedWhileOffAndAnAnswerReachesThePendingPageOnce() throws Exception {
        WebChromeClient chrome = shadowOf(page).getWebChromeClient();
        List<Boolean> answers = new ArrayList<>();
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> answers.add(allow);
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
        assertEquals(Arrays.asList(false), answers);

        Field geolocation = Website646655.class.getDeclaredField("geolocationEnabled");
        geolocation.setAccessible(true);
        geolocation.set(web, true);
        chrome.onGeolocationPermissionsShowPrompt("https://example.com", callback);
        assertEquals(1, shadowOf(web).getLastRequestedPermission().requestCode);
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        web.onRequestPermissionsResult(1, location, granted);
        web.onRequestPermissionsResult(1, location, granted);
        assertEquals(Arrays.asList(false, true), answers);

        long[] quota = new long[1];
        chrome.onExceededDatabaseQuota(PAGES, "db", 0, 1000000, 0, newQuota -> quota[0] = newQuota);
        assertEquals(2000000, quota[0]);
    }
}
