/*
 * Shows one friend entry taken from a JSONObject. bind reads "friend_name", "create_time" and
 * "friend_icon" into a name text, a time text and a round CircleImageView from the
 * "fragment_underline_item" layout. The layout and every view id are looked up by name through
 * RTool. The item type is 1, and the release and reshow hooks are empty.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.activity.view.tools.RVBaseModule;
import com.lf.activity.view.tools.RVBaseViewHolder;
import com.lf.view.tools.imagecache.CircleImageView;
import com.mobi.tool.RTool;

import org.json.JSONObject;

public class UnderLineModule extends RVBaseModule<JSONObject> {
    public UnderLineModule(JSONObject data) {
        super(data);
    }

    @Override
    public int span() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RVBaseViewHolder h = RVBaseViewHolder.get(parent.getContext(),RTool.layout(parent.getContext(), "fragment_underline_item"), parent);
        return h;
    }

    @Override
    public void onBindViewHolder(Context context, RVBaseViewHolder holder, int position) {
        // mData is the JSONObject passed to the constructor, and a null one makes the first
        // getString throw, which the catch below absorbs.
        CircleImageView imageView = (CircleImageView) holder.getView(RTool.id(context,"image_head"));
        TextView name = (TextView) holder.getView(RTool.id(context,"tv_name"));
        TextView time = (TextView) holder.getView(RTool.id(context,"tv_time"));
        // getString throws on a missing key and the catch swallows it, so fields after the missing
        // one are left as they were; e.g. without "create_time" the name is set but the time and
        // image are untouched.
        try {
            name.setText(mData.getString("friend_name"));
            time.setText(mData.getString("create_time"));
            imageView.setImagePath(mData.getString("friend_icon"));
        }catch (Exception e){

        }
    }

    @Override
    public int getItemType() {
        return 1;
    }

    @Override
    public void releaseResource(RVBaseViewHolder holder) {

    }

    @Override
    public void reshowResource(RVBaseViewHolder holder, Context c) {

    }
}
