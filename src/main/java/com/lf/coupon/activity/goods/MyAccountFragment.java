/*
 * Shows the user's account page: it links to web pages, an update check, feedback, login and
 * logout, and income screens, and it keeps the login header and the money amounts current.
 * onCreateView inflates the layout, finds views by resource name and attaches one shared click
 * listener. onActivityCreated then creates the UpdateManager, registers a broadcast receiver and
 * draws the login state. Login state comes from the CouponAccountManager singleton and amounts
 * from IncomeLoader's in-memory snapshot. Broadcasts for login, logout and income changes redraw
 * the page until onDestroy unregisters the receiver.
 */
package com.lf.coupon.activity.goods;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.SoftwareData;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.activity.ExchangeActivity;
import com.lf.coupon.activity.FeedbackActivity;
import com.lf.coupon.activity.IncomeDetailActivity;
import com.lf.coupon.activity.rebate.ApplyRebateActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.lf.coupon.logic.update.UpdateTaskUrl;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.lf.view.tools.WaitDialog;
import com.lf.view.tools.imagecache.MyImageView;
import com.lf.view.tools.update.UpdateManager;
import com.mobi.tool.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.utils.Log;

import java.util.HashMap;

public class MyAccountFragment extends Fragment{
	private View mCoupon,mOrder,mCartList,mSet;
	private RelativeLayout mUpdateLayout,mFeedBackLayout,mLoginLayout;
	private TextView mNameText,mVersionText;
	private ImageView mDefaultImage,mRightArrow;
	private MyImageView mLoginImage;
	private String mDialog_Logout;
	/**
	 * Created in onActivityCreated, so the update entry's click handler depends on that callback
	 * having run first.
	 */
	private UpdateManager mUpdateManager;
	/**
	 * Shown when a login starts and cancelled by the receiver when any account broadcast arrives,
	 * so a login that never broadcasts leaves it showing.
	 */
	private WaitDialog mWaitDialog;
	/**
	 * Dispatches first by identity against the stored views, then by resource id for the three
	 * income entries that no field holds.
	 */
	View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(v == mCoupon) {
				Log.d("MyAccountFragment", "跳转了???");
				// Records an analytics event under one shared category, with a label for each
				// entry, before opening the page.
				MobclickAgent.onEvent(
						getActivity(),
						getString(R.string(getActivity(), "statistics_click_thirdweb")),
						getString(R.string(getActivity(), "statistics_click_thirdweb_coupon")));
				// The web view activity reads its page title and address from the "title" and
				// "url" extras.
				Intent intent = new Intent(getActivity(), AliWebViewActivity.class);
				intent.putExtra("title", getActivity().getResources().getString(R.string(getActivity(), "fragment_myaccount_mycoupon")));
				intent.putExtra("url", "https://h5.m.taobao.com/awp/coupon/list.htm");
				getActivity().startActivity(intent);
			} else if(v == mOrder) {
				MobclickAgent.onEvent(
						getActivity(),
						getString(R.string(getActivity(), "statistics_click_thirdweb")),
						getString(R.string(getActivity(), "statistics_click_thirdweb_order")));
				Intent intent = new Intent(getActivity(), AliWebViewActivity.class);
				intent.putExtra("title", getActivity().getResources().getString(R.string(getActivity(), "fragment_myaccount_order")));
				intent.putExtra("url", "http://h5.m.taobao.com/mlapp/olist.html");
				getActivity().startActivity(intent);
			} else if(v == mCartList) {
				MobclickAgent.onEvent(
						getActivity(),
						getString(R.string(getActivity(), "statistics_click_thirdweb")),
						getString(R.string(getActivity(), "statistics_click_thirdweb_cartlist")));
				Intent intent = new Intent(getActivity(), AliWebViewActivity.class);
				intent.putExtra("title", getActivity().getResources().getString(R.string(getActivity(), "fragment_myaccount_cartlist")));
				intent.putExtra("url", "https://h5.m.taobao.com/mlapp/cart.html");
				getActivity().startActivity(intent);
			} else if(v == mSet) {
				// the settings entry has no action
			} else if(v == mUpdateLayout) {
				// The check task is built by UpdateTaskUrl, and UpdateManager handles the result
				// and any prompt.
				mUpdateManager.checkUpdate(UpdateTaskUrl.getCheckUpdateTask(getActivity()), false);
			} else if(v == mFeedBackLayout) {
				Intent intent = new Intent(getActivity(), FeedbackActivity.class);
				// NEW_TASK lets the activity start even if the context used is not an activity
				// task.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			} else if(v == mLoginLayout) {
				// When not logged in, the wait dialog is shown before the login starts, and the
				// receiver closes it on the resulting broadcast. When logged in, a logout
				// confirmation dialog is shown instead.
				if(!CouponAccountManager.getInstance(getActivity()).isLogin()) {
					mWaitDialog.onShow();
					CouponAccountManager.getInstance(getActivity()).loginTaoBao();
				}else{
					View xmlLayout = LayoutInflater.from(getActivity()).inflate(R.layout(getActivity(), "dialog_account_logout"), null);
					// Maps each button id in the inflated dialog layout to its label.
					// DialogManager fills in the labels and reports clicks to
					// mDialogClickListener.
					HashMap<Integer,String> idAndContents = new HashMap<Integer, String>();
					idAndContents.put(R.id(getActivity(),"dialog_account_logout_quit"), getString(R.string(getActivity(), "dialog_account_logout")));
					idAndContents.put(R.id(getActivity(),"dialog_account_logout_cancel"), getString(R.string(getActivity(), "dialog_account_logout_cancel")));
					DialogManager.getDialogManager().onShow(getActivity(), xmlLayout, idAndContents, mDialog_Logout, mDialogClickListener);
				}
			}else if(R.id(getActivity(), "fragment_myaccount_mybenefit_layout") == v.getId()){
				// Requires a non-null, non-empty user id. An id of "" fails the length check and
				// shows the "log in first" toast.
				if(CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() != null && CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() > 0){
					Intent intent = new Intent(getActivity(), IncomeDetailActivity.class);	
					getActivity().startActivity(intent);
				}else{
					Toast.makeText(getActivity(), getString(R.string(getActivity(), "fragment_myaccount_loginfirst")), Toast.LENGTH_SHORT).show();
				}
			}else if(R.id(getActivity(), "fragment_myaccount_rebate_layout") == v.getId()){
				// Uses the same user-id gate as the income entry above, so it allows or blocks the
				// same users.
				if(CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() != null && CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() > 0){
					Intent intent = new Intent(getActivity(), ApplyRebateActivity.class);	
					getActivity().startActivity(intent);
				}else{
					Toast.makeText(getActivity(), getString(R.string(getActivity(), "fragment_myaccount_loginfirst")), Toast.LENGTH_SHORT).show();
				}
			}else if(R.id(getActivity(), "fragment_myaccount_balance_layout") == v.getId()){
				// Uses the same user-id gate again, this time before opening the exchange screen.
				if(CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id() != null && CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id().length() > 0){
					Intent intent = new Intent(getActivity(), ExchangeActivity.class);	
					getActivity().startActivity(intent);
				}else{
					Toast.makeText(getActivity(), getString(R.string(getActivity(), "fragment_myaccount_loginfirst")), Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	/**
	 * Handles the two logout dialog buttons and closes the dialog by the same key it was shown
	 * with. The page itself is redrawn only when the receiver gets a broadcast.
	 */
	DialogClickListener mDialogClickListener = new DialogClickListener() {
		
		public void onDialogItemClick(View view, String idName) {
			if(view.getId() == R.id(getActivity(),"dialog_account_logout_quit")) {
				// Logs out first, then closes the dialog.
				CouponAccountManager.getInstance(getActivity()).loginOut(getActivity());
				DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
			}else if(view.getId() == R.id(getActivity(),"dialog_account_logout_cancel")) {
				DialogManager.getDialogManager().onCancel(getActivity(), mDialog_Logout);
			}
		}
	};
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Every layout and id is looked up by name through the activity context, so renaming a
		// resource breaks these lookups at runtime, not at compile time.
		View view = inflater.inflate(R.layout(getActivity(), "fragment_myaccount"), null);
		mCoupon = view.findViewById(R.id(getActivity(), "fragment_myaccount_mycoupon_layout"));
		mCoupon.setOnClickListener(mOnClickListener);
		mOrder = view.findViewById(R.id(getActivity(), "fragment_myaccount_order_layout"));
		mOrder.setOnClickListener(mOnClickListener);
		mCartList = view.findViewById(R.id(getActivity(), "fragment_myaccount_cartlist_layout"));
		mCartList.setOnClickListener(mOnClickListener);
		mUpdateLayout = (RelativeLayout) view.findViewById(R.id(getActivity(), "fragment_more_update_layout"));
		mUpdateLayout.setOnClickListener(mOnClickListener);
		mFeedBackLayout = (RelativeLayout) view.findViewById(R.id(getActivity(), "fragment_more_feedback_layout"));
		mFeedBackLayout.setOnClickListener(mOnClickListener);
		mVersionText = (TextView) view.findViewById(R.id(getActivity(), "fragment_more_version"));
		mNameText = (TextView) view.findViewById(R.id(getActivity(), "fragment_myaccount_taobaoname"));
		mLoginImage = (MyImageView) view.findViewById(R.id(getActivity(), "fragment_myaccount_login_image"));
		mDefaultImage = (ImageView) view.findViewById(R.id(getActivity(), "fragment_myaccount_login_image_defult"));
		mLoginLayout = (RelativeLayout) view.findViewById(R.id(getActivity(), "fragment_myaccount_login_layout"));
		mLoginLayout.setOnClickListener(mOnClickListener);
		mRightArrow = (ImageView) view.findViewById(R.id(getActivity(), "fragment_myaccount_taobaoname_rightarrow"));
		// These three entries are not kept in fields, which is why the listener matches them by
		// id.
		view.findViewById(R.id(getActivity(), "fragment_myaccount_mybenefit_layout")).setOnClickListener(mOnClickListener);
		view.findViewById(R.id(getActivity(), "fragment_myaccount_rebate_layout")).setOnClickListener(mOnClickListener);
		view.findViewById(R.id(getActivity(), "fragment_myaccount_balance_layout")).setOnClickListener(mOnClickListener);
		// The wait dialog is built here so that it exists before any login click can reach the
		// listener.
		mWaitDialog = new WaitDialog(getActivity(), getString(R.string(getActivity(), "fragment_myaccount_wait")), true, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Placed here rather than in onCreateView because refreshLoginView calls getView(), which
		// is set only once onCreateView has returned.
		mUpdateManager = new UpdateManager(getActivity());
		// Joins the version name and the UMENG_CHANNEL meta-data with a space. For example,
		// version "1.2" on channel "abc" shows "版本:1.2 abc".
		mVersionText.setText("版本:"+SoftwareData.getVersionName(getActivity()) + " " + SoftwareData.getMetaData("UMENG_CHANNEL", getActivity()));
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("login_success");
		intentFilter.addAction("login_fail");
		intentFilter.addAction("upload_success");
		intentFilter.addAction("upload_fail");
		intentFilter.addAction("logout_success");
		intentFilter.addAction("logout_fail");
		intentFilter.addAction("not_login");
		intentFilter.addAction("com.lf.income.refresh");
		// Adds IncomeLoader's own completion action, so finished income loads update the amounts
		// shown here.
		intentFilter.addAction(IncomeLoader.getInstance(getActivity()).getAction());
		// Registered on the activity, so it must be paired with the unregister call in onDestroy.
		getActivity().registerReceiver(mAccountBr, intentFilter);
		// Draws the current state at once, because broadcasts only cover changes made after
		// registration.
		refreshLoginView();
	}
	
	@Override
	public void onResume() {
		// Starts the analytics page session, which onPause ends.
		MobclickAgent.onResume(getActivity());
		super.onResume();
	}
	
	/**
	 * Redraws the header and both amounts from the current login state. Each amount is shown as
	 * its label, a space and the value. When logged out, the header shows the default name, image
	 * and arrow, and both amounts show "0.0".
	 */
	private void refreshLoginView() {
		Log.d("MyAccountFragment", "是否登录--->"+CouponAccountManager.getInstance(getActivity()).isLogin());
		if(CouponAccountManager.getInstance(getActivity()).isLogin()) {
			mNameText.setText(CouponAccountManager.getInstance(getActivity()).getCouponUser().getName());
			mLoginImage.setVisibility(View.VISIBLE);
			mLoginImage.setImagePath(CouponAccountManager.getInstance(getActivity()).getCouponUser().getIcon_url());
			mDefaultImage.setVisibility(View.INVISIBLE);
			mRightArrow.setVisibility(View.INVISIBLE);
			// Reads only the memory snapshot and triggers no load. Fresh values arrive later
			// through the IncomeLoader broadcast handled by the receiver.
			IncomeSnapshot income = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
			TextView rebatevalue = (TextView) getView().findViewById(R.id(getActivity(), "fragment_myaccount_rebate_value"));
			rebatevalue.setText(getString(R.string(getActivity(), "fragment_myaccount_rebate_value")) + " " + income.getFlMoney());
			TextView balance = (TextView)getView().findViewById(R.id(getActivity(), "fragment_myaccount_balance"));
			balance.setText(getString(R.string(getActivity(), "fragment_myaccount_balance")) + " " + income.getMoney());
		}else{
			mNameText.setText(getResources().getString(R.string(getActivity(), "fragment_myaccount_taobaoname")));
			mLoginImage.setVisibility(View.INVISIBLE);
			mDefaultImage.setVisibility(View.VISIBLE);
			mRightArrow.setVisibility(View.VISIBLE);
			TextView rebatevalue = (TextView) getView().findViewById(R.id(getActivity(), "fragment_myaccount_rebate_value"));
			// Concatenating the double 0.0d produces the text "0.0".
			rebatevalue.setText(getString(R.string(getActivity(), "fragment_myaccount_rebate_value")) + " " + 0.0d);
			TextView balance = (TextView)getView().findViewById(R.id(getActivity(), "fragment_myaccount_balance"));
			balance.setText(getString(R.string(getActivity(), "fragment_myaccount_balance")) + " " + 0.0d);
		}
	}
	
	@Override
	public void onPause() {
		MobclickAgent.onPause(getActivity());
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		// Unregisters in onDestroy to match the registration in onActivityCreated. A receiver left
		// registered would hold this fragment after it is gone.
		getActivity().unregisterReceiver(mAccountBr);
		super.onDestroy();
	}
	
	BroadcastReceiver mAccountBr = new BroadcastReceiver(){
		
		public void onReceive(Context context, Intent intent) {
			// Income broadcasts update only the two amounts and leave the login header unchanged.
			if(intent.getAction().equals("com.lf.income.refresh") || intent.getAction().equals(IncomeLoader.getInstance(getActivity()).getAction())){
				IncomeSnapshot income = IncomeLoader.getInstance(getActivity()).getMemorySnapshot();
				TextView balance = (TextView)getView().findViewById(R.id(getActivity(), "fragment_myaccount_balance"));
				balance.setText(getString(R.string(getActivity(), "fragment_myaccount_balance")) + " " + income.getMoney());
				TextView rebatevalue = (TextView) getView().findViewById(R.id(getActivity(), "fragment_myaccount_rebate_value"));
				rebatevalue.setText(getString(R.string(getActivity(), "fragment_myaccount_rebate_value")) + " " + income.getFlMoney());
			}else{
				// After a successful login, the user id is given to IncomeLoader and a load
				// starts. That load's completion broadcast later fills in the amounts.
				if(intent.getAction().equals("login_success")){
					Log.d("MyAccountFragment", "收益模块添加用户id-->"+CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id());
					IncomeLoader.getInstance(getActivity()).setUserId(CouponAccountManager.getInstance(getActivity()).getCouponUser().getUser_id());
					IncomeLoader.getInstance(getActivity()).loadResource();
				}
				// Every other registered action, including failures, uploads and not_login, closes
				// the wait dialog and redraws the page from CouponAccountManager's current state.
				mWaitDialog.onCancle();
				refreshLoginView();
			}
		};
	};
	
}
