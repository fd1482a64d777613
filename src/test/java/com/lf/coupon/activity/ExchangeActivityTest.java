/*
 * End-to-end check of spending balance on exchange goods. The test signs in through the login
 * object, gives that account a balance on the test server, and opens the exchange screen from the
 * account tab. It then expects a prompt when the account details are empty. With the number and
 * name filled in, it expects a recorded exchange and a tab balance that drops from 100 to 90.
 * Last, it expects a refusal for an item the remaining balance cannot cover.
 */
package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.logic.account.CouponAccountManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    @Test
    public void balanceBuysExchangeGoodsAndTheTabShowsTheNewBalance() throws Exception {
        StandInServer server = TestSupport.server();
        // Gives the login object an account, so clicking the login row signs in without a real
        // Taobao login.
        AlibcLogin.getInstance().setAccount("tb_exchange", "兑换", null);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.activity_main_btm_more_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        TestSupport.waitFor(() -> CouponAccountManager.getInstance(main).isLogin());
        // Holds the server's lock while changing its data, as every access to server.data() in
        // these tests does.
        synchronized (server) {
            // Seeds the income record of the signed-in user with money 100 and fl_money 0, which
            // the balance row and the purchase read.
            server.data().getJSONObject("income").put(CouponAccountManager.getInstance(main).getCouponUser().getUser_id(),
                    new JSONObject().put("money", 100).put("fl_money", 0));
        }

        main.findViewById(R.id.fragment_myaccount_balance_layout).performClick();
        Intent intent;
        // Skips the other activities the clicks started until the intent for ExchangeActivity
        // comes up.
        do {
            intent = shadowOf(main).getNextStartedActivity();
        } while (!ExchangeActivity.class.getName().equals(intent.getComponent().getClassName()));
        ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class, intent).setup().get();
        ListView list = exchange.findViewById(R.id.activity_exchange_list);
        // The server offers four exchange goods; the first row reads as name plus price.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals("10元话费充值 10元", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());

        // Clicking before the number and name are filled in only shows the prompt to enter an
        // account.
        list.performItemClick(null, 0, 0);
        assertEquals(exchange.getString(R.string.activity_exchange_typeaccount), ShadowToast.getTextOfLatestToast());

        ((EditText) exchange.findViewById(R.id.activity_exchange_number)).setText("13800000000");
        ((EditText) exchange.findViewById(R.id.activity_exchange_name)).setText("张三");
        list.performItemClick(null, 0, 0);
        TestSupport.waitFor(() -> exchange.getString(R.string.activity_exchange_success).equals(ShadowToast.getTextOfLatestToast()));
        synchronized (server) {
            org.json.JSONArray kept = server.data().getJSONArray("exchanges");
            // The newest record is the last entry of "exchanges"; it must carry the number and
            // name typed above.
            JSONObject record = kept.getJSONObject(kept.length() - 1);
            assertEquals("13800000000 张三", record.getString("number") + " " + record.getString("pay_name"));
        }
        TextView balance = main.findViewById(R.id.fragment_myaccount_balance);
        // 100 minus the 10 of the first item gives 90.0. endsWith allows for text in front of the
        // amount.
        TestSupport.waitFor(() -> balance.getText().toString().endsWith("90.0"));

        // The fourth item is expected to cost more than the 90 left, so the purchase is refused
        // with a toast.
        list.performItemClick(null, 3, 3);
        TestSupport.waitFor(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        controller.destroy();
    }
}
