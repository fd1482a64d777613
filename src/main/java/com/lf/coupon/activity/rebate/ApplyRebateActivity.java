/*
 * Lets the user submit an order number for a rebate and shows whether the request was accepted. A
 * submit, from the button or the keyboard's Go action, builds a LoadParam from the current user id
 * and the typed order number. It then registers the receiver on the action that the loader reports
 * for those parameters and starts the load. The receiver dismisses the wait dialog, reads the
 * resulting RebateRecord and shows either the success panel or the fail panel. The fail panel
 * shows the failure text and a contact link to the feedback screen. mLoadParam is shared by the
 * submit, the receiver and onDestroy, so all three reach the same loader instance.
 */
package com.lf.coupon.activity.rebate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.activity.FeedbackActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.rebate.ApplyRebateLoader;
import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.WaitDialog;
import com.lf.coupon.activity.WebActivity2;
import com.mobi.tool.R;

public class ApplyRebateActivity extends Activity {

    /**
     * Read again on every submit, so each request carries the field's text at the moment it is
     * sent.
     */
    private EditText mOrderIdEdit;
    /**
     * Becomes true after the first registration and stays true; it guards each unregister, because
     * Android throws IllegalArgumentException for a receiver that is not registered.
     */
    private boolean mInitBr;
    /**
     * Shown when a submit starts and dismissed when any result broadcast arrives.
     */
    private WaitDialog mWaitDialog;
    /**
     * Parameters of the latest submit. They act as the key for every ApplyRebateLoader.getInstance
     * lookup in this class.
     */
    private LoadParam mLoadParam;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this,"activity_applyrebate"));

        findViewById(R.id(this,"activity_applyrebate_back")).setOnClickListener(mOnClickListener);
        findViewById(R.id(this,"activity_applyrebate_orderimage")).setOnClickListener(mOnClickListener);
        findViewById(R.id(this,"activity_applyrebate_submit")).setOnClickListener(mOnClickListener);
        mOrderIdEdit = (EditText)findViewById(R.id(this,"activity_applyrebate_editorder"));
        mWaitDialog = new WaitDialog(this,getString(R.string(this,"activity_applywait")),true,false);
        mOrderIdEdit.setOnEditorActionListener(mOnEditActionListener);
        findViewById(R.id(this, "activity_applyrebate_des_detail")).setOnClickListener(mOnClickListener);

        // Counted once as a statistics event for entering the rebate screen.
        DataCollect.getInstance(this).onceEvent(this,this.getString(R.string(this,"statistics_rebate")),this.getString(R.string(this,"statistics_enter_rebate")));
    }

    /**
     * Routes a click by comparing the view id with ids looked up by name. The contact branch can
     * fire only after showApplyFailView has attached this listener to that view.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(R.id(ApplyRebateActivity.this,"activity_applyrebate_back") == v.getId()){
                finish();
            } else if(R.id(ApplyRebateActivity.this,"activity_applyrebate_orderimage") == v.getId()){
                Intent newintent = new Intent(ApplyRebateActivity.this,RebateRecordActivity.class);
                startActivity(newintent);
            } else if(R.id(ApplyRebateActivity.this,"activity_applyrebate_submit") == v.getId()){
                applyRebateOrder();
            } else if(R.id(ApplyRebateActivity.this,"activity_applyrebate_des_detail") == v.getId()) {
                Intent intent = new Intent(ApplyRebateActivity.this,WebActivity2.class);
                intent.putExtra("title", ApplyRebateActivity.this.getString(R.string(ApplyRebateActivity.this, "activity_applyrebate")));
                // The help page address is LocalConsts.HOST followed by the help path string
                // resource.
                intent.putExtra("showUri", LocalConsts.HOST + ApplyRebateActivity.this.getString(R.string(ApplyRebateActivity.this, "applyrebate_help")));
                ApplyRebateActivity.this.startActivity(intent);
            } else if(R.id(ApplyRebateActivity.this,"layout_activity_applyrebate_fail_contact") == v.getId()){
                Intent intent = new Intent(ApplyRebateActivity.this,FeedbackActivity.class);
                ApplyRebateActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * A missing "baseloader_status" extra defaults to false, so it is handled like a failed load
     * and shows the failure toast.
     */
    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean status = intent.getBooleanExtra("baseloader_status", false);
            // Dismissed before branching, so success, rejection and load failure all close the
            // dialog.
            mWaitDialog.onCancle();
            if(status){
                // The result is read from the loader instance keyed by the same mLoadParam that
                // was used to load it.
                RebateRecord rebateRecord = ApplyRebateLoader.getInstance(ApplyRebateActivity.this, mLoadParam).get();
                // Only status 1 counts as success. Every other value, including 0 and 2, goes to
                // the fail panel.
                if(rebateRecord.getStatus() == 1)
                    showApplySuccessView(rebateRecord);
                else {
                    showApplyFailView(rebateRecord);
                }
            } else {
                Toast.makeText(ApplyRebateActivity.this, getString(R.string(ApplyRebateActivity.this, "activity_applyrebate_applyfail")), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Only IME_ACTION_GO submits. Returning true consumes every editor action, including the ones
     * that are ignored.
     */
    TextView.OnEditorActionListener mOnEditActionListener = new TextView.OnEditorActionListener(){
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                applyRebateOrder();
            }
            return true;
        }
    };

    /**
     * Builds the request, registers the result receiver for it and starts the load. Empty
     * input only shows a hint toast and sends nothing.
     */
    private void applyRebateOrder(){
        // Any text of length above zero passes this check, so an order number made only of spaces
        // is still sent.
        if ((mOrderIdEdit.getText().toString()) != null && (mOrderIdEdit.getText().toString().length() > 0)) {
            mWaitDialog.onShow();
            // Every submit builds its request parameters from the field. The receiver leaves the
            // earlier submit's loader, which is released, before it listens on this one.
            if (mInitBr) {
                unregisterReceiver(mBroadcastReceiver);
                ApplyRebateLoader.getInstance(this, mLoadParam).release();
            }
            mLoadParam = new LoadParam();
            // Dereferences the current coupon user, so a signed-in user must exist before a
            // submit.
            mLoadParam.addPostParams("user_id", CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
            mLoadParam.addPostParams("order_num", mOrderIdEdit.getText().toString());
            // The receiver listens on the action reported by the loader for this parameter
            // set, so mLoadParam has to be set before this lookup.
            IntentFilter intentFilter = new IntentFilter(ApplyRebateLoader.getInstance(this, mLoadParam).getAction());
            registerReceiver(mBroadcastReceiver, intentFilter);
            mInitBr = true;

            // addEvent counts every apply attempt. onceEvent counts the applying person a single
            // time.
            DataCollect.getInstance(this).addEvent(this,this.getString(R.string(this,"statistics_rebate")),this.getString(R.string(this,"statistics_apply_rebate_time")));
            DataCollect.getInstance(this).onceEvent(this,this.getString(R.string(this,"statistics_rebate")),this.getString(R.string(this,"statistics_apply_rebate_person")));

            // The load starts only after the receiver is registered for its action, so the result
            // broadcast has a listener.
            ApplyRebateLoader.getInstance(this, mLoadParam).loadResource();
        } else {
            Toast.makeText(this, getString(R.string(this, "activity_applyrebate_typeorderid")), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the success panel and hides the fail panel. The record argument is not read.
     */
    private void showApplySuccessView(RebateRecord rebateRecord){
        findViewById(R.id(this,"layout_activity_applyrebate_success")).setVisibility(View.VISIBLE);
        findViewById(R.id(this,"layout_activity_applyrebate_fail")).setVisibility(View.GONE);

    }

    /**
     * Swaps the panels and fills in the server's failure text. It also wires the contact link,
     * which opens FeedbackActivity through mOnClickListener.
     */
    private void showApplyFailView(RebateRecord rebateRecord){
        findViewById(R.id(this,"layout_activity_applyrebate_fail")).setVisibility(View.VISIBLE);
        findViewById(R.id(this,"layout_activity_applyrebate_success")).setVisibility(View.GONE);

        TextView failReasonText = (TextView)findViewById(R.id(this,"layout_activity_applyrebate_fail_reason"));
        failReasonText.setText(rebateRecord.getFailure_info());

        TextView contactText = (TextView)findViewById(R.id(this,"layout_activity_applyrebate_fail_contact"));
        contactText.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a submit registered the receiver; a screen closed without
        // submitting skips this.
        if(mInitBr){
            unregisterReceiver(mBroadcastReceiver);
        }

        // Releases the loader keyed by the parameters of the last submit.
        ApplyRebateLoader.getInstance(this, mLoadParam).release();
    }
}
