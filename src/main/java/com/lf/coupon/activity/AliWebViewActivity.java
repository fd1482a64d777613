/*
 * Opens the page from the "url" extra inside an in-app WebView through the Alibc trade SDK, using
 * taoke parameters built from a pid string resource. initView must run first, because it creates
 * the WebView that openByUrl loads into. MyWebViewClient watches two kinds of pages. On the OAuth
 * redirect it stores any code in mCode, passes a non-empty code to TokenManager and finishes. On
 * the bought-items list it injects script that returns the page HTML to OrderJavaScriptObject.
 * onDestroy then uses mCode to report OAuth success or failure, and the chrome client drives the
 * progress bar.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import android.support.v7.widget.Toolbar;

import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.lf.activity.view.tools.ObscrollWebView;
import com.lf.coupon.R;
import com.lf.coupon.logic.account.TokenManager;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogManager;
import com.my.ui.BaseActivity;

import java.util.HashMap;

public class AliWebViewActivity extends BaseActivity {

    /**
     * Created in code in initView rather than inflated, and added to the content layout. onDestroy
     * nulls it after destroying it.
     */
    private ObscrollWebView mWebView;
    private LinearLayout mContentLinearLayout;
    private ProgressBar mProgressBar;
    private Activity mContext;
    /**
     * Stays null until the redirect callback is seen. A callback with an empty code parameter
     * stores null or empty, which onDestroy counts as failure.
     */
    private String mCode;
    private HashMap<String, String> exParams = new HashMap<String, String>();
    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("ccc","创建浏览器");


