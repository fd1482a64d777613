/*
 * Hosts one WebView page whose address and title come from the launching intent, and links the
 * page and the native screen in both directions. onCreate sets up the WebView and installs clients
 * that keep web addresses inside the view and hand other schemes to outside apps, then loads the
 * start address. The page calls into the activity through WebJavaScriptObject, which is attached
 * only for own-host pages, to hide the action bar or choose a menu icon. The activity calls back
 * into the page by loading "javascript:" URLs for menu taps, share results, resume and location
 * status. mMenu is the shared state: the bridge sets it, and the menu methods read it.
 */
package com.lf.coupon.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import android.support.annotation.Nullable;

import com.lf.app.App;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.coupon.R;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.tools.log.MyLog;
import com.lf.tools.share.SharePlatform;
import com.lf.view.tools.JavaScriptObject;
import com.lf.view.tools.activity.PermissionHelper;
import com.my.ui.BaseActivity;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 大粒度 View <br>
 * 
 * 支持JS 回掉， <br>
 * 支持一些特殊功能
 */
public class WebActivity2 extends BaseActivity {
	public static final String EXTRA_URI = "showUri";
	public static final String EXTRA_TITLE = "title";
	public ProgressBar mProgressBar;
	public boolean isUseHtmlTitle = false;
	protected WebView mWebView;
	private WebJavaScriptObject mWebJavaScriptObject;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.base_activity_web);
		// getSupportActionBar() returns null when the theme has no action bar; the catch lets the
		// screen open anyway.
		try {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		} catch (Exception e) {

		}

		mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
		mWebView = (WebView) findViewById(R.id.web_webview);

		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// Appends a marker to the platform's default user agent instead of replacing it.
		mWebView.getSettings().setUserAgentString(
				mWebView.getSettings().getUserAgentString() + " Inner/1.0");
		mWebView.getSettings().setJavaScriptEnabled(true);
		// The mixed content setting exists only from Lollipop, so older versions skip it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mWebView.getSettings().setMixedContentMode(
					WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// 给WebView 添加 JavaScript接口: bridgeFor adds it before each load of an own page.
		mWebJavaScriptObject = new WebJavaScriptObject(this, mWebView);
		// The bridge object is created once, above, and reused by every bridgeFor call, so it must
		// exist before the first load at the end of onCreate.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");

		mWebView.setBackgroundColor(Color.TRANSPARENT); // 设置背景色

		// 启用地理定位
		mWebView.getSettings().setGeolocationEnabled(true);
		// 设置定位的数据库路径
		String dir = getApplicationContext().getDir("database", MODE_PRIVATE)
				.getPath();
		mWebView.getSettings().setGeolocationDatabasePath(dir);

		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Logs the start address mUri, not the url being navigated to.
				MyLog.i("Web: mUri:" + mUri);

				// 如果不是http到就只能是一些内容
				if (url.startsWith("http:") || url.startsWith("https:")) {
					bridgeFor(view, url);
					view.loadUrl(url);
					return false;
				} else {
					// 此时，是xxx://打头到协议，尝试弹出到app
					try {
						// Any other scheme is handed to the system as a VIEW intent. If no app
						// handles it, startActivity throws, the exception is swallowed and the tap
						// does nothing. Returning true stops the WebView from loading it.
						Intent intent = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}

				}
				return true;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {

				if (isUseHtmlTitle) {
					if (!TextUtils.isEmpty(title) && title.startsWith("http")) {
						title = " ";
					}
					if (getSupportActionBar() != null)
						getSupportActionBar().setTitle(title);
				}
				super.onReceivedTitle(view, title);

			}

			@Override
			public void onProgressChanged(android.webkit.WebView view, int newProgress) {
				// Progress runs from 0 to 100; at 99 or 100 the bar is hidden, while at 60 it is
				// shown and set to 60.
				if (newProgress > 98) {
					mProgressBar.setVisibility(View.GONE);

				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
				// Grants location only to an own-host origin and denies all others; retain is
				// false, so the decision is not remembered.
				callback.invoke(origin, isOwnPage(origin), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

		});
		// An empty or missing title extra switches to the page-title mode used by onReceivedTitle.
		String t = getEncoderData(EXTRA_TITLE);
		if (TextUtils.isEmpty(t)) {
			isUseHtmlTitle = true;
			if (getSupportActionBar() != null)
				getSupportActionBar().setTitle(" ");
		} else {
			if (getSupportActionBar() != null)
				getSupportActionBar().setTitle(t);
		}

		// Address lookup order: the "showUri" extra, then the "url" extra, then the intent's data
		// string. Only a null value reaches the data string, so an empty "url" extra stays empty.
		mUri = getEncoderData(EXTRA_URI);
		if (TextUtils.isEmpty(mUri)) {
			mUri = getEncoderData("url");
		}

		if (null == mUri) {
			mUri = getIntent().getDataString();
		}

		// Fills the "@appkey" placeholder, e.g. "...?k=@appkey" becomes "...?k=" plus the app_key
		// string.
		if (mUri.contains("@appkey")) {
			mUri = mUri.replace("@appkey", App.string("app_key"));
		}

		bridgeFor(mWebView, mUri);
		mWebView.loadUrl(mUri);

		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				// Only the url is passed on; user agent, MIME type and length are ignored.
				RemoteDownloadHandle.notifyDownload(WebActivity2.this, url);
			}
		});
	}


	/**
	 * Start address, set once in onCreate.
	 */
	public String mUri;

	/** Pages of the app's own host (LocalConsts.HOST), e.g. its help page; only they get the JavaScript interface and the location. */
	private static boolean isOwnPage(String url) {
		return (url + "/").startsWith(LocalConsts.HOST + "/");
	}

	/** Takes effect on the page that loads next, so it is called before each load. */
	private void bridgeFor(WebView view, String url) {
		if (isOwnPage(url)) {
			// "myObject" is the name page scripts use to reach the bridge.
			view.addJavascriptInterface(mWebJavaScriptObject, "myObject");
		} else {
			view.removeJavascriptInterface("myObject");
		}
	}

	/**
	 * Menu key chosen by the page through setMenu. While null, no menu item is shown.
	 */
	String mMenu;
	/**
	 * Maps short keys to share platforms, e.g. "wx" to WEIXIN; each "_local" key maps to the
	 * matching local variant. It is filled once when the class loads.
	 */
	public static HashMap<String, SharePlatform> mSharePlatform = new HashMap<String, SharePlatform>();
	static {
		mSharePlatform.put("qq", SharePlatform.QQ);
		mSharePlatform.put("wx", SharePlatform.WEIXIN);
		mSharePlatform.put("q_zone", SharePlatform.QQ_ZONE);
		mSharePlatform.put("wx_friend", SharePlatform.WEIXIN_FRIEND);
		mSharePlatform.put("sina", SharePlatform.SINA);

		mSharePlatform.put("qq_local", SharePlatform.QQ_LOCAL);
		mSharePlatform.put("wx_local", SharePlatform.WX_LOCAL);
		mSharePlatform.put("q_zone_local", SharePlatform.QQZONE_LOCAL);
		mSharePlatform.put("wx_friend_local", SharePlatform.WXCIRCLE_LOCAL);
		mSharePlatform.put("sina_local", SharePlatform.SINA_LOCAL);
	}

	/**
	 * 支持JS 回掉 扩展一些JS客户端接口。
	 */
	public class WebJavaScriptObject extends JavaScriptObject {

		/**
		 * Inner, not static, so callbacks can reach the activity's action bar, views and WebView.
		 */
		public WebJavaScriptObject(Activity activity, WebView webView) {
			super(activity, webView);
		}

		@Override
		@JavascriptInterface
		public void hideActionBar(final boolean hide) {
			super.hideActionBar(hide);

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (getSupportActionBar() == null) {
						return;
					}

					if (hide) {
						getSupportActionBar().hide();

						findViewById(R.id.iv_web_close).setVisibility(View.VISIBLE);
						findViewById(R.id.iv_web_close).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								finish();
							}
						});
					} else {
						getSupportActionBar().show();
						findViewById(R.id.iv_web_close).setVisibility(View.GONE);
					}

				}
			});
		}

		@Override
		@JavascriptInterface
		public void setMenu(final String menu) {
			super.setMenu(menu);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					WebActivity2.this.mMenu = menu;
					invalidateOptionsMenu();
				}
			});
		}

		@Override
		public void onSuccess(SharePlatform platform) {
			super.onSuccess(platform);
			Log.i("ccc", "share   onSuccess");
			WebActivity2.this.mWebView.loadUrl("javascript:onShareSuccess('" + platform.name() + "')");
		}

		@Override
		public void onFail(SharePlatform platform) {
			super.onFail(platform);
			Log.i("ccc", "share   onFail");
			WebActivity2.this.mWebView.loadUrl("javascript:onShareFailed('" + platform.name() + "')");
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (android.R.id.home == item.getItemId()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				finishAfterTransition();
			} else {
				finish();
			}
		} else {
			/* 回掉JS到定义 */
			mWebView.loadUrl("javascript:onMenuClick('" + mMenu + "')");
		}

		return true;
	}

	@Override
	@TargetApi(Build.VERSION_CODES.O)
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clears the menu first, then adds at most one untitled item with id 0, its icon chosen by
		// mMenu. A null or unknown key leaves the menu empty.
		menu.clear();
		if ("share".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.share_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if ("more".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.more_android_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if ("camera".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.camera_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if ("send".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.send_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if ("search".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.search_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if ("help".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.questions_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else if ("add".equals(mMenu)) {
			menu.add(0, 0, 0, "").setIcon(R.drawable.add_light)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Notifies the page each time the activity comes to the foreground, including the first
		// start.
		mWebView.loadUrl("javascript:onResume()");
	}

	@Override
	public void onBackPressed() {

		// Back walks the page history first and closes the screen only when there is none.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int 	requestCode, int 	resultCode, Intent 	data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every result to the share SDK so its share flows can complete.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);

		// For request code 123, reports location state with the string saved under "jsParam1" in
		// the "jsParam" preferences (empty by default). The page gets 3 if the GPS or network
		// provider is on; otherwise 2 if fine location is granted, or 0 if it is not.
		if (requestCode == 123) {
			// 检查 fine定位 权限

			LocationManager locationManager =
					(LocationManager) getSystemService(Context.LOCATION_SERVICE);
			boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			// 检查网络定位是否启用
			boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			boolean hasLocationService = gps || network;

			ArrayList<String> permissions = new ArrayList<>();
			permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

			String jsParam = getSharedPreferences("jsParam", MODE_PRIVATE).getString("jsParam1", "");

			if (hasLocationService) {
				mWebView.loadUrl("javascript:returnLocationPermissions(3,'" + jsParam + "')");

			}else {
				if (PermissionHelper.getDeniedPermissions(
						this, permissions).size() == 0) {
					mWebView.loadUrl("javascript:returnLocationPermissions(2,'" + jsParam + "')");
				} else {
					mWebView.loadUrl("javascript:returnLocationPermissions(0,'" + jsParam + "')");
				}
			}
		}
	}

}
