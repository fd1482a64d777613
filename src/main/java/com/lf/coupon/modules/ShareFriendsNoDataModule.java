/*
 * Supplies an empty-state row for a RecyclerView-style list. It holds no data, so the base class
 * gets null. It inflates the "layout_friends_nodata" layout by name through RTool, and on bind it
 * turns the "layout_noorder" view into a link that opens WebActivity. The page title and address
 * both come from string resources. span returns 0, the release and reshow hooks do nothing, and
 * the item type is TYPE_SHARE_REWARD_NODATA.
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

public class ShareFriendsNoDataModule extends RVBaseModule {
    public ShareFriendsNoDataModule() {
        super(null);
    }

    @Override
    public int span() {
        return 0;
    }

    @Override
    public RVBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RVBaseViewHolder h = RVBaseViewHolder.get(parent.getContext(),
                RTool.layout(parent.getContext(), "layout_friends_nodata"), parent);
        return h;
    }

    @Override
    public void releaseResource(RVBaseViewHolder holder) {

    }

    @Override
    public void reshowResource(RVBaseViewHolder holder, Context c) {

    }

    @Override
    public void onBindViewHolder(final Context context, RVBaseViewHolder holder, int position) {
        // The id is resolved through App.id while the layout is resolved through RTool, so a view
        // named "layout_noorder" must exist in the inflated layout.
        View view = holder.getView(App.id("layout_noorder"));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The context handed to bind is captured as final, so each click starts
                // WebActivity from the context that bound this row.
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
