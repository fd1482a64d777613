/*
 * Shows the signed-in user's balance and rebate from IncomeLoader's in-memory snapshot, then asks
 * the loader to fetch them again. onCreate gives the loader the user id, draws whatever snapshot
 * is held, registers for the loader's action, and only then starts the load, so the reply cannot
 * be missed. A successful broadcast redraws from the new snapshot. A failed one keeps the old
 * values and shows a toast.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.coupon.logic.money.IncomeSnapshot;
import com.mobi.tool.R;

/**
 * Shows the signed-in user's balance and rebate as IncomeLoader holds them, and loads them again.
 */
public class IncomeDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "activity_incomedetail"));
        findViewById(R.id(this, "activity_incomedetail_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        IncomeLoader incomeLoader = IncomeLoader.getInstance(this);
        // The loader needs the user id before loadResource is called.
        incomeLoader.setUserId(CouponAccountManager.getInstance(this).getCouponUser().getUser_id());
        // Drawing before the load shows the held values at once, instead of empty fields while the
        // request runs.
        refreshView();
        registerReceiver(mBroadcastReceiver, new IntentFilter(incomeLoader.getAction()));
        incomeLoader.loadResource();
    }

    /**
     * Both figures are read from the loader's snapshot on each call and put into format-string
     * resources, so this method can run on every successful broadcast.
     */
    private void refreshView() {
        IncomeSnapshot income = IncomeLoader.getInstance(this).getMemorySnapshot();
        ((TextView) findViewById(R.id(this, "activity_incomedetail_balance")))
                .setText(getString(R.string(this, "activity_incomedetail_balance"), income.getMoney()));
        ((TextView) findViewById(R.id(this, "activity_incomedetail_rebate")))
                .setText(getString(R.string(this, "activity_incomedetail_rebate"), income.getFlMoney()));
    }

    BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "baseloader_status" extra counts as failure.
            if (intent.getBooleanExtra("baseloader_status", false)) {
                refreshView();
            } else {
                Toast.makeText(IncomeDetailActivity.this, getString(R.string(IncomeDetailActivity.this, "activity_incomedetail_loadfail")), Toast.LENGTH_SHORT).show();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The receiver is unregistered here, so no broadcast can reach a destroyed screen.
        unregisterReceiver(mBroadcastReceiver);
        super.onDestroy();
    }
}
