/*
 * Inflates the view_coupon_find_finding layout; each getView call creates a new view with no
 * parent attached.
 */
package com.lf.coupon.com.lf.coupon.view;

import android.content.Context;
import android.view.View;

import com.lf.app.App;

public class FindingCouponView {
    private Context mContext;

    public FindingCouponView(Context context){
        mContext = context;
    }

    public View getView(){
        return View.inflate(mContext, App.layout("view_coupon_find_finding"), null);
    }
}
