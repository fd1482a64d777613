/*
 * Shows each search-history entry as a single-line text row with the entry's name. It displays the
 * list it is given; it does not copy it.
 */
package com.lf.coupon.activity.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.coupon.logic.goods.HistoryBean;

import java.util.ArrayList;

/**
 * Rows of the search history, on the list that GoodsManager keeps.
 */
public class SearchHistoryAdapter extends ArrayAdapter<HistoryBean> {

    public SearchHistoryAdapter(Context context, ArrayList<HistoryBean> history) {
        super(context, android.R.layout.simple_list_item_1, history);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super inflates or reuses the simple_list_item_1 TextView and fills it with the item's
        // toString. The next line replaces that text with the history name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getHistoryName());
        return view;
    }
}
