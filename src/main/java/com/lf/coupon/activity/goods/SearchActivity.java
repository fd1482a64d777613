/*
 * Runs a goods search screen where the user types a query or picks a past one, and the shared
 * GoodsSortFenyeLoader singleton fetches paged results for a (query, sort key) pair. The loader's
 * results come back as broadcasts on its own action. mBroadcastReceiver turns each one into a
 * Message whose arg1 is 0 for failure, 1 for a normal load or 2 for reaching the bottom, and posts
 * it to mInitHandler. The handler either reuses the current GoodsAdapter or builds a new one and
 * records the query in the search history. Sort tabs, pull-to-refresh and end-of-list paging all
 * call back into the loader with mCurrentSearch and mSortType. Comparing those with mLastSearch
 * and mLastSortType decides whether a result belongs to a new search. The receiver is registered
 * in init and unregistered in onDestroy, where the loader is also released.
 */
package com.lf.coupon.activity.goods;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.app.App;
import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.logic.Statistics;
import com.lf.coupon.logic.goods.GoodFenyeLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.coupon.logic.goods.GoodsSortFenyeLoader;
import com.lf.coupon.logic.goods.HistoryBean;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.MyImageButton;
import com.lf.view.tools.WaitDialog;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索页面提供搜索功能.
 *
 */
public class SearchActivity extends Activity {
	/** 搜索字体框. */
	private EditText mSearchText;
	/** 搜索按钮. */
	private View mSearchBtn;
	/** 搜索结果栏. */
	private ListView mGridView;
	/** 查询结果无数据. */
	private View mNodataView;
	/** 返回按钮. */
	private MyImageButton mBackBtn;
	/** 下拉刷新. */
	private SwipeRefreshLayout mSwipeLayout;
	/** 下拉刷新布局和箭头. */
	private ImageView mTopRefreshArrow;
	private TextView mHeaderText;
	/** 上拉加载布局和箭头. */
	private ImageView mBtmRefreshArrow;
	private TextView mFooterText;
	/** 当前搜索内容. */
	private String mCurrentSearch = "";
	/** 上一次内容. */
	private String mLastSearch;
	/** 是否下拉过. */
	private boolean mIsInitDown;
	/** 排序类型. */
	private String mSortType = "";
	/** 上一次搜索的排序方式. */
	private String mLastSortType;
	/** 总重要排序默认. */
	private RelativeLayout mTotalLayout;
	/**
	 * Label and underline of the default sort tab; changeSortChosenView colours the label and
	 * shows the line only while this tab is chosen, and the same pattern holds for the sale,
	 * coupon and price tabs below.
	 */
	private TextView mTotalText;
	private View mTotalChosenLine;
	/** 销量排序. */
	private RelativeLayout mSaleLayout;
	private TextView mSaleText;
	private View mSaleChosenLine;
	/** 高优惠券价格排序. */
	private RelativeLayout mHighCouponPriceLayout;
	private TextView mHighCouponPriceText;
	private View mHighCouponPriceChosenLine;
	/** 价格排序. */
	private RelativeLayout mPriceLayout;
	private TextView mPriceText;
	private View mPriceChosenLine;
	/**
	 * Direction icon of the price tab, switched between the low and high drawables according to
	 * mPriceState and reset to the neutral drawable when another tab is chosen.
	 */
	private ImageView mPriceImage;
	/** 价格排序状态. */
	private int mPriceState;
	/** 等待框. */
	private WaitDialog mWaitDialog;
	/** 商品顶栏. */
	private View mSortLayout;
	/** 历史搜索清单. */
	private ListView mSearchHistory;
	/** 历史搜索适配器. */
	private SearchHistoryAdapter mHistoryAdapter;
	/** 搜索布局. */
	private View mSearchHistoryView;
	/** 清除搜索记录. */
	private TextView mClearSearchHistory;
	/** 输入法控制器. */
	private InputMethodManager mInputMethodManager;
	/** 商品列表适配器. */
	private GoodsAdapter mGoodsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	private void init() {
		// Filter on the action string the shared loader reports results under; this registration
		// is paired with unregisterReceiver in onDestroy.
		IntentFilter intentFilter = new IntentFilter(GoodsSortFenyeLoader.getInstance(App.mContext).getAction());
		registerReceiver(mBroadcastReceiver, intentFilter);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		initView();
		initData();
	}

