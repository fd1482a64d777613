/*
 * Hosts three bottom tabs, each backed by a fragment in one content container, and switches
 * between them by showing one fragment and hiding the others in a single transaction. onCreate
 * builds the views, then checks for an update and selects the home tab. The first selection of the
 * home and classification tabs queues a message whose handler calls that fragment's initData, so
 * loading starts once per tab. A double back press within 800 ms releases the account manager and
 * finishes; onDestroy releases the goods manager and dialog manager.
 */
package com.lf.coupon.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.activity.goods.ClassificationFragment;
import com.lf.coupon.activity.goods.HomeFragment;
import com.lf.coupon.activity.goods.MyAccountFragment;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.coupon.logic.update.UpdateTaskUrl;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.MyImageButton;
import com.lf.view.tools.update.UpdateManager;
import com.mobi.tool.R;

public class MainActivity extends FragmentActivity {
    //点击两次退出
    private static long mLastClickTime = 0L;
    /**
     * Message payloads telling mInitHandler which fragment to initialise; handleMessage compares
     * them with equals.
     */
    private String DATA_HOME = "data_home";
    private String DATA_CLASSIFICATION = "data_classification";

    private UpdateManager mUpdateManager;

    // fragment
    private HomeFragment mHomeFragment;//主页fragment
    private ClassificationFragment mClassificationFragment;//分类
    private MyAccountFragment mMyAccountFragment;//我的账户

    //是否被初始化过
    private boolean mHomeInitDataBefore;
    private boolean mClassificationInitDataBefore;

    // 下方布局
    private LinearLayout mHomeLayout;
    private LinearLayout mClassificationLayout;
    private LinearLayout mMoreLayout;


    private MyImageButton mHomeBtn;
    private MyImageButton mClassificationBtn;
    private MyImageButton mMoreBtn;

