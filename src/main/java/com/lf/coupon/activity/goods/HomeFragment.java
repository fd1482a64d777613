/*
 * Builds the home tab: a pull-to-refresh list of goods loaded page by page from the
 * AllGoodFenyeLoader singleton, under a header holding a banner and a grid of entries from
 * EntryManager. Both loaders answer by broadcast. onCreate registers one receiver for both
 * actions, and onDestroy unregisters it and releases both singletons. Goods results become
 * Messages for mInitHandler, which hides the wait dialog, stops the refresh spinner, and then
 * creates or notifies the adapter, shows the no-data view, or marks the end of data. initData uses
 * views built in onCreateView, so it must run after that.
 */
package com.lf.coupon.activity.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.lf.activity.view.tools.MyGridView;
import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.logic.goods.AllGoodFenyeLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.entry.Entry;
import com.lf.entry.EntryManager;
import com.lf.entry.helper.Banner;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class HomeFragment extends Fragment {

    private String TAG = "HomeFragment";

    private SwipeRefreshLayout mSwipeLayout;
    private ListView mGridView;
    private GoodsAdapter mGoodsAdapter;
    private WaitDialog mWaitDialog;
    private View mSearchView;
    private MyGridView mHeaderGrid;
    private View mNodataView;

    /**
     * Entry group id read from resources in onCreate; it filters EntryManager broadcasts and names
     * the group loaded into the header grid.
     */
    private String mHeaderGridId = "";

    AlibcShowParams alibcShowParams;


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout(getActivity(), "fragment_home"), null);
        mSwipeLayout = (SwipeRefreshLayout) contentView.findViewById(R.id(getActivity(), "demo_recycler_image_super_swiperefresh"));

        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout(getActivity(), "fragment_home_header"), null);
        mHeaderGrid = (MyGridView) headerView.findViewById(R.id(getActivity(), "fragment_home_header_grid"));
        // The same item listener serves both the header grid and the goods adapter, which are told
        // apart by the parent it receives.
        mHeaderGrid.setOnItemClickListener(mOnItemClickListener);


        mSwipeLayout.setOnRefreshListener(mRefreshListener);
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color(getActivity(), "subsidiary_color")));

        Banner banner = (Banner) headerView.findViewById(R.id(getActivity(), "fragment_home_header_banner"));
        // The banner's touch listener switches pull-to-refresh off while the banner is being
        // dragged.
        banner.setOnTouchListener(mOnTouchListener);

        mGridView = (ListView) contentView.findViewById(R.id(getActivity(), "activity_allgoods_contentview"));

        // The header is added before any adapter is set; on older platform versions
        // ListView.addHeaderView throws if called after setAdapter, and here the adapter is set
        // only later by mInitHandler.
        mGridView.addHeaderView(headerView);


        mSearchView = contentView.findViewById(R.id(getActivity(), "fragment_home_search"));
        mSearchView.setOnClickListener(mOnClickListener);

        mNodataView = contentView.findViewById(R.id(getActivity(), "fragment_home_notice"));
        // Tapping the no-data view retries loading through mOnClickListener.
        mNodataView.setOnClickListener(mOnClickListener);

        mWaitDialog = new WaitDialog(getActivity(), "正在加载", true, false);

        return contentView;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // One filter covers both loader actions, so a single receiver handles goods pages and
        // entry lists.
        IntentFilter intentFilter = new IntentFilter(AllGoodFenyeLoader.getInstance(getActivity()).getAction());
        intentFilter.addAction(EntryManager.getInstance(getActivity()).getAction());

        // The receiver is registered on the activity here and unregistered in onDestroy, so it
        // stays active for the fragment's whole lifetime, including while its view is gone.
        getActivity().registerReceiver(mBroadcastReceiver, intentFilter);

        // Read before any view exists so the receiver can match entry broadcasts from the start.
        mHeaderGridId = getActivity().getResources().getString(R.string(getActivity(), "entrance_homegrid"));


        exParams = new HashMap<String, String>();
        exParams.put("isv_code", "appisvcode");
        exParams.put("alibaba", "阿里巴巴");
        alibcShowParams = new AlibcShowParams(OpenType.H5, false);
    }

    /**
     * arg1 codes sent by mBroadcastReceiver are 1 for new goods data, 0 for a load failure and 2
     * when the loader reached the bottom. Every message first hides the wait dialog and stops the
     * refresh spinner.
     */
    Handler mInitHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            mWaitDialog.onCancle();
            mSwipeLayout.setRefreshing(false);
            if (message.arg1 == 1) {
                Log.d(TAG, "HomeFragment---->刷新数据--个数" + AllGoodFenyeLoader.getInstance(getActivity()).get().size());

                // The first success builds the adapter over the loader's list and attaches it.
                // Later successes only notify the existing adapter rather than passing it a new
                // list.
                if (mGoodsAdapter == null) {
                    // Remembers that data was shown once, so a later failure is reported by a
                    // toast instead of the no-data view.
                    mIsInitDown = true;
                    mGoodsAdapter = new GoodsAdapter(getActivity(), AllGoodFenyeLoader.getInstance(getActivity()).get());
                    mGoodsAdapter.setOnLoadListener(mOnLoadListener);
                    // Two columns, matching the left and right margins GoodsAdapter gives to odd
                    // and even positions.
                    mGoodsAdapter.setColumnCount(2);
                    mGoodsAdapter.setOnItemClickListener(mOnItemClickListener);
                    mGridView.setAdapter(mGoodsAdapter);
                } else {
                    mGoodsAdapter.notifyDataSetChanged();

                }
            } else if (message.arg1 == 0) {
                if (mIsInitDown) {
                    Toast.makeText(getActivity(), "加载失败", Toast.LENGTH_SHORT).show();
                } else {
                    //显示没数据图片
                    mNodataView.setVisibility(View.VISIBLE);
                }
            } else if (message.arg1 == 2) {
                if (mGoodsAdapter != null) {
                    // Load type 2 is set only on this end-of-data message; a pull-to-refresh sets
                    // 1.
                    mGoodsAdapter.setLoadType(2);
                }
            }
        }
    };

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "intent.getAction-->" + intent.getAction());
            // Any action other than the EntryManager one is treated as a goods loader result.
            if (intent.getAction().equals(EntryManager.getInstance(getActivity()).getAction())) {
                String id = intent.getStringExtra("id");
                Log.d(TAG, "入口id--->" + id);
                // Only the header grid's entry group is handled, and broadcasts for other ids are
                // ignored. Each match replaces the grid's current adapter with a fresh one.
                if (mHeaderGridId != null && mHeaderGridId.equals(id)) {
                    ArrayList<Entry> entries = EntryManager.getInstance(getActivity()).get(mHeaderGridId);
                    Log.d(TAG, "entries入口个数--->" + entries.size());
                    HomeHeaderGridAdapter headerGridAdapter = new HomeHeaderGridAdapter(getActivity(), entries);
                    mHeaderGrid.setAdapter(headerGridAdapter);
                }

            } else {

                // A missing status extra defaults to false and is treated as a failure.
                boolean status = intent.getBooleanExtra("baseloader_status", false);

                if (status) {
                    // Reaching the bottom takes precedence over a plain success: arg1 2 is sent
                    // instead of 1, so the handler only changes the load type.
                    if (AllGoodFenyeLoader.getInstance(App.mContext).isReachBottom()) {
                        Message msg = mInitHandler.obtainMessage();
                        msg.arg1 = 2;
                        mInitHandler.sendMessage(msg);
                    } else {
                        Message msg = mInitHandler.obtainMessage();
                        msg.arg1 = 1;
                        mInitHandler.sendMessage(msg);

                    }
                } else {

                    Message msg = mInitHandler.obtainMessage();
                    msg.arg1 = 0;
                    // The error text travels in obj alongside failure code 0.
                    msg.obj = intent.getStringExtra("message");
                    mInitHandler.sendMessage(msg);
                }

            }


        }
    };

    /**
     * False until the first successful load creates the adapter.
     */
    private boolean mIsInitDown;

    FenYeAdapter.OnLoadListener mOnLoadListener = new FenYeAdapter.OnLoadListener() {


        @Override
        public void onLoad() {
            // Called by the adapter when it wants the next page; the result comes back through the
            // broadcast.
            AllGoodFenyeLoader.getInstance(getActivity()).loadResource();
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Starts a reload, and the swipe layout's spinner is stopped when mInitHandler
            // receives the loader's reply.
            AllGoodFenyeLoader.getInstance(getActivity()).refreshResource();
            if (mGoodsAdapter != null) {
                mGoodsAdapter.setLoadType(1);
            }
        }
    };

    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (parent == mHeaderGrid) {//是头部入口
                Entry entry = (Entry) mHeaderGrid.getAdapter().getItem(position);
                EntryManager.getInstance(getActivity()).goTo(getActivity(), entry);
            } else {//进行商品详情页
                GoodsBean goodsBean = mGoodsAdapter.getItem(position);

                // The analytics event is sent only when SoftwareData.getUserDays returns 2 or
                // more; a value of 0 or 1 skips it.
                if (SoftwareData.getUserDays(getActivity()) >= 2) {
                    Log.d(TAG, "统计了" + R.string(getActivity(), "statistics_click_coupon") + "---" + R.string(getActivity(), "statistics_click_coupon_main"));
                    MobclickAgent.onEvent(getActivity(), getString(R.string(getActivity(), "statistics_click_coupon")), getString(R.string(getActivity(), "statistics_click_coupon_main")));
                }

                Intent intent = new Intent(getActivity(), AliWebViewActivity.class);
                // These keys are read by AliWebViewActivity and must match there.
                Bundle bundle = new Bundle();
                bundle.putString("url", goodsBean.getGoods_info_url());
                bundle.putString("title", "商品详情");
                bundle.putString("receive", goodsBean.getPromote_link());
                bundle.putString("receivetitle", goodsBean.getGoods_name());

                // fromwhere carries the same label string used as the analytics event value above.
                bundle.putString("fromwhere", getString(R.string(getActivity(), "statistics_click_coupon_main")));

                // The coupon amount is passed as an int, unlike the string extras around it.
                bundle.putInt("couponprice", goodsBean.getCut_money());

                bundle.putString("start_time",goodsBean.getStart_time());
                bundle.putString("end_time",goodsBean.getEnd_time());

                intent.putExtras(bundle);
                getActivity().startActivity(intent);
            }
        }
    };

    private Map<String, String> exParams;



    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Search opens SearchActivity, while the no-data view hides itself and calls initData
            // to retry.
            if (v == mSearchView) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
            } else if (v == mNodataView) {
                mNodataView.setVisibility(View.GONE);
                initData();
            }
        }
    };


    /**
     * While a finger moves on the banner, pull-to-refresh is disabled so a sideways banner drag is
     * not taken as a pull; up or cancel re-enables it. Returning false lets the banner still
     * handle the touch itself.
     */
    View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mSwipeLayout.setEnabled(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    mSwipeLayout.setEnabled(false);
                    break;
            }

            return false;
        }
    };


    /**
     * Shows the wait dialog and starts the first goods load. It then fills the header grid at once
     * with whatever entries EntryManager already holds for the group, and asks EntryManager to
     * load; the resulting broadcast replaces that adapter.
     */
    public void initData() {

        mWaitDialog.onShow();

        Log.d(TAG, "getActivity()--->" + getActivity());
        AllGoodFenyeLoader.getInstance(getActivity()).loadResource();


        ArrayList<Entry> entries = EntryManager.getInstance(getActivity()).get(mHeaderGridId);

        HomeHeaderGridAdapter headerGridAdapter = new HomeHeaderGridAdapter(getActivity(), entries);

        mHeaderGrid.setAdapter(headerGridAdapter);

        EntryManager.getInstance(getActivity()).load(mHeaderGridId);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases both loader singletons and the receiver registered in onCreate.
        AllGoodFenyeLoader.getInstance(getActivity()).release();

        getActivity().unregisterReceiver(mBroadcastReceiver);

        EntryManager.getInstance(getActivity()).release();

        // Dismisses the wait dialog and drops it, so mWaitDialog stays null afterwards.
        if (mWaitDialog != null) {

            mWaitDialog.onCancle();

            mWaitDialog = null;
        }
        Log.d(TAG,"入口释放");
    }
}
