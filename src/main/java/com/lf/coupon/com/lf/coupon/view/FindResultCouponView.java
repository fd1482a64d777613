/*
 * Builds the card shown for a coupon search result, and a variant for when nothing was found.
 * getView inflates a layout and fills the image and title from a GoodsBean, SearchTaoKeBean or
 * TaoKeBean. From the bean type and the result count it shows a rebate line, a price block or a
 * count line. Its click handler opens the web view for a single result, or the clipboard search
 * screen for several, using search fields from the LoadParam. getNoResultView offers a chat
 * request instead. Both handlers then notify the listener given to setCouponClickListener, if one
 * was set before the click.
 */
package com.lf.coupon.com.lf.coupon.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.lf.app.App;
import com.lf.chat.ChatMsgManager;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.coupon.activity.AliSdkWebViewProxyActivity;
import com.lf.coupon.activity.ClipBoardSearchActivity;
import com.lf.coupon.logic.account.CouponAccountManager;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.SearchTaoKeBean;
import com.lf.coupon.logic.goods.TaoKeBean;
import com.lf.tools.datacollect.DataCollect;
import com.mobi.tool.RTool;

public class FindResultCouponView {
    /**
     * Used to inflate layouts, resolve resources and start activities from the click handlers.
     */
    private Context mContext;

    public FindResultCouponView(Context context){
        mContext = context;
    }