	private void initView() {
		// Layouts, ids, colours and styles are looked up by resource name through the R helper
		// rather than generated constants.
		setContentView(R.layout(this, "activity_search"));
		// 下拉刷新
		mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id(this,
				"activity_search_recycler_image_super_swiperefresh"));
		mSwipeLayout.setColorSchemeColors(getResources().getColor(R.color(this, "subsidiary_color")));
		mSearchText = (EditText) findViewById(R.id(this, "activity_search_text"));// 搜索框
		// Touching the box brings back the history list, and the keyboard's Go action starts a
		// search through mOnEditActionListener.
		mSearchText.setOnTouchListener(mSearchListener);
		mSearchText.setOnEditorActionListener(mOnEditActionListener);
		// A layout view acts as the search button; every clickable view here shares
		// mOnClickListener, which tells them apart by reference.
		mSearchBtn = findViewById(R.id(this, "activity_search_layout"));
		mSearchBtn.setOnClickListener(mOnClickListener);

		// 上拉下拉加载
		View headerView = LayoutInflater.from(this)
				.inflate(R.layout(this, "layout_fenye_load_header"), null);
		mHeaderText = (TextView) headerView
				.findViewById(R.id(this, "demo_fenye_load_header"));// 下拉刷新框
		mTopRefreshArrow = (ImageView) headerView
				.findViewById(R.id(this, "layout_fenye_load_header_arrow"));// 下拉刷新箭头
		View footerView = LayoutInflater.from(this)
				.inflate(R.layout(this, "layout_fenye_load_footer"), null);
		mFooterText = (TextView) footerView
				.findViewById(R.id(this, "demo_fenye_load_footer"));// 上拉加载框
		mBtmRefreshArrow = (ImageView) footerView
				.findViewById(R.id(this, "layout_fenye_load_footer_arrow"));// 上拉刷新箭头
		// A pull gesture re-requests the current query and sort from the loader through
		// mRefreshListener.
		mSwipeLayout.setOnRefreshListener(mRefreshListener);// 添加下拉刷新监听器

