/*
 * Exercises TokenManager's Taobao authorization and binding flow from MainActivity. Every
 * GetTokenListener callback is recorded as a word in mHeard, so each test can assert exactly which
 * callbacks fired and in what order. Some tests start with CouponAccountManager.loginTaoBao(),
 * which must open AliWebViewActivity on the OAuth authorize URL, and drive that page's
 * WebViewClient. Others put an app user and an AlibcLogin account in place directly and call
 * getToken. Server answers arrive asynchronously, so checks wait with TestSupport.waitFor.
 */
package com.lf.coupon.logic.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.activity.MainActivity;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
    /**
     * Callbacks in arrival order. A bindFail entry also holds its code and message, so whole lists
     * compare as strings like "[cancel]".
     */
    private final List<String> mHeard = new ArrayList<String>();
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // The server is started only for what the calls below ask of it; its handle is not kept.
        TestSupport.server();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // The listener goes onto the TokenManager singleton in every setUp, so each test hears
        // only through its own mHeard.
        TokenManager.getInstance(mActivity).setmGetTokenListener(new TokenManager.GetTokenListener() {
            public void onSuccess() {
                mHeard.add("success");
            }

            public void onBindSuccess() {
                mHeard.add("bindSuccess");
            }

            public void onFail() {
                mHeard.add("fail");
            }

            public void onBindFail(String errorMsg, String errorCode) {
                mHeard.add("bindFail " + errorCode + " " + errorMsg);
            }

            public void onCancle() {
                mHeard.add("cancel");
            }
        });
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    /** The Taobao authorization page the app opened, started as the user sees it. */
    private ActivityController<AliWebViewActivity> authorizationPage() {
        // The url extra must be the OAuth authorize URL asking for a code. Building the page from
        // this intent gives it that extra.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getStringExtra("url").startsWith("https://oauth.taobao.com/authorize?response_type=code&client_id="));
        return Robolectric.buildActivity(AliWebViewActivity.class, intent).setup();
    }

    /**
     * showLogin followed by idling the main looper lets any work it posted finish before the test
     * calls getToken.
     */
    private void signInAs(String userJson, String openId) throws Exception {
        UserManager.getInstance(mActivity).setUser(User.fromJson(new JSONObject(userJson)));
        AlibcLogin.getInstance().setAccount(openId, "nick", null);
        AlibcLogin.getInstance().showLogin(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebView webView(AliWebViewActivity page) {
        // The page's WebView sits as the first child of activity_taobaohtml_content; the tests
        // reach it there to call its WebViewClient.
        return (WebView) ((LinearLayout) page.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
    }

    /**
     * A login page URL is let through and leaves the page open. The callback URL carrying a code
     * closes the page and leads to bindSuccess, the special and relation ids from the server, and
     * a stored access_token in token_info.
     */
    @Test
    public void codeFromTheAuthorizationPageBindsTheTaobaoMember() {
        CouponAccountManager.getInstance(mActivity).loginTaoBao();
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        ActivityController<AliWebViewActivity> page = authorizationPage();
        WebView webView = webView(page.get());
        // Calling shouldOverrideUrlLoading on the client acts out a navigation without loading
        // anything.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://login.m.taobao.com/login.htm?qrcode=1");
        assertFalse(page.get().isFinishing());
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://localhost/oauth/callback?code=c123&state=1212");
        assertTrue(page.get().isFinishing());
        TestSupport.waitFor(() -> mHeard.contains("bindSuccess"));
        assertEquals("sp1001", UserManager.getInstance().getUser().getSpecial_id());
        assertEquals("rl1001", UserManager.getInstance().getUser().getRelation_id());
        assertTrue(mActivity.getSharedPreferences("token_info", Context.MODE_PRIVATE).getString("access_token", "").length() > 0);
        page.destroy();
    }

    /**
     * Closing the authorization page through pause, stop and destroy without reaching the callback
     * must produce exactly one cancel and nothing else.
     */
    @Test
    public void leavingTheAuthorizationPageWithoutCodeCancels() {
        CouponAccountManager.getInstance(mActivity).loginTaoBao();
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        authorizationPage().pause().stop().destroy();
        assertEquals("[cancel]", mHeard.toString());
    }

    /**
     * Signing in as user 3001 with account tb2001 must end in a single bindFail carrying
     * BINDFAIL_ERROR_CODE_HASBIND. Its message is dialog_tb_unbind_4 with "x" replaced by the
     * masked phone. The AlibcLogin session must be logged out afterwards.
     */
    @Test
    public void taobaoAccountOfAnotherUserFailsWithItsMaskedPhone() throws Exception {
        signInAs("{\"user_id\":\"3001\",\"name\":\"new\"}", "tb2001");
        TokenManager.getInstance(mActivity).getToken(mActivity);
        TestSupport.waitFor(() -> !mHeard.isEmpty());
        String message = mActivity.getString(R.string.dialog_tb_unbind_4).replace("x", "138****5678");
        assertEquals("[bindFail " + TokenManager.BINDFAIL_ERROR_CODE_HASBIND + " " + message + "]", mHeard.toString());
        assertTrue(!AlibcLogin.getInstance().isLogin());
    }

    /**
     * A user already bound to tb2002 signs in with another account and is offered a dialog titled
     * dialog_tb_unbind_1. Confirming it clears the user's taobao_id to "" and opens the
     * authorization page.
     */
    @Test
    public void differentTaobaoAccountOffersUnbindWhichThenAuthorizes() throws Exception {
        signInAs("{\"user_id\":\"1002\",\"name\":\"小红\",\"taobao_id\":\"tb2002\"}", "tb_other");
        TokenManager.getInstance(mActivity).getToken(mActivity);
        android.app.Dialog unbind = null;
        // Shown dialogs are scanned for one still on screen that has an authorize_submit button;
        // if several match, the last one wins.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(com.example.coupon_logic.R.id.authorize_submit) != null) {
                unbind = dialog;
            }
        }
        assertEquals(mActivity.getString(R.string.dialog_tb_unbind_1),
                ((android.widget.TextView) unbind.findViewById(com.example.coupon_logic.R.id.dialog_title)).getText().toString());
        unbind.findViewById(com.example.coupon_logic.R.id.authorize_submit).performClick();
        TestSupport.waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        authorizationPage();
        assertEquals("", UserManager.getInstance().getUser().getTaobao_id());
    }
}