    /**
     * An object of any other type leaves the image and title empty and is treated as a non-rebate
     * item. mCouponLp is read only when the card is clicked with a count other than 1.
     */
    public View getView(final Object object, final int resultCount, final LoadParam mCouponLp){
        View xmlLayout = LayoutInflater.from(mContext).inflate(RTool.layout(mContext, "view_coupon_find_result"), null);

        String image = "",title="";
        // True for every TaoKeBean, taken from istk() for a SearchTaoKeBean, and false for a
        // GoodsBean.
        boolean istaoke = false;
        if (object instanceof GoodsBean) {
            GoodsBean goodsBean = (GoodsBean) object;
            image = goodsBean.getGoods_image();
            title = goodsBean.getGoods_name();
        }else if (object instanceof SearchTaoKeBean){
            SearchTaoKeBean searchTaoKeBean = (SearchTaoKeBean) object;
            image = searchTaoKeBean.getPicUrl();
            title = searchTaoKeBean.getTitle();
            istaoke = searchTaoKeBean.istk();
        }else if (object instanceof TaoKeBean){
            TaoKeBean taoKeBean = (TaoKeBean) object;
            image = taoKeBean.getPict_url();
            title = taoKeBean.getTitle();
            istaoke = true;
        }

        ImageView imageView = (ImageView) xmlLayout.findViewById(RTool.id(mContext,"dialog_clipboard_search_image"));
        // Glide fetches the image asynchronously, so the returned view may show it only after
        // getView has returned.
        Glide.with(mContext).load(image).into(imageView);

        TextView titleTv = (TextView) xmlLayout.findViewById(App.id("dialog_clipboard_search_name"));
        titleTv.setText(title);

        // The format receives the count and a type word, for example 5 together with the rebate or
        // coupon word.
        String searchResultFormat = mContext.getResources().getString(RTool.string(mContext, "dialog_clipboard_search_resultcount"));
        String searchResultCount = "";
        TextView tvCount = (TextView)xmlLayout.findViewById(App.id("dialog_clipboard_search_resultcount"));
        String resultType;
        // There are four cases: a single rebate item shows its tkRate line; several rebate results
        // show the count with the rebate wording; a single GoodsBean shows its price; anything
        // else shows the count with the coupon wording.
        if (istaoke) {
            if (resultCount == 1){
                String tkRate = "";
                if (object instanceof TaoKeBean){
                    TaoKeBean taoKeBean = (TaoKeBean)object;
                    tkRate = taoKeBean.getTkRate();
                }else if (object instanceof SearchTaoKeBean){
                    tkRate = ((SearchTaoKeBean)object).getTkRate();
                }
                tvCount.setVisibility(View.GONE);
                xmlLayout.findViewById(RTool.id(mContext, "dialog_layout_price")).setVisibility(View.GONE);
                // The TextView found by this id is given the tkRate followed by the rebate suffix
                // string.
                xmlLayout.findViewById(RTool.id(mContext, "layout_search_recommend_listitem_conpourebate")).setVisibility(View.VISIBLE);
                ((TextView)xmlLayout.findViewById(RTool.id(mContext, "layout_search_recommend_listitem_conpourebate"))).setText(tkRate + App.string("activity_goods_listitem_couponrebate"));
            } else {
                resultType = App.string("dialog_clipboard_search_resultrebate");
                searchResultCount = String.format(searchResultFormat, resultCount, resultType);

                tvCount.setVisibility(View.VISIBLE);
                xmlLayout.findViewById(RTool.id(mContext, "dialog_layout_price")).setVisibility(View.GONE);
                xmlLayout.findViewById(RTool.id(mContext, "layout_search_recommend_listitem_conpourebate")).setVisibility(View.GONE);
            }
            ((TextView)xmlLayout.findViewById(RTool.id(mContext, "tv_share"))).setText("查看");
        } else {
            // Only a single GoodsBean shows its price; a single SearchTaoKeBean that is no rebate
            // item gets the count line.
            if (resultCount == 1 && object instanceof GoodsBean) {
                GoodsBean goodsBean = (GoodsBean) object;
                tvCount.setVisibility(View.GONE);
                xmlLayout.findViewById(RTool.id(mContext, "dialog_layout_price")).setVisibility(View.VISIBLE);
                xmlLayout.findViewById(RTool.id(mContext, "layout_search_recommend_listitem_conpourebate")).setVisibility(View.GONE);
                ((TextView)xmlLayout.findViewById(RTool.id(mContext, "activity_goods_listitem_conpouprice"))).setText(goodsBean.getCut_money() + "元券");
                ((TextView)xmlLayout.findViewById(RTool.id(mContext, "activity_goods_listitem_conpourebate"))).setText(goodsBean.getCoupons_denomination());
            } else {
                tvCount.setVisibility(View.VISIBLE);
                xmlLayout.findViewById(RTool.id(mContext, "dialog_layout_price")).setVisibility(View.GONE);
                xmlLayout.findViewById(RTool.id(mContext, "layout_search_recommend_listitem_conpourebate")).setVisibility(View.GONE);

                resultType = App.string("dialog_clipboard_search_resultcoupon");
                searchResultCount = String.format(searchResultFormat, resultCount, resultType);
            }
            ((TextView)xmlLayout.findViewById(RTool.id(mContext, "tv_share"))).setText("领券");
        }

        // In the single rebate case and the single GoodsBean case the text stays empty, and the
        // count view is hidden in both.
        tvCount.setText(searchResultCount);

        xmlLayout.findViewById(App.id("layout_main")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A count of 1 opens the item itself; any other count, 0 included, reopens the
                // search with the stored query.
                if (resultCount == 1){
                    if (object instanceof GoodsBean){
                        GoodsBean goodsBean = (GoodsBean)object;
                        Intent intent = new Intent(mContext, AliSdkWebViewProxyActivity.class);
                        Bundle bundle = new Bundle();
                        // A GoodsBean is passed whole as a JSON string under "goods", whereas the
                        // rebate beans below are passed field by field.
                        bundle.putString("goods", JSON.toJSONString(goodsBean));
                        bundle.putString("title", mContext.getResources().getString(RTool.string(mContext, "layout_taobaohtml_title")));
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }else if (object instanceof  SearchTaoKeBean){
                        SearchTaoKeBean taokeBean = (SearchTaoKeBean) object;
                        Intent intent = new Intent(mContext, AliSdkWebViewProxyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mContext.getResources().getString(RTool.string(mContext, "layout_taobaohtml_title")));
                        bundle.putString("goods_image", taokeBean.getPicUrl());
                        bundle.putString("goods_id",taokeBean.getOpenId() );
                        bundle.putString("goods_name",taokeBean.getTitle()  );
                        bundle.putString("tkRate",  taokeBean.getTkRate() );
                        bundle.putString("from_where", taokeBean.getFrom_where());
                        bundle.putString("share_money", taokeBean.getShare_money() +"");
                        // The final price is the price minus tkRate. For example, a price of
                        // "30.5" and a tkRate of "5" give 25.5, which is stored as "25.5". Both
                        // strings must parse as doubles.
                        double zkPrice = Double.parseDouble(taokeBean.getPrice()) - Double.parseDouble(taokeBean.getTkRate());
                        bundle.putString("zk_final_price", zkPrice +"");
                        // Both rebate branches send istk and need_share as "0".
                        bundle.putString("istk","0");
                        bundle.putString("need_share","0");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }else if (object instanceof  TaoKeBean){
                        TaoKeBean taokeBean = (TaoKeBean) object;
                        Intent intent = new Intent(mContext, AliSdkWebViewProxyActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", mContext.getResources().getString(RTool.string(mContext, "layout_taobaohtml_title")));
                        bundle.putString("goods_image", taokeBean.getPict_url());
                        // The numeric item id is turned into a string by concatenation.
                        bundle.putString("goods_id", "" + taokeBean.getNum_iid());
                        bundle.putString("goods_name", taokeBean.getTitle());
                        bundle.putString("tkRate", taokeBean.getTkRate());
                        bundle.putString("from_where", taokeBean.getFrom_where());
                        bundle.putString("share_money", taokeBean.getShare_money() +"");
                        bundle.putString("istk","0");
                        bundle.putString("need_share","0");
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }else {
                    Intent intent = new Intent(mContext, ClipBoardSearchActivity.class);
                    // These are the same keys that AutoSearchHistoryAdapter puts into the
                    // LoadParam; each value is cast to String.
                    intent.putExtra("word", (String)mCouponLp.getParams().get("word"));
                    intent.putExtra("from_where", (String)mCouponLp.getParams().get("from_where"));
                    intent.putExtra("search_tkl", (String)mCouponLp.getParams().get("search_tkl"));
                    mContext.startActivity(intent);
                }

                // The listener runs after whichever activity was started, in every branch.
                if (mCouponClickListener == null){
                    return;
                }
                mCouponClickListener.onClick();
            }
        });


        return xmlLayout;
    }


