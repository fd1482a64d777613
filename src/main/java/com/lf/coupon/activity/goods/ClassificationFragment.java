/*
 * Shows product categories in a grid and opens the goods list for a tapped category. initData
 * shows a wait dialog and asks GoodsManager for categories; the listener posts the outcome to
 * mInitHandler, which closes the dialog and either sets a new ClassificationAdapter or reveals the
 * no-data notice. Tapping the notice hides it and calls initData again, and the search view opens
 * SearchActivity. initData needs onCreateView to have run first, since the dialog and views are
 * created there.
 */
package com.lf.coupon.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.logic.goods.ClassificationBean;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.GoodsIntent;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.socialize.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 商品分类tab页面
 */
public class ClassificationFragment extends Fragment {
    private String TAG = "ClassificationFragment";

    GridView mGridView;
    ClassificationAdapter mAdapter;

    /**
     * Created in onCreateView and set to null in onDestroy; mInitHandler treats null as the
     * fragment being gone.
     */
    private WaitDialog mWaitDialog;
    private View mNodataView;
    private View mSearchView;

    /**
     * Handler bound to the thread that creates the fragment. arg1 1 carries the category list in
     * obj, and arg1 0 shows the no-data notice, which retries when tapped. The wait dialog closes
     * either way. A result that arrives after onDestroy is dropped.
     */
    Handler mInitHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mWaitDialog == null) return;
            mWaitDialog.onCancle();
            if (msg.arg1 == 1) {
                // A fresh adapter replaces any earlier one on each successful load, so a retry
                // does not append to the old list.
                mAdapter = new ClassificationAdapter(getActivity(), (List<ClassificationBean>) msg.obj);
                Log.d(TAG, "ClassificationFragment设置分类数据");
                mGridView.setAdapter(mAdapter);
            } else if (msg.arg1 == 0) {
                mNodataView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Only loadClassification reacts; the other callbacks do nothing.
     */
    GoodsManager.GoodsResultListener mGoodsResultListener = new GoodsManager.GoodsResultListener() {
        @Override
        public void loadGoodSuccess(HashMap<String, ArrayList<GoodsBean>> goodmap) {
        }

        @Override
        public void loadAllGoodsSuccess(ArrayList<GoodsBean> goodlist) {
        }

        @Override
        public void loadGoodFail() {

        }

        @Override
        public void loadClassification(int loadState, ArrayList<ClassificationBean> classificationslist) {
            // -3 表示加载成功
            if (loadState == GoodsManager.LOAD_SUCCESS) {
                // Results go through mInitHandler so the dialog and views are touched on the
                // handler's thread, whichever thread delivers the callback.
                Message msg = mInitHandler.obtainMessage();
                msg.arg1 = 1;
                msg.obj = classificationslist;
                mInitHandler.sendMessage(msg);
            } else {
                // Any state other than LOAD_SUCCESS counts as failure, with no list attached.
                Message msg = mInitHandler.obtainMessage();
                msg.arg1 = 0;
                mInitHandler.sendMessage(msg);
                //加载数据失败
            }
        }
    };


    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Reads from mAdapter, which is set only after a load succeeded, so items exist only
            // then.
            ClassificationBean classificationBean = mAdapter.getItem(position);

            Intent intent = new Intent(getActivity(), GoodsActivity.class);
            GoodsIntent goodsIntent = new GoodsIntent();
            try {
                // The search word is the URL-encoded UTF-8 name while the title keeps the raw
                // name; if encoding fails, both stay unset and the activity still starts.
                goodsIntent.setWordValue(URLEncoder.encode(classificationBean.getName(),"utf-8"));
                goodsIntent.setTitleName(classificationBean.getName());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            intent.putExtra("goodsIntent", goodsIntent);
            // Marks the source screen for GoodsActivity.
            intent.putExtra("fromwhere", "from_classification");
            getActivity().startActivity(intent);
        }
    };

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == mSearchView) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                getActivity().startActivity(intent);
            } else if (v == mNodataView) {
                // Hiding the notice before retrying keeps it from showing alongside the wait
                // dialog; it reappears if the retry fails.
                mNodataView.setVisibility(View.GONE);
                initData();
            }

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout(getActivity(), "fragment_classification"), null);
        mGridView = (GridView) view.findViewById(R.id(getActivity(), "activity_classification_contentview"));
        mGridView.setOnItemClickListener(mOnItemClickListener);

        mSearchView = view.findViewById(R.id(getActivity(), "fragment_classification_search"));
        mSearchView.setOnClickListener(mOnClickListener);

        mNodataView = view.findViewById(R.id(getActivity(), "fragment_classification_notice"));
        mNodataView.setOnClickListener(mOnClickListener);

        mWaitDialog = new WaitDialog(getActivity(), "正在加载", true, false);
        return view;
    }

    /**
     * Called from MainActivity's queued message on first selection and from the notice's retry.
     */
    public void initData() {
        mWaitDialog.onShow();
        Log.d(TAG, "ClassificationFragment--->initData");
        GoodsManager.getInstance(getActivity()).requestClassification(mGoodsResultListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closing and nulling the dialog makes any load result that arrives later return early in
        // mInitHandler.
        if (mWaitDialog != null) {
            mWaitDialog.onCancle();
            mWaitDialog = null;
        }
    }
}