    private TextView mHomeText;
    private TextView mClassificationText;
    private TextView mMoreText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "activity_main"));
        init();
    }

    /**
     * initView must run first: initData uses mUpdateManager and the tab views that initView
     * assigns.
     */
    private void init() {
        initView();
        initData();
    }

    private void initData() {

        //检查更新
        mUpdateManager.checkUpdate(UpdateTaskUrl.getCheckUpdateTask(this), true);
        tabSelect(mHomeLayout);
    }

    private void initView() {

        mUpdateManager = new UpdateManager(this);
        // After the activity is recreated, the fragment manager has restored the tabs' fragments.
        mHomeFragment = (HomeFragment) getSupportFragmentManager().findFragmentByTag("home");
        mClassificationFragment = (ClassificationFragment) getSupportFragmentManager().findFragmentByTag("classification");
        mMyAccountFragment = (MyAccountFragment) getSupportFragmentManager().findFragmentByTag("account");

        mHomeLayout = (LinearLayout) findViewById(R.id(this, "activity_main_btm_home_layout"));
        mHomeLayout.setOnClickListener(mOnClickListener);
        mHomeText = (TextView) findViewById(R.id(this, "activity_main_btm_home_text"));

        mClassificationLayout = (LinearLayout) findViewById(R.id(this, "activity_main_btm_classification_layout"));
        mClassificationLayout.setOnClickListener(mOnClickListener);
        mClassificationText = (TextView) findViewById(R.id(this, "activity_main_btm_classification_text"));

        mMoreLayout = (LinearLayout) findViewById(R.id(this, "activity_main_btm_more_layout"));
        mMoreLayout.setOnClickListener(mOnClickListener);
        mMoreText = (TextView) findViewById(R.id(this, "activity_main_btm_more_text"));

        mHomeBtn = (MyImageButton) findViewById(R.id(this, "activity_main_btm_home"));
        mClassificationBtn = (MyImageButton) findViewById(R.id(this, "activity_main_btm_classification"));
        mMoreBtn = (MyImageButton) findViewById(R.id(this, "activity_main_btm_more"));

    }


    /**
     * initData is run from a queued message instead of directly in tabSelect because the commit
     * just before it is asynchronous, and ClassificationFragment.initData needs the wait dialog
     * made in its onCreateView.
     */
    private Handler mInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only the home and classification tabs send messages; any other payload is ignored.
            if (msg != null && msg.obj.equals(DATA_HOME)) {
                mHomeFragment.initData();
            } else if (msg != null && msg.obj.equals(DATA_CLASSIFICATION)) {
                mClassificationFragment.initData();
            }
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mHomeLayout == v) {
                tabSelect(mHomeLayout);
            } else if (mClassificationLayout == v) {
                tabSelect(mClassificationLayout);
            } else if (mMoreLayout == v) {
                tabSelect(mMoreLayout);
            }
        }
    };

    /**
     * Styles the chosen tab's label and button as active and the other two as inactive, then in
     * one transaction adds the chosen fragment on first use or shows it again, hides the other
     * existing ones, and commits. A layout that matches none of the three changes nothing and the
     * transaction is left uncommitted.
     */
    protected void tabSelect(LinearLayout layout) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (layout == mHomeLayout) {
            mHomeText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));
            mClassificationText.setTextAppearance(this, R.style(this, "module_1_text_1_1"));
            mMoreText.setTextAppearance(this, R.style(this, "module_1_text_1_1"));

            mHomeBtn.setActivated(true);
            mClassificationBtn.setActivated(false);
            mMoreBtn.setActivated(false);

            // Added to the container only once, under its tag. Later selections show the same
            // instance, so the container never holds two copies.
            if (mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                ft.add(R.id(this, "activity_main_content"), mHomeFragment, "home");
            } else {
                ft.show(mHomeFragment);
            }
            if (mClassificationFragment != null)
                ft.hide(mClassificationFragment);

            if (mMyAccountFragment != null)
                ft.hide(mMyAccountFragment);

            ft.commit();

            // First home selection only; later selections reuse the already loaded fragment.
            if (!mHomeInitDataBefore) {
                Message msg = mInitHandler.obtainMessage();
                msg.obj = DATA_HOME;
                mInitHandler.sendMessage(msg);
                mHomeInitDataBefore = true;
            }
        } else if (layout == mClassificationLayout) {
            mHomeText.setTextAppearance(this, R.style(this, "module_1_text_1_1"));
            mClassificationText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));
            mMoreText.setTextAppearance(this, R.style(this, "module_1_text_1_1"));

            mHomeBtn.setActivated(false);
            mClassificationBtn.setActivated(true);
            mMoreBtn.setActivated(false);
            if (mClassificationFragment == null) {
                mClassificationFragment = new ClassificationFragment();
                ft.add(R.id(this, "activity_main_content"), mClassificationFragment, "classification");
            } else {
                ft.show(mClassificationFragment);
            }
            if (mHomeFragment != null)
                ft.hide(mHomeFragment);

            if (mMyAccountFragment != null)
                ft.hide(mMyAccountFragment);

            ft.commit();

            if (!mClassificationInitDataBefore) {
                Message msg = mInitHandler.obtainMessage();
                msg.obj = DATA_CLASSIFICATION;
                mInitHandler.sendMessage(msg);
                mClassificationInitDataBefore = true;
            }

        } else if (layout == mMoreLayout) {

            mHomeText.setTextAppearance(this, R.style(this, "module_1_text_1_1"));
            mClassificationText.setTextAppearance(this, R.style(this, "module_1_text_1_1"));
            mMoreText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));

            mHomeBtn.setActivated(false);
            mClassificationBtn.setActivated(false);
            mMoreBtn.setActivated(true);
            // The account tab sends no init message; its fragment is only added or shown.
            if (mMyAccountFragment == null) {
                mMyAccountFragment = new MyAccountFragment();
                ft.add(R.id(this, "activity_main_content"), mMyAccountFragment, "account");
            } else {
                ft.show(mMyAccountFragment);
            }

            if (mHomeFragment != null)
                ft.hide(mHomeFragment);
            if (mClassificationFragment != null)
                ft.hide(mClassificationFragment);
            ft.commit();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 短时间内连续按两次返回键则退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: presses at 10000 and 10500 ms give 500, under 800, so the app exits;
            // presses at 10000 and 11000 give 1000 and only show the toast again. abs makes a
            // clock that moved backwards follow the same 800 ms rule.
            long now = System.currentTimeMillis();
            long timeD = now - mLastClickTime;
            timeD = Math.abs(timeD);
            mLastClickTime = now;
            if (timeD < 800) {
                CouponAccountManager.getInstance(this).release();
                finish();
            } else {
                Toast.makeText(this, "连续点击退出程序", Toast.LENGTH_SHORT).show();
            }
            // Returning true consumes every back press, so the default back handling never
            // finishes the activity here.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases shared singletons after the activity is torn down; the account manager is
        // released only on the double back press path.
        GoodsManager.getInstance(this).release();
        DialogManager.getDialogManager().onDestory();
    }

}
