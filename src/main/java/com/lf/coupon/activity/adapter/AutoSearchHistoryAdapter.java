/*
 * Turns stored search-history strings into list rows. Each item is split on "&&" into a JSON
 * object, a time and a result count. The JSON is parsed into one of three bean types according to
 * the keys it holds. That bean, the count and three search fields are handed to
 * FindResultCouponView, and the card it returns is placed inside an inflated history row that
 * shows the time. A failure while parsing or inflating gives a null row.
 */
package com.lf.coupon.activity.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.com.lf.coupon.view.FindResultCouponView;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchTaoKeBean;
import com.lf.coupon.logic.goods.TaoKeBean;

import java.util.List;

import org.json.JSONObject;

public class AutoSearchHistoryAdapter extends ArrayAdapter<String> {

    public AutoSearchHistoryAdapter(Context context,
                                    List<String> jsons) {
        // Resource id 0 is passed because getView inflates its own layout and never uses one from
        // the superclass.
        super(context, 0, jsons);
    }

    @Override
    @NonNull
    public View getView(int pos, @Nullable View convertView, @NonNull ViewGroup parent) {
        // Item format: json&&time&&count
        String[] content = getItem(pos).split("&&");
        // Each item needs at least three "&&"-separated parts; for example "{...}&&12:30&&3" gives
        // a time of "12:30" and a count of "3".
        String json = content[0];
        String time = content[1];
        String count = content[2];
        View view;
        try{
            JSONObject jsonObject = new JSONObject(json);
            Object bean = null;
            // With both tkRate and openId the JSON becomes a SearchTaoKeBean, with tkRate alone a
            // TaoKeBean, and otherwise a GoodsBean.
            if (jsonObject.has("tkRate")){
                if (jsonObject.has("openId")){
                    bean = JSON.parseObject(jsonObject.toString(), SearchTaoKeBean.class);
                }else{
                    bean = JSON.parseObject(jsonObject.toString(), TaoKeBean.class);
                }
            }else{
                bean = JSON.parseObject(jsonObject.toString(), GoodsBean.class);
            }
            view = View.inflate(getContext(), App.layout("item_findcoupon_history"), null);
            FindResultCouponView v = new FindResultCouponView(getContext());
            LoadParam couponLp = new LoadParam();
            // getString throws when a key is absent, which ends in the catch, so each stored JSON
            // must hold word, from_where and search_tkl.
            couponLp.addParams("word", jsonObject.getString("word"));
            couponLp.addParams("from_where", jsonObject.getString("from_where"));
            couponLp.addParams("search_tkl", jsonObject.getString("search_tkl"));
            // The count must parse as an integer; a count of 1 makes the card show a single item
            // and open it directly when clicked.
            View couponView = v.getView(bean, Integer.parseInt(count), couponLp);
            TextView tv_time = (TextView) view.findViewById(App.id("timestamp"));
            tv_time.setText(time);

            RelativeLayout layout = (RelativeLayout) view.findViewById(App.id("layout"));
            layout.addView(couponView);

            couponView.findViewById(App.id("layout_main")).setBackgroundDrawable(App.drawable("image_coupon_find_result_bg_2"));
        }catch (Exception e){
            view = null;
        }
        return view;
    }


    class ViewHolder {
        TextView nametext, destext;
        ImageView imageView;
    }
}
