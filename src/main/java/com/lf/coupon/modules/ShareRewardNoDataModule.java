/*
 * Supplies an empty-state row with no data model: it inflates "layout_sharereward_nodata" by name
 * through RTool and, on bind, makes the "layout_noorder" view open WebActivity. The title and the
 * "showUri" extra are read from the same two string resources the friends empty-state module uses,
 * so both rows lead to the same page. span is 0, release and reshow are empty, and the item type
 * is TYPE_SHARE_REWARD_NODATA.
 */
package com.lf.coupon.modules;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.lf.activity.view.tools.RVBaseModule;
import com.lf.activity.view.tools.RVBaseViewHolder;
import com.lf.app.App;
import com.lf.view.tools.activity.WebActivity;
import com.mobi.tool.RTool;

public class ShareRewardNoDataModule extends RVBaseModule {
    public ShareRewardNoDataModule() {
        super(null);
    }

    @Override
    public int span() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RVBaseViewHolder h = RVBaseViewHolder.get(parent.getContext(),
                RTool.layout(parent.getContext(), "layout_sharereward_nodata"), parent);
        return h;
    }

    @Override
    public void releaseResource(RVBaseViewHolder holder) {

    }

    @Override
    public void reshowResource(RVBaseViewHolder holder, Context c) {

    }

    @Override
    public void onBindViewHolder(final Context context, RVBaseViewHolder holder, int position){
        // The layout named above must contain a view with this id, because the click listener is
        // attached to it unconditionally.
        View view = holder.getView(App.id("layout_noorder"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Strings are read when the click happens, not at bind time, so the current
                // resource values are used.
                Intent it = new Intent(context, WebActivity.class);
                it.putExtra("title", App.string("fragment_underline_add_des"));
                it.putExtra("showUri", App.string("share_friends_how"));
                context.startActivity(it);
            }
        });
    }

    @Override
    public int getItemType() {
        return RVItemType.TYPE_SHARE_REWARD_NODATA;
    }
}