		// Result list; the handler gives it a GoodsAdapter set to two columns per row.
		mGridView = (ListView) findViewById(R.id(this, "activity_search_contentview"));
		// 查询无结果时的显示
		mNodataView = findViewById(R.id(this, "activity_search_notice"));
		// Tapping the no-data notice hides it and retries the search with the default sort.
		mNodataView.setOnClickListener(mOnClickListener);
		// Shown when searchData starts and cancelled by mInitHandler for any result, or in
		// onDestroy.
		mWaitDialog = new WaitDialog(this,
				"正在加载", true, false);// 初始化等待框
		mBackBtn = (MyImageButton) findViewById(R.id(this, "activity_search_back"));// 返回键
		mBackBtn.setOnClickListener(mOnClickListener);
		// 商品排序条
		mSortLayout = findViewById(R.id(this, "activity_search_sort_layout"));
		mTotalLayout = (RelativeLayout) findViewById(R.id(this, "activity_search_sort_total_layout"));
		mTotalText = (TextView) findViewById(R.id(this, "activity_search_sort_total"));
		mTotalChosenLine = findViewById(R.id(this, "activity_search_sort_total_chosenline"));
		mTotalLayout.setOnClickListener(mOnClickListener);
		mSaleLayout = (RelativeLayout) findViewById(R.id(this, "activity_search_sort_sale_layout"));
		mSaleText = (TextView) findViewById(R.id(this, "activity_search_sort_sale"));
		mSaleChosenLine = findViewById(R.id(this, "activity_search_sort_sale_chosenline"));
		mSaleLayout.setOnClickListener(mOnClickListener);
		mHighCouponPriceLayout = (RelativeLayout) findViewById(R.id(this, "activity_search_sort_higncouponprice_layout"));
		mHighCouponPriceText = (TextView) findViewById(R.id(this, "activity_search_sort_highcouponprice"));
		mHighCouponPriceChosenLine = findViewById(R.id(this, "activity_search_sort_highcouponprice_chosenline"));
		mHighCouponPriceLayout.setOnClickListener(mOnClickListener);
		mPriceLayout = (RelativeLayout) findViewById(R
				.id(this, "activity_search_sort_price_layout"));
		mPriceText = (TextView) findViewById(R.id(this, "activity_search_sort_price"));
		mPriceChosenLine = findViewById(R.id(this, "activity_search_sort_price_chosenline"));
		mPriceImage = (ImageView) findViewById(R.id(this, "activity_search_sort_price_image"));
		mPriceLayout.setOnClickListener(mOnClickListener);
		// 历史搜索清单
		mSearchHistory = (ListView) findViewById(R.id(this, "activity_search_history"));
		// Picking a history entry puts its text into the search box and searches it with the
		// default sort.
		mSearchHistory.setOnItemClickListener(mHistoryItemListener);
		mSearchHistoryView = findViewById(R.id(this, "activity_search_history_layout"));// 搜索记录布局
		mClearSearchHistory = (TextView) findViewById(R.id(this, "activity_search_clear_history"));// 清除搜索记录
		mClearSearchHistory.setOnClickListener(mOnClickListener);
	}

	private void initData() {
		ArrayList<HistoryBean> historyList = GoodsManager.getInstance(this).getSearchHistory();
		// With no saved history the section is hidden and mHistoryAdapter stays null;
		// saveSearchHistory then creates it after the first successful search.
		if (historyList.size() > 0) {
			mHistoryAdapter = new SearchHistoryAdapter(this, historyList);
			mSearchHistory.setAdapter(mHistoryAdapter);
		} else {
			mSearchHistoryView.setVisibility(View.GONE);
		}
	}

	/**
	 * 保存搜索记录.
	 */
	private void saveSearchHistory() {
		String search = null;
		try {
			// Turns the encoded query back into text for storage; spaces were replaced before
			// encoding, so typing "red shoe" is saved as "red_shoe".
			search = URLDecoder.decode(mCurrentSearch, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GoodsManager.getInstance(this).addHistory(search);
		// The adapter is built lazily when initData found no history; otherwise only
		// notifyDataSetChanged is called on the adapter built over the earlier fetched list.
		if (mHistoryAdapter == null) {
			ArrayList<HistoryBean> historyList = GoodsManager.getInstance(this).getSearchHistory();
			mHistoryAdapter = new SearchHistoryAdapter(this, historyList);
			mSearchHistory.setAdapter(mHistoryAdapter);
		} else {
			// 更新搜索记录
			mHistoryAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 改变商品排序清单.
	 * 
	 * @param layout
	 *            排序layout
	 */
	private void changeSortChosenView(RelativeLayout layout) {
		// Highlights one tab with the main_text_1 colour and a visible underline and resets the
		// other three to the module_1_text_2_1 style with hidden underlines; a layout that matches
		// no tab changes nothing.
		if (layout == mTotalLayout) {
			mTotalText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));
			mTotalChosenLine.setVisibility(View.VISIBLE);
			mSaleText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mSaleChosenLine.setVisibility(View.INVISIBLE);
			mHighCouponPriceText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);
			mPriceImage.setImageDrawable(getResources().getDrawable(R.drawable(this, "activity_goods_price")));
			mPriceText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mPriceChosenLine.setVisibility(View.INVISIBLE);
		} else if (layout == mSaleLayout) {
			mTotalText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mTotalChosenLine.setVisibility(View.INVISIBLE);
			mSaleText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));
			mSaleChosenLine.setVisibility(View.VISIBLE);
			mHighCouponPriceText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);
			mPriceImage.setImageDrawable(getResources().getDrawable(R.drawable(this, "activity_goods_price")));
			mPriceText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mPriceChosenLine.setVisibility(View.INVISIBLE);
		} else if (layout == mHighCouponPriceLayout) {
			mTotalText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mTotalChosenLine.setVisibility(View.INVISIBLE);
			mSaleText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mSaleChosenLine.setVisibility(View.INVISIBLE);
			mHighCouponPriceText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));
			mHighCouponPriceChosenLine.setVisibility(View.VISIBLE);
			mPriceImage.setImageDrawable(getResources().getDrawable(R.drawable(this, "activity_goods_price")));
			mPriceText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mPriceChosenLine.setVisibility(View.INVISIBLE);
		} else if (layout == mPriceLayout) {
			mTotalText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mTotalChosenLine.setVisibility(View.INVISIBLE);
			mSaleText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mSaleChosenLine.setVisibility(View.INVISIBLE);
			mHighCouponPriceText.setTextAppearance(this, R.style(this, "module_1_text_2_1"));
			mHighCouponPriceChosenLine.setVisibility(View.INVISIBLE);
			// mPriceState is still the value from before the click here, because onClick calls
			// this before flipping it: state 0 or 2 shows the low icon to match the "lowgoodprice"
			// about to be set, and state 1 shows the high icon to match "highgoodprice".
			if (mPriceState == 2 || mPriceState == 0) {
				mPriceImage
						.setImageDrawable(getResources().getDrawable(R.drawable(this, "activity_goods_price_low")));
			} else if (mPriceState == 1) {
				mPriceImage.setImageDrawable(getResources().getDrawable(
						R.drawable(this, "activity_goods_price_high")));
			}
			mPriceText.setTextColor(getResources().getColor(R.color(this, "main_text_1")));
			mPriceChosenLine.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 刷新商品数据.
	 */
	private void refreshData() {
		// Re-requests the first results for the current key and sets the adapter's load type to 1,
		// as mRefreshListener does; unlike that listener, it casts the adapter without a null
		// check.
		GoodsSortFenyeLoader.getInstance(App.mContext).refreshResource(mCurrentSearch,
				mSortType);
		GoodsAdapter adapter = (GoodsAdapter) mGridView.getAdapter();
		adapter.setLoadType(1);
	}

	/**
	 * 商品搜索.
	 */
	private void searchData() {
		// The sort bar and history stay hidden until mInitHandler shows the results.
		mSortLayout.setVisibility(View.GONE);
		mSearchHistoryView.setVisibility(View.GONE);
		// 开始加载
		mWaitDialog.onShow();
		// 更新数据
		GoodsAdapter adapter = (GoodsAdapter) mGridView.getAdapter();
		if (adapter != null) {
			adapter.setLoadType(1);
		}
		// 加载数据
		try {
			// Spaces become underscores before URL encoding, so "a b" is sent as "a_b"; this value
			// is the key for every loader call and for the comparison with mLastSearch.
			mCurrentSearch = URLEncoder.encode(
					mSearchText.getText().toString().replace(" ", "_"), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		GoodsSortFenyeLoader.getInstance(App.mContext).loadResource(mCurrentSearch, mSortType);
	}

	/**
	 * 搜索历史记录.
	 * 
	 * @param history
	 *            历史记录
	 */
	private void searchHistory(String history) {
		// searchData re-encodes from the text box and overwrites this value; the history listener
		// fills the box with the same name first, so both yield the same key.
		try {
			mCurrentSearch = URLEncoder.encode(history, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mSortType = "";
		changeSortChosenView(mTotalLayout);
		searchData();
	}

	/**
	 * Runs on the main thread and receives the arg1 codes set by mBroadcastReceiver.
	 */
	Handler mInitHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Every result, failures included, closes the wait dialog and stops the refresh
			// spinner.
			mWaitDialog.onCancle();// 加载完成，取消等待对话框
			mSwipeLayout.setRefreshing(false);// 关闭下拉刷新
			// The same query and sort as the adapter already on screen means the loader's data for
			// that key changed, so the adapter is only notified; any other pair is treated as a
			// new search.
			if (msg.arg1 == 1) {// 正常加载（初次加载或刷新）
				// 当加载的数据与原数据相同时，不需要再进行数据处理
				if (mCurrentSearch.equals(mLastSearch) && mSortType.equals(mLastSortType)) {
					if (mGoodsAdapter != null) {// 有数据，需要显示
						mSortLayout.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.VISIBLE);
						mGoodsAdapter.notifyDataSetChanged();
					}
				} else {
					// 新的搜索新加入到用户搜索记录
					saveSearchHistory();
					// 显示商品icon栏
					mSortLayout.setVisibility(View.VISIBLE);
					// 显示搜索结果栏
					mGridView.setVisibility(View.VISIBLE);
					// 下拉过
					mIsInitDown = true;
					// 设置上一次内容
					mLastSearch = mCurrentSearch;
					// Storing the pair makes later results for the same key take the reuse branch
					// instead of rebuilding the adapter.
					mLastSortType = mSortType;
					// 加载资源
					mGoodsAdapter = new GoodsAdapter(SearchActivity.this, GoodsSortFenyeLoader.getInstance(
							App.mContext).get(mCurrentSearch, mSortType));
					// 下拉刷新的话需要重新添加分页加载监听器
					mGoodsAdapter.setOnLoadListener(mOnLoadListener);
					mGoodsAdapter.setColumnCount(2);
					// 监听Item
					mGoodsAdapter.setOnItemClickListener(mOnItemClickListener);
					// Replacing the adapter swaps the list over to the loader's data for the new
					// key.
					mGridView.setAdapter(mGoodsAdapter);
				}
			} else if (msg.arg1 == 0) {// 加载失败
				// mIsInitDown becomes true only after a new search has produced results; before
				// that, a failure shows the no-data notice, and afterwards it shows only a toast.
				if (mIsInitDown) {
					// 返回结果失败
					Toast.makeText(SearchActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
				} else { // 没有下拉过,查询结果无数据,并显示notice
					mNodataView.setVisibility(View.VISIBLE);
				}
			} else if (msg.arg1 == 2) { // 上拉加载完毕
				// 当加载的数据与原数据相同时，不需要再进行数据处理
				if (mCurrentSearch.equals(mLastSearch) && mSortType.equals(mLastSortType)) {
					// 到达最底部，提示已加载全部商品
					if (mGoodsAdapter != null) {// 有数据，需要显示
						mSortLayout.setVisibility(View.VISIBLE);
						mGridView.setVisibility(View.VISIBLE);
						// Load type 2 is set only when the bottom is reached for the key already
						// on screen.
						mGoodsAdapter.setLoadType(2);
					}
				} else {
					// 新的搜索新加入到用户搜索记录
					saveSearchHistory();
					// 显示商品icon栏
					mSortLayout.setVisibility(View.VISIBLE);
					// 显示搜索结果栏
					mGridView.setVisibility(View.VISIBLE);
					// 下拉过
					mIsInitDown = true;
					// 设置上一次内容
					mLastSearch = mCurrentSearch;
					// A new search whose first result already reaches the bottom comes here; the
					// adapter is built as for code 1 and load type 2 is not set.
					mLastSortType = mSortType;
					// 加载资源
					mGoodsAdapter = new GoodsAdapter(SearchActivity.this, GoodsSortFenyeLoader.getInstance(
							App.mContext).get(mCurrentSearch, mSortType));
					// 下拉刷新的话需要重新添加分页加载监听器
					mGoodsAdapter.setOnLoadListener(mOnLoadListener);
					mGoodsAdapter.setColumnCount(2);
					// 监听Item
					mGoodsAdapter.setOnItemClickListener(mOnItemClickListener);
					mGridView.setAdapter(mGoodsAdapter);
				}
			}
		}
	};
	/** 搜索广播. */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing status extra defaults to false and is handled as a failure.
			boolean status = intent.getBooleanExtra("baseloader_status", false);
			// Success is split by whether the loader reports the bottom for the current key: code
			// 2 if it does, code 1 if not.
			if (status) {// 加载成功（分成初次加载或刷新，以及上拉加载）
				// 刷新数据
				if (GoodsSortFenyeLoader.getInstance(App.mContext).isReachBottom(
						mCurrentSearch, mSortType)) {// 到达最底部，显示以加载全部
					Message msg = mInitHandler.obtainMessage();
					msg.arg1 = 2;
					mInitHandler.sendMessage(msg);
				} else { // 未到达最底部
					Message msg = mInitHandler.obtainMessage();
					msg.arg1 = 1;
					mInitHandler.sendMessage(msg);
				}
			} else {
				Message msg = mInitHandler.obtainMessage();
				msg.arg1 = 0;
				// The loader's message is attached as obj; the handler decides only on arg1.
				msg.obj = intent.getStringExtra("message");
				mInitHandler.sendMessage(msg);
			}
		}
	};

	FenYeAdapter.OnLoadListener mOnLoadListener = new FenYeAdapter.OnLoadListener() {
		@Override
		public void onLoad() {
			// Called by the adapter when paging is needed; it asks the loader for the current key
			// again, and the result returns through the same broadcast path.
			GoodsSortFenyeLoader.getInstance(App.mContext).loadResource(mCurrentSearch,
					mSortType);
		}
	};

	private SwipeRefreshLayout.OnRefreshListener mRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			GoodsSortFenyeLoader.getInstance(App.mContext).refreshResource(mCurrentSearch,
					mSortType);
			GoodsAdapter adapter = (GoodsAdapter) mGridView.getAdapter();
			// The adapter is null before the first successful search, so a pull at that point only
			// calls the loader.
			if (adapter != null) {
				adapter.setLoadType(1);
			}
		}
	};

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Looks up the position in mGoodsAdapter, the adapter the handler last built.
			GoodsBean searchBean = mGoodsAdapter.getItem(position);
			int days = SoftwareData.getUserDays(SearchActivity.this);
			// The Umeng event is sent only once SoftwareData reports at least 2 user days;
			// Statistics.clickCoupons is called on every click.
			if (days >= 2) {
				// 友盟统计
				MobclickAgent.onEvent(SearchActivity.this,
						getString(R.string(SearchActivity.this, "statistics_click_coupon")),
						getString(R.string(SearchActivity.this,
								"statistics_click_coupon_search")));
			}
			// 点击优惠券统计
			Statistics.clickCoupons(SearchActivity.this, searchBean.getGoods_id());
			Intent intent = new Intent(SearchActivity.this, AliWebViewActivity.class);
			// These keys carry the goods page, promotion link, name, coupon amount and validity
			// period to AliWebViewActivity.
			Bundle bundle = new Bundle();
			bundle.putString("url", searchBean.getGoods_info_url());
			bundle.putString("title", "商品详情");
			bundle.putString("receive", searchBean.getPromote_link());
			bundle.putString("receivetitle", searchBean.getGoods_name());
			bundle.putString("fromwhere",
					getString(R.string(SearchActivity.this, "statistics_click_coupon_search")));
			bundle.putInt("couponprice", searchBean.getCut_money());
			bundle.putString("start_time", searchBean.getStart_time());
			bundle.putString("end_time", searchBean.getEnd_time());
			intent.putExtras(bundle);
			startActivity(intent);
		}
	};

	/** 商品历史清单的监听器. */
	AdapterView.OnItemClickListener mHistoryItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The history list's adapter may be unset when no history existed at start-up.
			SearchHistoryAdapter adapter = (SearchHistoryAdapter) mSearchHistory.getAdapter();
			if (adapter != null) {
				HistoryBean history = adapter.getItem(position);
				mSearchText.setText(history.getHistoryName());
				searchHistory(history.getHistoryName());
			}
		}
	};

	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// A search runs only for non-empty text whose encoding differs from
				// mCurrentSearch; this check encodes without replacing spaces, so "a b" gives
				// "a+b" against a stored "a_b" and the search runs again.
				if (v == mSearchBtn && mSearchText.getText().toString() != null
						&& !mCurrentSearch.equals(URLEncoder.encode(
								mSearchText.getText().toString(), "utf-8"))
						&& mSearchText.getText().toString().length() > 0) {
					mSortType = "";
					changeSortChosenView(mTotalLayout);
					searchData();
				} else if (v == mNodataView) {
					mNodataView.setVisibility(View.GONE);
					mSortType = "";
					changeSortChosenView(mTotalLayout);
					searchData();
				} else if (v == mBackBtn) {
					SearchActivity.this.finish();
				} else if (v == mTotalLayout) {
					// Choosing a fixed sort resets mPriceState to 0, so the next price tap starts
					// with the low order; the refresh is skipped when the sort equals
					// mLastSortType, which only the handler updates.
					mPriceState = 0;
					mSortType = "";
					if (!mSortType.equals(mLastSortType)) {
						changeSortChosenView(mTotalLayout);
						refreshData();
					}
				} else if (v == mSaleLayout) {
					mPriceState = 0;
					mSortType = "sale";
					if (!mSortType.equals(mLastSortType)) {
						changeSortChosenView(mSaleLayout);
						refreshData();
					}
				} else if (v == mHighCouponPriceLayout) { // 高优惠券价格排序
					mPriceState = 0;
					mSortType = "highpricecoupon";
					if (!mSortType.equals(mLastSortType)) {
						changeSortChosenView(mHighCouponPriceLayout);
						refreshData();
					}
				} else if (v == mPriceLayout) {
					// The price tab always refreshes and toggles its order: from state 0 it goes
					// to 1 and "lowgoodprice", the next tap to 2 and "highgoodprice", and the tap
					// after that back to 1.
					mSortType = "";
					changeSortChosenView(mPriceLayout);
					if (mPriceState == 2 || mPriceState == 0) {
						mPriceState = 1;
						mSortType = "lowgoodprice";
					} else if (mPriceState == 1) {
						mPriceState = 2;
						mSortType = "highgoodprice";
					}
					refreshData();
				} else if (v == mClearSearchHistory) { // 清除所有搜索历史
					// Clears the stored history and hides the section; mHistoryAdapter is kept and
					// gets notified after the next new search.
					GoodsManager.getInstance(SearchActivity.this).clearSearchHistory();
					mSearchHistoryView.setVisibility(View.GONE);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	};

	/** 点击搜索输入框，显示搜索记录. */
	View.OnTouchListener mSearchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// On finger-up the history is shown if any exists and the results are hidden;
			// returning false lets the EditText still handle the touch for focus and cursor.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// 如果有搜索记录，那么显示搜索记录.
				if (GoodsManager.getInstance(SearchActivity.this).getSearchHistory().size() > 0) {
					mSearchHistoryView.setVisibility(View.VISIBLE);
				}
				// 隐藏商品信息和排序栏
				mGridView.setVisibility(View.GONE);
				mSortLayout.setVisibility(View.GONE);
			}
			return false;
		}
	};

	/** 输入搜索内容后监听. */
	TextView.OnEditorActionListener mOnEditActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the Go action starts a search, with none of the empty-text or same-query checks
			// the search button makes; returning true consumes every editor action.
			if (actionId == EditorInfo.IME_ACTION_GO) { // 键盘的前往
				searchData();
			}
			return true;
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared loader and unregisters the receiver registered in init, then cancels
		// and drops the wait dialog.
		GoodsSortFenyeLoader.getInstance(App.mContext).release();
		unregisterReceiver(mBroadcastReceiver);
		if (mWaitDialog != null) {
			mWaitDialog.onCancle();
			mWaitDialog = null;
		}
	}
}
