/*
 * Shows the More tab, with update, feedback and about rows all wired to one click listener. A
 * click on the update row asks UpdateManager to check for an update with the task from
 * UpdateTaskUrl, and the feedback row opens FeedbackActivity. The UpdateManager is created in
 * onActivityCreated, which runs after onCreateView and before the view can be tapped, so it exists
 * by the time the update row is clicked.
 */
package com.lf.coupon.activity.goods;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lf.coupon.activity.FeedbackActivity;
import com.lf.coupon.logic.update.UpdateTaskUrl;
import com.lf.view.tools.update.UpdateManager;
import com.mobi.tool.R;

public class MoreFragment extends Fragment {
    private UpdateManager mUpdateManager;
    private RelativeLayout mUpdateLayout,mFeedBackLayout,mAboutLayout;
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout(getActivity(),"fragment_more"),null);

        mUpdateLayout = (RelativeLayout) contentView.findViewById(R.id(getActivity(),"fragment_more_update_layout"));
        mUpdateLayout.setOnClickListener(mOnClickListener);

        mFeedBackLayout = (RelativeLayout) contentView.findViewById(R.id(getActivity(),"fragment_more_feedback_layout"));
        mFeedBackLayout.setOnClickListener(mOnClickListener);

        mAboutLayout = (RelativeLayout) contentView.findViewById(R.id(getActivity(),"fragment_more_about_layout"));
        mAboutLayout.setOnClickListener(mOnClickListener);

        return contentView;
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v == mUpdateLayout){
                mUpdateManager.checkUpdate(UpdateTaskUrl.getCheckUpdateTask(getActivity()),false);
            }
            else if(v == mFeedBackLayout){
                Intent intent = new Intent(getActivity(), FeedbackActivity.class);
                // FLAG_ACTIVITY_NEW_TASK starts the feedback screen as a new task from the
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            }
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mUpdateManager = new UpdateManager(getActivity());
    }


}