//原生代码打开淘宝
        mContext = this;
        // Must precede openByUrl below, which needs mWebView to exist.
        initView();
        initParams();
        String url = getIntent().getStringExtra("url");
        String pid = getString(R.string.ali_pid_tb);
        // The pid comes from the ali_pid_tb string resource; the other two fields are an empty
        // string and null.
        final AlibcTaokeParams taokeParams = new AlibcTaokeParams(pid, "", null);
        AlibcShowParams alibcShowParams = new AlibcShowParams();
        //设置页面打开方式
        alibcShowParams.setOpenType(OpenType.Auto);
        //设置唤端类型
        alibcShowParams.setClientType("taobao");
        alibcShowParams.setBackUrl("alisdk://");
        //唤端失败时跳转H5
        alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);
        final HashMap<String, String> trackParam = new HashMap<>();
        //使用WebView的方式安全调用
        Log.i("ccc","打开浏览器"+url);
        // A fresh MyWebViewClient is passed here, so this instance is the one that sees the
        // redirect and the order page.
        AlibcTrade.openByUrl(this, "", url, mWebView, new MyWebViewClient(), mWebChromeClient, alibcShowParams, taokeParams, trackParam, new AlibcTradeCallback() {
            @Override
            public void onTradeSuccess(AlibcTradeResult alibcTradeResult) {
                Log.i("ccc","tradeResult   " +alibcTradeResult.toString());
            }

            @Override
            public void onFailure(int code, String msg) {
                Log.i("ccc","onFailure   " +msg+"    "+code);
                // Only code -1 shows the SDK's message to the user; every other failure is only
                // logged.
                if (code == -1) {
                    Toast.makeText(AliWebViewActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Recorded on every creation, whatever URL was passed, while the success or cancel events
        // in onDestroy apply only to OAuth URLs.
        DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_authorize_begin));
    }

    private void initView() {
        setContentView(R.layout.activity_aliweb_tool);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Removes the extra gap between the navigation icon and the title.
        toolbar.setContentInsetStartWithNavigation(0);
        String title=getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)){
            toolbar.setTitle(title);
        }
        mWebView = new ObscrollWebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mContentLinearLayout=(LinearLayout) findViewById(R.id.activity_taobaohtml_content);
        mContentLinearLayout.addView(mWebView,params);
        mWebView.getSettings().setAppCacheEnabled(true);
        //启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置是否开启 DOM 存储 API 权限，默认为 false，如果为 false，那么 H5 :localStorage 等 API 将无法使用。
        mWebView.getSettings().setDomStorageEnabled(true);
        // 读取订单页面源码
        OrderJavaScriptObject orderJavaScriptObject = new OrderJavaScriptObject();
        // The name myObject must match the name the injected script calls in onPageFinished and
        // the one removed in onDestroy.
        mWebView.addJavascriptInterface(orderJavaScriptObject, "myObject");
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // setAcceptThirdPartyCookies exists only from Lollipop. Older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许第三方Cookie
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        String userAgent =mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(userAgent);

        if (getIntent().getStringExtra("title") != null) {
            ((TextView) findViewById(R.id.strategy_activity_title)).setText(getIntent().getStringExtra("title"));
        }
        View closeView = findViewById(R.id.strategy_activity_close);
        // The close button starts hidden; its listener finishes the activity only if it is made
        // visible.
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(mOnClickListener);
        mProgressBar = (ProgressBar) findViewById(R.id.web_progressbar);
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.strategy_activity_close) {
                mContext.finish();
            }
        }
    };

    private void initParams() {
        exParams.put("alibaba", "阿里巴巴");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //交给登录回调处理
        CallbackContext.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's history and closes the screen only when there is
        // no page to return to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            // finishAfterTransition is available only from Lollipop, so older versions fall back
            // to finish().
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                finishAfterTransition();
            } else {
                finish();
            }
        }
    }

    /**
     * 拦截授权回调中的 code，并在订单页读取页面源码
     */
    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i("ccc","shouldOverrideUrlLoading---   "+url);
            // The authorization callback (redirect_uri) with "code=" finishes the activity, even when
            // the parameter is empty. mCode keeps the value, possibly null, that onDestroy uses to
            // tell success from failure.
            if (url.startsWith(getString(R.string.redirect_uri) + "?") && url.contains("code=")){
                Uri uri = Uri.parse(url);
                String code =uri.getQueryParameter("code");
                mCode=code;
                if (!TextUtils.isEmpty(code)){
                    Log.i("ccc","调用onGetCode(code)");
                    TokenManager.getInstance(AliWebViewActivity.this).onGetCode(code);
                }
                AliWebViewActivity.this.finish();
            }
            // Returning false lets the WebView load every URL itself, including the callback URL
            // while the activity is finishing.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Matches the bought-items list page.
            if(url.contains("buyertrade.taobao.com/trade/itemlist/list_bought_items")){
                // The script wraps the html element's innerHTML in head tags and passes it to the
                // Java bridge. It needs JavaScript enabled and the interface registered in
                // initView.
                view.loadUrl("javascript:window.myObject.showHtmlSource('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
            }
            super.onPageFinished(view, url);
        }

    }

    WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Values 99 and 100 hide the bar; anything lower shows it at that value.
            if (progress > 98) {
                mProgressBar.setVisibility(View.GONE);
            } else {
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressBar.setProgress(progress);
            }
            super.onProgressChanged(view, progress);
        }
    };

    @Override
    protected void onResume() {
        mWebView.onResume(); // 激活WebView为活跃状态，能正常执行网页的响应
        super.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause(); // 当页面被失去焦点被切换到后台不可见状态，需要执行onPause
        // 通过onPause动作通知内核暂停所有的动作，比如DOM的解析、plugin的执行、JavaScript执行。
        // 当应用程序(存在webview)被切换到后台时，这个方法不仅仅针对当前的webview而是全局的全应用程序的webview
        // 它会暂停所有webview的layout，parsing，javascripttimer。降低CPU功耗。
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        //内存泄露处理
        mContentLinearLayout.removeAllViews();
        // The WebView is already detached from the layout above. Clients and the bridge are
        // cleared before destroy(), so no callback reaches this activity afterwards.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.setWebChromeClient(null);
            mWebView.setWebViewClient(null);

            mWebView.removeJavascriptInterface("myObject");
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearCache(true);
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView=null;
        }
        // The trade SDK is shut down each time this activity is destroyed.
        AlibcTradeSDK.destory();
        DialogManager.getDialogManager().onDestory(this);
        // Only OAuth authorize URLs are classified. An empty mCode means the screen closed before
        // a usable code arrived, whether by back, close or an empty code parameter, and it is
        // reported as a failed authorization.
        if (getIntent().getStringExtra("url").contains("https://oauth.taobao.com/authorize?response_type=code") && TextUtils.isEmpty(mCode)){
            Log.i("ccc", "＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝淘宝授权失败＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝  ");
            TokenManager.getInstance(this).onGetCodeFail();
            //淘宝授权失败统计
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_authorize_cancel));
        }else if (getIntent().getStringExtra("url").contains("https://oauth.taobao.com/authorize?response_type=code") && !TextUtils.isEmpty(mCode)){
            Log.i("ccc","＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝淘宝授权成功＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝＝  ");
            //淘宝授权成功统计
            DataCollect.getInstance(this).addEvent(this, getString(R.string.statistics_authorize_success));
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // 点击home时按返回键处理
            case android.R.id.home:
                // The toolbar home button behaves like back, so WebView history is walked first.
                this.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 读取订单页面源码，找到订单号后关闭页面
     */
    public class OrderJavaScriptObject {
        @JavascriptInterface
        public void showHtmlSource(String html) {
            // Pages without the marker are ignored and the screen stays open.
            if (html.contains("mainBizOrderIds")){
                Log.i("ccc", "-------------------showHtmlSource textFile------------------------");
                // Takes at most 400 characters starting at the first marker. Math.min stops the
                // end from running past the HTML when the marker is near its end.
                String id=html.substring(html.indexOf("mainBizOrderIds"),Math.min(html.length(), html.indexOf("mainBizOrderIds")+400));
                // Example: for text reading mainBizOrderIds":["123"],... the +3 skips the colon,
                // bracket and quote, and the -2 stops before the quote and bracket ahead of the
                // comma, giving 123.
                int start=id.indexOf(":")+3, end=id.indexOf(",")-2;
                // When the bounds cross or meet, an empty string is used instead of throwing.
                String orderId=end>start?id.substring(start,end):"";
                Log.i("ccc", "-------------------showHtmlSource textFile------------------------");
                // Closing happens whenever the marker is found, whether or not an id was
                // extracted.
                finish();
            }
        }
    }

}