    /**
     * The message is shown as the card title and, when the button is pressed, becomes the text
     * sent to chat.
     */
    public View getNoResultView(final String message){
        View xmlLayout = LayoutInflater.from(mContext).inflate(RTool.layout(mContext, "view_coupon_null_result"), null);

        TextView titleTv = (TextView) xmlLayout.findViewById(App.id("dialog_clipboard_search_name"));
        titleTv.setText(message);

        xmlLayout.findViewById(App.id("tv_share")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = message;
                // A message with the first phrase is cut before "或复制这条信息" when it holds that
                // phrase too. The -1 also drops the character just before that phrase.
                if(title.contains("点击链接再选择浏览器打开") && title.indexOf("或复制这条信息") > 0){
                    // For example, "X点击链接再选择浏览器打开，或复制这条信息Y" becomes "X点击链接再选择浏览器打开", with the
                    // comma dropped by the -1.
                    title = title.substring(0, title.indexOf("或复制这条信息")-1);
                }
                // When the user is not logged in, only a toast is shown and no chat opens, but the
                // listener and the statistics event still run.
                if(!CouponAccountManager.getInstance(mContext).isLogin()){
                    Toast.makeText(mContext, "请先登陆", Toast.LENGTH_SHORT).show();
                }else{
                    ChatMsgManager.getInstance(mContext).openChat(mContext, title);
                }

                if (mCouponClickListener != null){
                    mCouponClickListener.onClick();
                }

                // The click event is recorded on every press, whether or not a chat was opened.
                DataCollect.getInstance(mContext).addEvent(mContext, App.string("statistics_clipboard_search_dialog_show"), App.string("statistics_clipboard_search_dialog_click_qiuquan"));
            }
        });

        return xmlLayout;
    }


    /**
     * Stays null until setCouponClickListener is called; both click handlers check for null before
     * calling it.
     */
    private CouponClickListener mCouponClickListener;
    public void setCouponClickListener(CouponClickListener couponClickListener){
        mCouponClickListener = couponClickListener;
    }
    public abstract static class CouponClickListener {
        public abstract void onClick();
    }
}
