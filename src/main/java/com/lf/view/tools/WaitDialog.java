package com.lf.view.tools;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress dialog with a message, shown while something loads.
 */
public class WaitDialog {

    private final Context mContext;
    private final ProgressDialog mDialog;

    public WaitDialog(Context context, String message, boolean cancelable, boolean cancelOnTouchOutside) {
        mContext = context;
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(message);
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
    }

    /** Shows the dialog unless it is showing or its activity is finishing. */
    public void onShow() {
        if (mDialog.isShowing() || !(mContext instanceof Activity)) {
            return;
        }
        Activity activity = (Activity) mContext;
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            mDialog.show();
        }
    }

    public void onCancle() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
