/*
 * Shows a single string, the one given to the constructor, in the "tv_num" view of the
 * "fragment_underline_total" layout. Its item type is 2, apart from the 1 used by the friend-entry
 * rows, and its release and reshow hooks do nothing.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lf.activity.view.tools.RVBaseModule;
import com.lf.activity.view.tools.RVBaseViewHolder;
import com.mobi.tool.RTool;

public class UnderLineTotalModule extends RVBaseModule<String> {
    public UnderLineTotalModule(String data) {
        super(data);
    }

    @Override
    public int span() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RVBaseViewHolder h = RVBaseViewHolder.get(parent.getContext(),
                RTool.layout(parent.getContext(), "fragment_underline_total"), parent);
        return h;
    }

    @Override
    public void onBindViewHolder(Context context, RVBaseViewHolder holder, int position) {
        TextView tv_num = (TextView) holder.getView(RTool.id(context,"tv_num"));
        try {
            // The text is shown exactly as passed in, so any number formatting has to happen
            // before construction.
            tv_num.setText(mData);
        }catch (Exception e){

        }
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public void releaseResource(RVBaseViewHolder holder) {

    }

    @Override
    public void reshowResource(RVBaseViewHolder holder, Context c) {

    }
}
