/*
 * Renders goods records as cells for a paged list and supplies that list's footer and loading
 * views. getView inflates a cell once and caches its child views in a ViewHolder stored as the
 * view tag. On every call it fills the name, image, prices, coupon amount, sales count and
 * shop-type icon from the GoodsBean at that position. getLoadedView returns a footer whose notice
 * area starts an external intent through joinQQGroup, and getLoadingView builds a plain spinner
 * row.
 */
package com.lf.coupon.activity.goods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.view.tools.FenYeAdapter;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class GoodsAdapter extends FenYeAdapter<GoodsBean> {

    private String TAG = "GoodsAdapter";

    public GoodsAdapter(Context context, List<GoodsBean> list) {
        // The list is cast to ArrayList, so passing any other List implementation throws
        // ClassCastException here.
        super(context, (ArrayList<GoodsBean>) list);
    }

    @Override
    public View getView(int position, View convertView) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null parent drops the layout root's own layout attributes, which is
            // why the layout params are set by hand below.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "activity_goods_listitem"), null);
            viewHolder.image = (MyImageView) convertView.findViewById(R.id(getContext(), "activity_classification_listitem_image"));
            viewHolder.name = (TextView) convertView.findViewById(R.id(getContext(), "activity_classification_listitem_name"));
            viewHolder.afterconpou = (TextView) convertView.findViewById(R.id(getContext(), "activity_goods_listitem_afterconpon"));

            viewHolder.getcouponpersoncount = (TextView) convertView.findViewById(R.id(getContext(), "classification_item_content_coupon_num"));
            viewHolder.goods_price = (TextView) convertView.findViewById(R.id(getContext(), "cactivity_goods_listitem_oriprice"));
            viewHolder.conpouprice = (TextView) convertView.findViewById(R.id(getContext(), "activity_goods_listitem_conpouprice"));
            viewHolder.platform = (ImageView) convertView.findViewById(R.id(getContext(), "activity_classification_listitem_name_platform"));

            // Weight 1.0 with MATCH_PARENT width lets the cell take an equal share of a table
            // row's width with its siblings.
            TableRow.LayoutParams tableLp = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
            // Margins are chosen only when a view is first inflated, so a recycled view keeps the
            // side picked for the position it was created at; position 4 gets a 3dp right margin,
            // position 5 a 3dp left margin.
            if (position % 2 == 0) {
                //偶数放左边
                tableLp.rightMargin = UnitConvert.DpToPx(getContext(), 3.0F);
            } else {
                //奇数放右边
                tableLp.leftMargin = UnitConvert.DpToPx(getContext(), 3.0F);
            }
            convertView.setLayoutParams(tableLp);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Positions at or past getRealCount() are returned without any data bound.
        if (position < getRealCount()) {
            GoodsBean bean = getItem(position);
            // Comparing with the literal first means a null shop type falls into the else branch
            // instead of throwing.
            if ("天猫".equals(bean.getShop_type())) {
                viewHolder.platform.setImageDrawable(getContext().getResources().getDrawable(R.drawable(getContext(), "activity_classification_listitem_name_platform")));
            } else {
                viewHolder.platform.setImageDrawable(getContext().getResources().getDrawable(R.drawable(getContext(), "activity_classification_listitem_name_platform_tb")));

            }
            viewHolder.image.setImagePath(bean.getGoods_image());
            viewHolder.name.setText(bean.getGoods_name());
            viewHolder.conpouprice.setText(bean.getCut_money() + "元券");
            // The pattern has no grouping and only optional digits, so 30.0 prints as 30 and 12.50
            // as 12.5, with up to eleven fraction digits kept.
            DecimalFormat decimalFormat = new DecimalFormat("###################.###########");

            viewHolder.afterconpou.setText(decimalFormat.format(bean.getCoupons_money()) + "");
            viewHolder.goods_price.setText("¥" + decimalFormat.format(bean.getGoods_price()));
            // setFlags replaces every paint flag with strike-through alone, which clears
            // anti-aliasing, so the next line turns it back on.
            viewHolder.goods_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间横线
            viewHolder.goods_price.getPaint().setAntiAlias(true);//抗锯齿

            viewHolder.getcouponpersoncount.setText(bean.getGoods_sales() + "");

        }
        return convertView;
    }

    @Override
    public View getLoadedView() {

        // A new footer is inflated on each call, with a click handler attached to its notice area.
        View view = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "layout_adapter_goods_footerview"), null);

        view.findViewById(R.id(getContext(), "layout_adapter_goods_footerview_noticelayout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The boolean result is ignored, so when no app can handle the intent the click
                // simply does nothing.
                GoodsAdapter.this.joinQQGroup("YOUR_QQ_GROUP_KEY");
            }
        });

        return view;
    }

    @Override
    public View getLoadingView() {
        // The spinner row is 60dp tall with a fifth of that as top and bottom padding; at 3x
        // density that is 180px with 36px on each side, leaving 108px for the spinner.
        int height = UnitConvert.DpToPx(getContext(), 60);
        ProgressBar progressBar = new ProgressBar(getContext());
        progressBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        progressBar.setPadding(0, height / 5, 0, height / 5);
        return progressBar;
    }

    /****************
     * 发起添加群流程。
     *
     * @param key 由官网生成的key
     * @return 返回true表示呼起手Q成功，返回false表示呼起失败
     ******************/
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        // The key is appended unencoded to a fixed query string that is already percent-encoded.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            // startActivity throws when no installed app handles the URI; that exception is caught
            // below and reported as false.
            getContext().startActivity(intent);
            return true;
        } catch (Exception e) {
            // 未安装手Q或安装的版本不支持
            return false;
        }
    }

    /**
     * Holds the child views found once at inflation, so rebinding a recycled cell skips
     * findViewById.
     */
    class ViewHolder {
        ImageView platform;
        MyImageView image;
        TextView name, afterconpou, goods_price, getcouponpersoncount, conpouprice;

    }
}
