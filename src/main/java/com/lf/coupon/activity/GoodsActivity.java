/*
 * Shows a two-column, paged list of goods for the word carried in the "goodsIntent" extra, with
 * pull-to-refresh and a tap-to-retry notice. Loads and refreshes go through the shared
 * GoodFenyeLoader for that word. The loader's broadcast, registered under its action, closes the
 * wait dialog, stops the refresh spinner, and then either reports failure or builds the adapter on
 * the first success. After that the adapter is only told its load type: 2 when the loader has
 * reached the bottom, otherwise 1. onDestroy unregisters the receiver and releases the loader.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.activity.goods.GoodsAdapter;
import com.lf.coupon.logic.goods.GoodFenyeLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.GoodsIntent;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;

/**
 * The goods of one word (a category), paged like the home list, under the GoodsIntent's title.
 */
public class GoodsActivity extends Activity {
    private GoodsIntent mGoodsIntent;
    private SwipeRefreshLayout mSwipeLayout;
    private ListView mListView;
    private View mNodataView;
    private GoodsAdapter mGoodsAdapter;
    private WaitDialog mWaitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "activity_goods"));
        // The "goodsIntent" parcelable extra is required, because its title and word are read
        // right away and on every load.
        mGoodsIntent = getIntent().getParcelableExtra("goodsIntent");
        ((TextView) findViewById(R.id(this, "activity_goods_title"))).setText(mGoodsIntent.getTitleName());
        findViewById(R.id(this, "activity_goods_back")).setOnClickListener(mOnClickListener);
        mNodataView = findViewById(R.id(this, "activity_goods_notice"));
        mNodataView.setOnClickListener(mOnClickListener);
        mListView = (ListView) findViewById(R.id(this, "activity_goods_contentview"));
        mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id(this, "activity_goods_swiperefresh"));
        mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color(this, "subsidiary_color")));
        // A refresh reloads the word from the start. If a list already exists, it is set to load
        // type 1. Before the first success the adapter is null and only the loader is asked.
        mSwipeLayout.setOnRefreshListener(() -> {
            GoodFenyeLoader.getInstance(this).refreshResource(mGoodsIntent.getWordValue());
            if (mGoodsAdapter != null) {
                mGoodsAdapter.setLoadType(1);
            }
        });
        mWaitDialog = new WaitDialog(this, "正在加载", true, false);
        // The receiver is registered before the first loadGoods, so a quick reply cannot arrive
        // unheard.
        registerReceiver(mBroadcastReceiver, new IntentFilter(GoodFenyeLoader.getInstance(this).getAction()));
        loadGoods();
    }

    private void loadGoods() {
        mWaitDialog.onShow();
        GoodFenyeLoader.getInstance(this).loadResource(mGoodsIntent.getWordValue());
    }

    private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast, success or failure, hides the wait dialog and the refresh spinner
            // first.
            mWaitDialog.onCancle();
            mSwipeLayout.setRefreshing(false);
            GoodFenyeLoader loader = GoodFenyeLoader.getInstance(GoodsActivity.this);
            // A missing "baseloader_status" extra counts as a failed load.
            if (!intent.getBooleanExtra("baseloader_status", false)) {
                // With nothing shown yet, a failure shows the notice view, which retries when
                // tapped. Once a list exists, a failure only toasts and keeps the goods already
                // loaded.
                if (mGoodsAdapter == null) {
                    mNodataView.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(GoodsActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                }
                return;
            }
            if (mGoodsAdapter == null) {
                // The adapter is built once, on the loader's list for this word. When it asks for
                // more, it calls loadResource again, and that page arrives through this same
                // receiver.
                mGoodsAdapter = new GoodsAdapter(GoodsActivity.this, loader.get(mGoodsIntent.getWordValue()));
                mGoodsAdapter.setOnLoadListener(() -> loader.loadResource(mGoodsIntent.getWordValue()));
                mGoodsAdapter.setColumnCount(2);
                mGoodsAdapter.setOnItemClickListener(mOnItemClickListener);
                mListView.setAdapter(mGoodsAdapter);
            }
            // 2 marks the end of the list (no more pages). 1 is used for any other state.
            mGoodsAdapter.setLoadType(loader.isReachBottom(mGoodsIntent.getWordValue()) ? 2 : 1);
        }
    };

    /**
     * The tapped position goes straight to the adapter. The detail page gets the goods' info URL,
     * and the "fromwhere" extra this screen was started with is passed on.
     */
    private final AdapterView.OnItemClickListener mOnItemClickListener = (parent, view, position, id) -> {
        GoodsBean goodsBean = mGoodsAdapter.getItem(position);
        Intent intent = new Intent(this, AliWebViewActivity.class);
        intent.putExtra("url", goodsBean.getGoods_info_url());
        intent.putExtra("title", "商品详情");
        intent.putExtra("fromwhere", getIntent().getStringExtra("fromwhere"));
        startActivity(intent);
    };

    /**
     * The notice view and the back button are the only views given this listener. So any click
     * that is not on the notice view means back.
     */
    private final View.OnClickListener mOnClickListener = v -> {
        if (v == mNodataView) {
            mNodataView.setVisibility(View.GONE);
            loadGoods();
        } else {
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        // The shared loader is released when this screen goes away.
        GoodFenyeLoader.getInstance(this).release();
        mWaitDialog.onCancle();
    }
}
