/*
 * Collects the feedback the user types and posts it to the server's "/feedback" path with the
 * signed-in user's id, then closes the screen once the server accepts it. The back and submit
 * buttons share one click listener, which tells them apart by view id. submit trims the text and
 * stops with a toast if nothing is left. Otherwise it builds a POST task and hands it to
 * DownloadCenter. Both result callbacks go through runOnUiThread, so the toast and finish run on
 * the main thread whichever thread calls them.
 */
package com.lf.coupon.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.mm.control.tool.ApiResponseInserter;
import com.mobi.tool.R;

import org.json.JSONObject;

/**
 * Sends the user's feedback to the server, then closes.
 */
public class FeedbackActivity extends Activity {

    /**
     * The text box read by submit. It is set in onCreate, so submit must not run before onCreate.
     */
    private EditText mContentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout(this, "activity_feedback"));

        findViewById(R.id(this, "activity_feedback_back")).setOnClickListener(mOnClickListener);
        findViewById(R.id(this, "activity_feedback_submit")).setOnClickListener(mOnClickListener);
        mContentEdit = (EditText) findViewById(R.id(this, "activity_feedback_content"));
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids are looked up by resource name on every click. Back closes the screen and sends
            // nothing.
            if (R.id(FeedbackActivity.this, "activity_feedback_back") == v.getId()) {
                finish();
            } else if (R.id(FeedbackActivity.this, "activity_feedback_submit") == v.getId()) {
                submit();
            }
        }
    };

    private void submit() {
        // Trimming comes before the empty check, so text of only spaces counts as empty. For
        // example, "   " becomes "" with length 0, which shows the prompt toast and sends no
        // request.
        String content = mContentEdit.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(this, getString(R.string(this, "activity_feedback_typecontent")), Toast.LENGTH_SHORT).show();
            return;
        }
        String userId = CouponAccountManager.getInstance(this).getCouponUser().getUser_id();
        DownloadCheckTask task = LoadUtils.newTask(this, "/feedback");
        task.isPost = true;
        // A missing user id is still sent, as an empty string, so the parameter is always present.
        task.addParams("user_id", userId == null ? "" : userId);
        task.addParams("content", content);
        // Each override calls super first, so ApiResponseInserter's own handling runs before this
        // screen reacts.
        DownloadCenter.getInstance(this).start(task, new ApiResponseInserter() {
            @Override
            public void onSuccess(JSONObject json) {
                super.onSuccess(json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(FeedbackActivity.this, getString(R.string(FeedbackActivity.this, "activity_feedback_success")), Toast.LENGTH_SHORT).show();
                        // The screen closes only on success. On error it stays open with the text
                        // kept, so the user can submit again.
                        finish();
                    }
                });
            }

            @Override
            public void onErr(int status, final String err) {
                super.onErr(status, err);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The server's error text is shown as given. err is final so the Runnable
                        // can read it.
                        Toast.makeText(FeedbackActivity.this, err, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}
