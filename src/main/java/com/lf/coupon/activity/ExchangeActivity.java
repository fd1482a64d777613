/*
 * Shows the exchangeable goods fetched for the current user in a plain list. When one is tapped,
 * it asks to exchange it to the account number and name typed in the two fields. A tap with an
 * empty number only shows a toast; a successful exchange shows a toast and reloads IncomeLoader;
 * failures show the server's message as a toast.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.money.IncomeLoader;
import com.lf.mm.control.exchange.ExchangeImpl;
import com.lf.mm.control.exchange.bean.GoodsBean;
import com.lf.mm.control.tool.DataResponse;
import com.mobi.tool.R;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the goods the balance can be exchanged for; tapping one exchanges it to the account typed
 * above the list.
 */
public class ExchangeActivity extends Activity {

    private EditText mNumberEdit;
    private EditText mNameEdit;
    private ArrayAdapter<String> mAdapter;
    /**
     * Starts empty and is replaced by the fetched list. Adapter rows are added in the same order,
     * so a row's position indexes this list.
     */
    private List<GoodsBean> mGoods = new ArrayList<GoodsBean>();
    private ExchangeImpl mExchangeImpl;
    private String mUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "activity_exchange"));

        findViewById(R.id(this, "activity_exchange_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNumberEdit = (EditText) findViewById(R.id(this, "activity_exchange_number"));
        mNameEdit = (EditText) findViewById(R.id(this, "activity_exchange_name"));
        ListView listView = (ListView) findViewById(R.id(this, "activity_exchange_list"));
        mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mOnItemClickListener);

        // The user id is read once here and used both for the listing and for every exchange.
        mUserId = CouponAccountManager.getInstance(this).getCouponUser().getUser_id();
        mExchangeImpl = new ExchangeImpl(this);
        mExchangeImpl.requestGetAllExchangeBean(mUserId, 1, 20, new DataResponse<List<GoodsBean>>() {
            @Override
            public void onSuccess(List<GoodsBean> goods) {
                mGoods = goods;
                for (GoodsBean bean : goods) {
                    // Each row is the activity_exchange_item format filled with the goods' name
                    // and price; the adapter refreshes the list on each add.
                    mAdapter.add(getString(R.string(ExchangeActivity.this, "activity_exchange_item"), bean.getName(), bean.getPrice()));
                }
            }

            @Override
            public void onErr(int status, String err) {
                // On failure the list stays empty and err is shown as given.
                Toast.makeText(ExchangeActivity.this, err, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This listener is built as a field before onCreate runs, but it reads the edit fields only
     * when tapped, after onCreate has found them.
     */
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String number = mNumberEdit.getText().toString().trim();
            // The number is trimmed first, so whitespace alone counts as empty and sends nothing.
            if (number.length() == 0) {
                Toast.makeText(ExchangeActivity.this, getString(R.string(ExchangeActivity.this, "activity_exchange_typeaccount")), Toast.LENGTH_SHORT).show();
                return;
            }
            // Unlike the number, the name may be left empty; it is trimmed and encoded all the
            // same.
            GoodsBean bean = mGoods.get(position);
            // The account goes into the form body as it is, so it is encoded here.
            mExchangeImpl.requestExchangeVirtualGoods(mUserId, bean.getId(), bean.getFormat_id(),
                    URLEncoder.encode(number, StandardCharsets.UTF_8), URLEncoder.encode(mNameEdit.getText().toString().trim(), StandardCharsets.UTF_8), 1,
                    new DataResponse<Boolean>() {
                        @Override
                        public void onSuccess(Boolean success) {
                            Toast.makeText(ExchangeActivity.this, getString(R.string(ExchangeActivity.this, "activity_exchange_success")), Toast.LENGTH_SHORT).show();
                            // Starts a new IncomeLoader load once the exchange has succeeded.
                            IncomeLoader.getInstance(ExchangeActivity.this).loadResource();
                        }

                        @Override
                        public void onErr(int status, String err) {
                            Toast.makeText(ExchangeActivity.this, err, Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    };
}
