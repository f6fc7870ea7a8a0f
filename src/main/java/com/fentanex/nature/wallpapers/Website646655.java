/*
 * Shows web content in a WebView, configured in onCreate with JavaScript, storage, zoom and cookie
 * settings, then loads an asset page named by an intent extra, the saved WebView state, or a
 * default URL from a string resource. LinkWebViewClient decides for each navigation whether the
 * link stays in the WebView or goes to another app through an intent, and its page start and
 * finish callbacks drive the refresh item's loading indicator. PermissionChromeClient answers
 * geolocation prompts, parking the callback and origin in fields when runtime permission must be
 * requested so onRequestPermissionsResult can finish them. onPause and onResume forward the
 * lifecycle to the WebView and stop or start cookie syncing.
 */
package com.fentanex.nature.wallpapers;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website646655 extends AndromoActivity {

    /**
     * Permissions for location access
     */
    private static String[] locationPermissions = new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * The web view for the activity
     */
    WebView webView;
    /**
     * Keeps track of activity's parent state
     */
    private static AndromoActivity.ParentChecker parentChecker = new AndromoActivity.ParentChecker();
    /**
     * Resolved once in onCreate; -1 while unset
     */
    int colorScheme = -1;
    private int savedIndex = -1;
    /**
     * Flag to indicate whether or not links will be handled in the device's browser
     */
    private boolean externalLinks = false;
    /**
     * The refresh menu item
     */
    MenuItem refreshItem;
    /**
     * Whether a page is currently loading
     */
    private boolean pageLoading = false;
    /**
     * Stores geolocation enabled state of webview
     */
    private boolean geolocationEnabled = false;
    /**
     * Stores zoom enabled state of webview
     */
    private boolean zoomEnabled = true;
    /**
     * Temporarily stores the pending geo permission callback
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    /**
     * Temporarily stores the pending geo origin
     */
    private String pendingLocationOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it reflectively; a missing
     * method or one that throws is ignored, and nothing happens while webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method webViewMethod = WebView.class.getMethod(methodName);
                webViewMethod.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Ignored
            } catch (IllegalAccessException e) {
                // Ignored
            } catch (InvocationTargetException e) {
                // Ignored
            }
        }
    }

    /**
     * Expands the refresh item's action view as a loading indicator; before onCreateOptionsMenu
     * has stored refreshItem this does nothing, and onCreateOptionsMenu catches up using
     * pageLoading.
     */
    protected final void startRefreshing() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Website646655_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Website";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // parentChecker is static, so its state is shared by every instance of this activity.
        return parentChecker.isParentReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (colorScheme == -1) {
            colorScheme = ToolbarColorResolver.resolve(this);
        }
        setToolbarTitle(R.string.Website646655_activity_title);
        // Must run before onPause and onResume, which fetch the CookieSyncManager singleton with
        // getInstance.
        CookieSyncManager.createInstance(this);
        webView = findViewById(R.id.webView1);
        webView.setWebChromeClient(new PermissionChromeClient());
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new LinkWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name, giving
        // /data/data/<package>/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Mixed-content mode and third-party cookie acceptance are only set from Lollipop on,
        // where these calls are available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        }
        // zoomEnabled drives built-in zoom, zoom support, overview mode and wide viewport
        // together, while the on-screen zoom buttons stay hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);
        // Downloads are not handled by the WebView: the URL and MIME type go to an ACTION_VIEW
        // intent, and if no activity accepts it the URL is opened through
        // DeviceCapabilities.openInBrowser instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    DeviceCapabilities.openInBrowser(webView.getContext(), url);
                }
            }
        });
        String url = "";
        Intent intent = getIntent();
        if (intent != null) {
            String bundleUrl = intent.getStringExtra("com.fentanex.nature.wallpapers.NAVIGATION_PAGE");
            if (bundleUrl != null) {
                url = bundleUrl;
            }
        }
        // Without an extra, a recreated activity restores its saved WebView history while a fresh
        // start loads the URL from the Website646655_webview_content string; with an extra, saved
        // state is not restored and the asset page loads again.
        if ((url == null) || url.equals("")) {
            if (savedInstanceState != null) {
                webView.restoreState(savedInstanceState);
            } else {
                url = getString(R.string.Website646655_webview_content);
                webView.loadUrl(url);
            }
        } else {
            webView.loadUrl("file:///android_asset/Website646655" + url);
        }
        // Loads the content banner into contentAdLayout; onDelayedAdLoad repeats the same call
        // after the superclass hook.
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        refreshItem = menu.findItem(R.id.refresh);
        // A page may start loading before the menu exists, so the loading indicator is shown here
        // from pageLoading.
        if (pageLoading) {
            startRefreshing();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadBanner(this, findViewById(R.id.contentAdLayout), AdConfig.Slot.CONTENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key steps back through WebView history first and only reaches the default
        // handling when there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Refresh is consumed even when webView is null; the action view shown during the reload
        // is collapsed again by onPageFinished.
        if (id == R.id.refresh) {
            if (webView != null) {
                webView.reload();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing runs only between onResume and onPause; onPageFinished also forces a sync
        // after each page.
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 matches the requestPermissions calls in PermissionChromeClient; any other
        // code, or a result arriving with no stored callback and origin, goes to the superclass.
        if (requestCode != 1 || pendingLocationCallback == null || pendingLocationOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            // Location is granted only when every result is granted: [GRANTED, DENIED] gives
            // false, and an empty array also gives false.
            boolean granted = false;
            if (grantResults.length > 0) {
                for (int grantResult : grantResults) {
                    if (grantResult == PackageManager.PERMISSION_GRANTED) {
                        granted = true;
                    } else {
                        granted = false;
                        break;
                    }
                }
            }
            // The WebView gets the answer without retaining it, then both pending fields are
            // cleared so a later result with code 1 falls through to the superclass.
            pendingLocationCallback.invoke(pendingLocationOrigin, granted, false);
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the WebView history into the same bundle that onCreate passes to restoreState
        // when no extra is given.
        webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Custom WebViewClient to handle navigation events
     */
    private final class LinkWebViewClient extends WebViewClient {
        /**
         * The last url handled by this client.
         */
        String lastUrl = "";

        /**
         * Records the URI in lastUrl before trying, so an about:blank navigation can replay it;
         * any exception from starting the activity is swallowed and shows messageResId as a toast
         * unless it is 0, and the result says whether an activity started.
         */
        private boolean openIntent(String action, Uri uri, int messageResId) {
            lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
            }
            if (messageResId != 0) {
                Toast.makeText(getApplicationContext(), messageResId, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Like openIntent, but the intent comes from DeviceCapabilities.createIntent for the
         * scheme and a failure always shows the generic no-app message.
         */
        private boolean openIntentUri(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = DeviceCapabilities.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        /**
         * Returns true when the WebView must not load the URI itself, either because another app
         * was asked to open it or because the load is refused. Checks run in order, so app links
         * win over every scheme test, and sms and smsto are only taken here when externalLinks is
         * off; otherwise they reach the external-browser branch.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String sUri = uri.toString();
            if (UriUtils.isAppLink(uri)) {
                // A failed app link still returns true, so the WebView never falls back to loading
                // it.
                if (!DeviceCapabilities.openAppLink(Website646655.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.describe(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // Phone numbers are normalised by UriUtils.normalizeTel and passed through
                // UriRewriter.rewrite before the dialer intent; this branch applies whether or not
                // externalLinks is set.
                openIntent(Intent.ACTION_DIAL, UriRewriter.rewrite(UriUtils.normalizeTel(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = UriRewriter.rewrite(uri, 5432);
                openIntentUri(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri mailToUri = UriRewriter.rewrite(uri, 5418);
                openIntent(Intent.ACTION_VIEW, mailToUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri geoUri = UriRewriter.rewrite(uri, 5418);
                openIntent(Intent.ACTION_VIEW, geoUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketUri = UriRewriter.rewrite(uri, 5432);
                openIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri youTubeUri = UriRewriter.rewrite(uri, 5383);
                openIntent(Intent.ACTION_VIEW, youTubeUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalLinks) {
                // Open the uri using the external web browser
                Uri externalUri = null;
                String newUri = null;
                try {
                    // Local URIs stay in the WebView even with externalLinks on; everything else
                    // is converted with UriRewriter.toExternalUri and sent to the browser, and a
                    // missing browser only shows a toast while still returning true.
                    if (UriUtils.isLocal(uri)) {
                        lastUrl = sUri;
                        return false;
                    }
                    externalUri = UriRewriter.toExternalUri(uri);
                    newUri = externalUri.toString();

                    try {
                        DeviceCapabilities.openInBrowser(view.getContext(), newUri);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = newUri;
                    return true;
                } catch (Exception ignored) {
                    // Falls through to the failure message below
                }
                // Failed to open the url externally
                boolean isLocal = UriUtils.isLocal(uri);
                // Reached when something in the try throws, other than the
                // ActivityNotFoundException caught around the browser call. The toast names the
                // local URI, the converted URI if conversion succeeded, or else the original, and
                // lastUrl follows the same choice.
                if (isLocal) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.toDisplayText(UriUtils.describe(uri))), Toast.LENGTH_SHORT).show();
                    lastUrl = sUri;
                } else if (externalUri != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.describe(externalUri)), Toast.LENGTH_SHORT).show();
                    lastUrl = newUri;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriUtils.describe(uri)), Toast.LENGTH_SHORT).show();
                    lastUrl = sUri;
                }
                return true;
            } else if ("file:///android_asset/webkit/".equals(sUri)) {
                return false;
            } else if (sUri.equalsIgnoreCase("about:blank")) {
                // Don't allow navigation to about:blank
                // But do load the last URL that "swallowed" us.
                Uri lastUri = Uri.parse(lastUrl);
                // Example: if lastUrl is a mailto URI, an about:blank load reopens the mail client
                // through handleUrl rather than showing a blank page, while an http lastUrl is
                // loaded back into the WebView.
                boolean externalLink = false;
                if (lastUri != null) {
                    final String lastScheme = lastUri.getScheme();
                    externalLink = "andromo".equals(lastScheme) || "tel".equals(lastScheme)
                            || "mailto".equals(lastScheme) || "geo".equals(lastScheme)
                            || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
                            || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                }
                if (externalLink) {
                    // Use recursion to open links in external apps
                    handleUrl(view, lastUri);
                    return true;
                }
                view.loadUrl(lastUrl);
                return true;
            } else {
                // Record the fact that we're not swallowing this intent. We use this data
                // when we reload the about:blank url in order to keep going back.
                lastUrl = sUri;
                // Return false to indicate to the webview that it should open the URL in itself
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // pageLoading is cleared here and set in onPageStarted so onCreateOptionsMenu knows
            // whether to show the indicator; cookies are flushed after each finished page.
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageLoading = true;
            startRefreshing();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The request-based override, used from API 24, and the string override below both funnel
         * into handleUrl.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrl(view, uri);
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is consumed without loading, and lastUrl becomes that value.
            if (url == null || url.equals("")) {
                // Can't process URL
                lastUrl = url;
                return true;
            }
            Uri uri = Uri.parse(url);
            return this.handleUrl(view, uri);
        }
    }

    /**
     * A custom chrome client that manages geo access
     */
    private final class PermissionChromeClient extends WebChromeClient {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                                  long currentQuota, long estimatedSize,
                                                  long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size, so a database estimated at 5 MB gets a 10 MB quota.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(
                final String origin, final GeolocationPermissions.Callback callback) {
            // With both location permissions already held, the origin is granted at once without
            // retaining it. Otherwise the callback and origin are stored, and either a rationale
            // dialog or a direct request with code 1 follows; the final answer comes from
            // onRequestPermissionsResult or from the dialog's negative and cancel handlers. With
            // geolocationEnabled false, as it is initialised, every prompt is denied.
            if (geolocationEnabled) {
                // Check to see if we have access to the location permission yet
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Website646655.this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED &&
                        android.support.v4.content.ContextCompat.checkSelfPermission(Website646655.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                                == PackageManager.PERMISSION_GRANTED) {
                    // Good to go, permission is fine
                    callback.invoke(origin, true, false);
                } else {
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Website646655.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Website646655.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // Show an explanation to the user *asynchronously* -- don't block
                        // this thread waiting for the user's response! After the user
                        // sees the explanation, try again to request the permission.

                        String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener dialogListener =
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        // OK asks for both permissions again with code 1; Cancel
                                        // and dismissing the dialog deny the stored origin
                                        // straight away.
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE:
                                                // OK to request the permissions again.
                                                ActivityCompat.requestPermissions(Website646655.this, locationPermissions, 1);
                                                break;
                                            case DialogInterface.BUTTON_NEGATIVE:
                                                // Not OK to access geo in the webview, deny access
                                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                                break;
                                        }
                                    }
                                };
                        DialogInterface.OnCancelListener cancelListener =
                                new DialogInterface.OnCancelListener() {
                                    @Override
                                    public final void onCancel(DialogInterface dialog) {
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                    }
                                };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Website646655.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, dialogListener)
                                .setNegativeButton(android.R.string.cancel, dialogListener);
                        builder.setOnCancelListener(cancelListener);
                        builder.create().show();
                    } else {
                        // No rationale needed, just ask for permission
                        ActivityCompat.requestPermissions(Website646655.this, locationPermissions, 1);
                    }
                }
            } else {
                // No geolocation access
                callback.invoke(origin, false, false);
            }
        }
    }
}
