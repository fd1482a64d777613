/*
 * Lists the signed-in user's rebate records in a paged list with pull-to-refresh. onCreate
 * registers a receiver on the paging loader's action, and initData then builds a LoadParam with
 * the user id, starts the first page load and binds a RebateRecordAdapter to the loader's list for
 * that parameter. The adapter's load listener asks for further pages, and a swipe asks for a
 * refresh. Both use the same mLoadParam. Each result broadcast closes the wait dialog, stops the
 * refresh spinner and either redraws the rows or reports the failure.
 */
package com.lf.coupon.activity.rebate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.rebate.RebateRecordFenYeLoader;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;

public class RebateRecordActivity extends Activity {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Set by the first successful result. It decides whether a failure shows the retry notice or
     * only a toast.
     */
    private boolean mIsInitDown;
    private ListView mRebateRecordList;
    private WaitDialog mWaitDialog;
    /**
     * Shared by the first load, refreshes and page loads, so all of them address the same record
     * list in the loader.
     */
    private LoadParam mLoadParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this,"activity_rebaterecord"));

        findViewById(R.id(this, "activity_rebaterecord_back")).setOnClickListener(mOnClickListener);
        mSwipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id(this,"activity_rebaterecord_swiperefresh"));
        mSwipeRefreshLayout.setOnRefreshListener(mOnRefreshListener);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color(this, "subsidiary_color")));
        mRebateRecordList = (ListView)findViewById(R.id(this,"activity_rebaterecord_contentview"));
        mWaitDialog = new WaitDialog(this, getString(R.string(this, "activity_rebaterecord_wait")), true, false);

        // Registered before initData starts loading, so the first page's broadcast is received.
        IntentFilter intentFilter = new IntentFilter(RebateRecordFenYeLoader.getInstance(this).getAction());
        registerReceiver(mBroadcastReceiver,intentFilter);

        initData();
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(R.id(RebateRecordActivity.this,"activity_rebaterecord_back") == v.getId()){
                finish();
            } else if(R.id(RebateRecordActivity.this,"activity_rebaterecord_notice") == v.getId()){
                // Retry hides the notice and runs initData again, which builds a new parameter set
                // and a new adapter.
                findViewById(R.id(RebateRecordActivity.this,"activity_rebaterecord_notice")).setVisibility(View.GONE);
                initData();
            }
        }
    };

    SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Refreshes the list for the current parameters. It switches the adapter to load type
            // 1 when an adapter is already set.
            RebateRecordFenYeLoader.getInstance(RebateRecordActivity.this).refreshResource(mLoadParam);
            RebateRecordAdapter rebateRecordAdapter = (RebateRecordAdapter)mRebateRecordList.getAdapter();
            if(rebateRecordAdapter!=null) {
                rebateRecordAdapter.setLoadType(1);
            }
        }
    };

    /**
     * Registered on each adapter in initData. It loads the next page for the same mLoadParam.
     */
    FenYeAdapter.OnLoadListener mOnLoadListener = new FenYeAdapter.OnLoadListener() {

        @Override
        public void onLoad() {
            RebateRecordFenYeLoader.getInstance(RebateRecordActivity.this).loadResource(mLoadParam);
        }
    };

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mWaitDialog.onCancle();
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            // Cleared on every result, successful or not, so the pull-to-refresh spinner always
            // stops.
            mSwipeRefreshLayout.setRefreshing(false);
            if(status){
                mIsInitDown = true;
                RebateRecordAdapter rebateRecordAdapter = (RebateRecordAdapter) mRebateRecordList.getAdapter();
                Log.d("RebateRecordActivity","有没有到底--->"+RebateRecordFenYeLoader.getInstance(App.mContext).isReachBottom(mLoadParam));
                // Redraws the rows from the list that initData handed to the adapter.
                rebateRecordAdapter.notifyDataSetChanged();
                // When the loader reports that the bottom has been reached for mLoadParam, the
                // adapter is set to load type 2. The same check runs on failure.
                if (RebateRecordFenYeLoader.getInstance(App.mContext).isReachBottom(mLoadParam)) {
                    rebateRecordAdapter.setLoadType(2);
                }
            } else {
                // A failure before any success shows the tap-to-retry notice. A failure after that
                // only shows a toast and keeps the rows already loaded.
                if(!mIsInitDown) {
                    findViewById(R.id(RebateRecordActivity.this,"activity_rebaterecord_notice")).setVisibility(View.VISIBLE);
                    findViewById(R.id(RebateRecordActivity.this,"activity_rebaterecord_notice")).setOnClickListener(mOnClickListener);
                } else {
                    Toast.makeText(RebateRecordActivity.this,getString(R.string(RebateRecordActivity.this,"activity_rebaterecord_loadnextfail")),Toast.LENGTH_SHORT).show();
                }
                RebateRecordAdapter rebateRecordAdapter = (RebateRecordAdapter) mRebateRecordList.getAdapter();
                if (RebateRecordFenYeLoader.getInstance(App.mContext).isReachBottom(mLoadParam)) {
                    rebateRecordAdapter.setLoadType(2);
                }
            }
        }
    };

    private void initData() {
        mWaitDialog.onShow();
        mLoadParam = new LoadParam();
        // The user id goes in as a plain parameter here. The apply screen sends its parameters as
        // POST parameters.
        mLoadParam.addParams("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());

        RebateRecordFenYeLoader.getInstance(this).loadResource(mLoadParam);
        // The adapter is built on the list the loader returns for this parameter set.
        RebateRecordAdapter rebateRecordAdapter = new RebateRecordAdapter(this, RebateRecordFenYeLoader.getInstance(this).get(mLoadParam));
        rebateRecordAdapter.setOnLoadListener(mOnLoadListener);
        mRebateRecordList.setAdapter(rebateRecordAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistered without a check, since onCreate always registers the receiver.
        unregisterReceiver(mBroadcastReceiver);
        RebateRecordFenYeLoader.getInstance(App.mContext).release();
    }
}
