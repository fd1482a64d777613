/*
 * Tests the web screens against pages served by the test server. WebActivity2 is checked for the
 * address it loads, its title, and the myObject JavaScript interface that lets a page hide the
 * bar, set a menu and share. It is also checked for which hosts get that interface and location
 * access, back navigation, downloads and location reporting. AliWebViewActivity is checked for
 * closing the bought-items page once its source holds order ids.
 */
package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.view.tools.JavaScriptObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebActivity2Test {
    private String mBaseUrl;

    @Before
    public void setUp() {
        // server() also points the host setting at the server and resets the app's singletons, so
        // each test starts from the same state.
        mBaseUrl = TestSupport.server().getBaseUrl();
    }

    /**
     * Runs the full setup (create, start, resume) with the intent aimed at WebActivity2.
     */
    private ActivityController<WebActivity2> open(Intent intent) {
        return Robolectric.buildActivity(WebActivity2.class, intent.setClass(RuntimeEnvironment.getApplication(), WebActivity2.class)).setup();
    }

    private static WebView webView(WebActivity2 activity) {
        return activity.findViewById(R.id.web_webview);
    }

    /** The screen after onCreate, where it loads its page. */
    private static WebActivity2 created(Intent intent) {
        // Stops after create, which is enough because the page load happens in onCreate.
        return Robolectric.buildActivity(WebActivity2.class, intent.setClass(RuntimeEnvironment.getApplication(), WebActivity2.class)).create().get();
    }

    @Test
    public void loadsTheGivenAddressUnderItsTitleOrThePagesTitle() {
        // The @appkey marker in the address is replaced by the app_key string resource before
        // loading, and the title extra becomes the bar title.
        WebActivity2 page = created(new Intent().putExtra("showUri", mBaseUrl + "/pages/a.html?key=@appkey").putExtra("title", "活动"));
        assertEquals(mBaseUrl + "/pages/a.html?key=" + page.getString(R.string.app_key), shadowOf(webView(page)).getLastLoadedUrl());
        assertEquals("活动", page.getSupportActionBar().getTitle().toString());

        // Without a title extra, the "url" extra is loaded and the page's own title, once
        // received, becomes the bar title.
        WebActivity2 byUrl = created(new Intent().putExtra("url", mBaseUrl + "/pages/b.html"));
        assertEquals(mBaseUrl + "/pages/b.html", shadowOf(webView(byUrl)).getLastLoadedUrl());
        shadowOf(webView(byUrl)).getWebChromeClient().onReceivedTitle(webView(byUrl), "页面标题");
        assertEquals("页面标题", byUrl.getSupportActionBar().getTitle().toString());

        // An ACTION_VIEW intent's data URI is loaded like the extras.
        WebActivity2 byData = created(new Intent(Intent.ACTION_VIEW, Uri.parse(mBaseUrl + "/pages/c.html")));
        assertEquals(mBaseUrl + "/pages/c.html", shadowOf(webView(byData)).getLastLoadedUrl());
    }

    @Test
    public void pageHidesTheBarSetsMenusAndShares() {
        WebActivity2 page = open(new Intent().putExtra("showUri", mBaseUrl + "/pages/a.html")).get();
        WebView webView = webView(page);
        // The interface the page calls; its calls take effect only after the main looper runs,
        // hence the idle after each.
        JavaScriptObject js = (JavaScriptObject) shadowOf(webView).getJavascriptInterface("myObject");
        // Hiding the bar shows the close button instead; showing the bar hides it again (GONE).
        js.hideActionBar(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_web_close).getVisibility());
        js.hideActionBar(false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.getSupportActionBar().isShowing());
        assertEquals(View.GONE, page.findViewById(R.id.iv_web_close).getVisibility());

        // setMenu("help") makes the options menu one item with the questions_light icon, and
        // selecting it calls onMenuClick('help') in the page.
        js.setMenu("help");
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = new RoboMenu(page);
        page.onPrepareOptionsMenu(menu);
        assertEquals(1, menu.size());
        assertEquals(R.drawable.questions_light, shadowOf(menu.getItem(0).getIcon()).getCreatedFromResId());
        page.onOptionsItemSelected(menu.getItem(0));
        assertEquals("javascript:onMenuClick('help')", shadowOf(webView).getLastLoadedUrl());

        // Sharing to "wx" with text reports success as WEIXIN. Sharing to "sina" with empty text
        // is expected to report failure as SINA.
        js.share("wx", "领券啦");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onShareSuccess('WEIXIN')", shadowOf(webView).getLastLoadedUrl());
        js.share("sina", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:onShareFailed('SINA')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheInterfaceAndTheLocation() {
        // A page on another host never gets the myObject interface.
        WebActivity2 outside = created(new Intent().putExtra("showUri", "https://other.example/a.html"));
        assertNull(shadowOf(webView(outside)).getJavascriptInterface("myObject"));

        WebActivity2 page = created(new Intent().putExtra("showUri", mBaseUrl + "/pages/a.html"));
        WebView webView = webView(page);
        assertNotNull(shadowOf(webView).getJavascriptInterface("myObject"));
        // Navigating away from the app's host removes the interface, and navigating back to it
        // adds it again.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/b.html");
        assertNull(shadowOf(webView).getJavascriptInterface("myObject"));
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mBaseUrl + "/pages/b.html");
        assertNotNull(shadowOf(webView).getJavascriptInterface("myObject"));

        List<String> granted = new ArrayList<>();
        // The callback records origin and decision, so the list shows a denial for the other host
        // and a grant for the server's origin.
        GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(origin + " " + allow);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt("https://other.example/", callback);
        shadowOf(webView).getWebChromeClient().onGeolocationPermissionsShowPrompt(mBaseUrl + "/", callback);
        assertEquals("[https://other.example/ false, " + mBaseUrl + "/ true]", granted.toString());
    }

    @Test
    public void backGoesBackInThePageFirst() {
        ActivityController<WebActivity2> controller = open(new Intent().putExtra("showUri", mBaseUrl + "/pages/a.html"));
        WebView webView = webView(controller.get());
        // While the WebView can go back, back goes back one page and keeps the screen; once it
        // cannot, back finishes the screen.
        shadowOf(webView).setCanGoBack(true);
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
        shadowOf(webView).setCanGoBack(false);
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void downloadLinkIsDownloadedIntoTheAppsFiles() {
        WebActivity2 page = open(new Intent().putExtra("showUri", mBaseUrl + "/pages/a.html")).get();
        // A download link from the page is fetched into the app's files dir under the last path
        // segment; the test waits for the completion toast, then checks the file is not empty.
        shadowOf(webView(page)).getDownloadListener().onDownloadStart(mBaseUrl + "/update/app.apk", "", "", "application/octet-stream", 0);
        TestSupport.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(page.getFilesDir(), "app.apk").length() > 0);
    }

    @Test
    public void locationResultTellsThePage() {
        WebActivity2 page = open(new Intent().putExtra("showUri", mBaseUrl + "/pages/a.html")).get();
        LocationManager locationManager = (LocationManager) page.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Request code 123 makes the screen report location state to the page. With both providers
        // off and the permission denied, it reports 0. Granted with providers off, it reports 2.
        // Granted with GPS on, it reports 3.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(page).callOnActivityResult(123, 0, null);
        assertEquals("javascript:returnLocationPermissions(0,'')", shadowOf(webView(page)).getLastLoadedUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(page).callOnActivityResult(123, 0, null);
        assertEquals("javascript:returnLocationPermissions(2,'')", shadowOf(webView(page)).getLastLoadedUrl());
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(page).callOnActivityResult(123, 0, null);
        assertEquals("javascript:returnLocationPermissions(3,'')", shadowOf(webView(page)).getLastLoadedUrl());
    }

    @Test
    public void boughtItemsPageClosesOnceItsSourceHoldsOrderIds() {
        // The bought-items address the activity watches for order ids.
        String url = "https://buyertrade.taobao.com/trade/itemlist/list_bought_items.htm";
        AliWebViewActivity page = Robolectric.buildActivity(AliWebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "已买到的宝贝")).setup().get();
        WebView webView = (WebView) ((LinearLayout) page.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
        // When the page finishes, the activity injects JavaScript that passes the page source to
        // showHtmlSource.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith("javascript:window.myObject.showHtmlSource("));
        AliWebViewActivity.OrderJavaScriptObject js = (AliWebViewActivity.OrderJavaScriptObject) shadowOf(webView).getJavascriptInterface("myObject");
        // A source without mainBizOrderIds keeps the page open.
        js.showHtmlSource("<head><body>no orders</body></head>");
        assertFalse(page.isFinishing());
        // The source is padded to at least 600 characters around a mainBizOrderIds string value.
        // Passing it finishes the page.
        StringBuilder html = new StringBuilder("<head><script>var data = {\"mainBizOrderIds\":\"123456789\",\"x\":1};");
        while (html.length() < 600) {
            html.append(" var filler = 0;");
        }
        js.showHtmlSource(html.append("</script></head>").toString());
        assertTrue(page.isFinishing());

        // A short source with mainBizOrderIds as an array also finishes the page.
        AliWebViewActivity shortPage = Robolectric.buildActivity(AliWebViewActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "已买到的宝贝")).setup().get();
        WebView shortView = (WebView) ((LinearLayout) shortPage.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
        ((AliWebViewActivity.OrderJavaScriptObject) shadowOf(shortView).getJavascriptInterface("myObject"))
                .showHtmlSource("<head><script>var data = {\"mainBizOrderIds\":[\"123456789\"]}</script></head>");
        assertTrue(shortPage.isFinishing());
    }
}
