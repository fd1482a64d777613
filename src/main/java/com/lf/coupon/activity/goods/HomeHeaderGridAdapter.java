/*
 * Binds each Entry to a header grid cell that shows the entry's text and image. getView inflates a
 * cell only when no recycled view is given and caches the text and image views in a ViewHolder
 * kept as the view tag. It rebinds both views from the entry on every call and logs the values it
 * sets.
 */
package com.lf.coupon.activity.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.entry.Entry;
import com.lf.view.tools.UnitConvert;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class HomeHeaderGridAdapter extends ArrayAdapter<Entry> {
    public HomeHeaderGridAdapter(Context context, List<Entry> objects) {
        // Resource id 0 is never used for inflation, because getView is overridden and inflates
        // its own layout.
        super(context, 0, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "fragment_home_header_griditem"), null);
            viewHolder.image = (MyImageView) convertView.findViewById(R.id(getContext(), "fragment_home_header_griditem_image"));
            viewHolder.name = (TextView) convertView.findViewById(R.id(getContext(), "fragment_home_header_griditem_text"));

            // Inflated with a null parent, the view has no layout params, so a fixed cell of 80dp
            // by 89dp is given; at 2x density that is 160 by 178 pixels.
            AbsListView.LayoutParams lp = (AbsListView.LayoutParams) convertView.getLayoutParams();
            if (lp == null) {
                lp = new AbsListView.LayoutParams(UnitConvert.DpToPx(getContext(), 80), UnitConvert.DpToPx(getContext(), 89));
                convertView.setLayoutParams(lp);
            }

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Entry entry = getItem(position);
        viewHolder.name.setText(entry.getText());
        Log.d("HomeHeaderGridAdapter","entry.getText()-->"+entry.getText());
        viewHolder.image.setImagePath(entry.getImage());
        Log.d("HomeHeaderGridAdapter","entry.getImage()-->"+entry.getImage());
        return convertView;
    }

    class ViewHolder {
        private MyImageView image;
        private TextView name;

    }
}
