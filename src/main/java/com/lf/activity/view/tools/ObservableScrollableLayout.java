/*
 * View that reports how far its header has scrolled away: each scroll change passes the listener
 * the scroll offset divided by the header height, then lets the parent class handle the change.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 继承ScrollableLayout 增加header滚动百分比监听
 */
public class ObservableScrollableLayout extends ScrollableLayout {

    ObservableScrollListener mObservableScrollListener;

    public ObservableScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (mObservableScrollListener != null) {
            // Example: scrollY 150 with a 300 pixel header gives 0.5.
            mObservableScrollListener.scrollHeaderPercent((float) getScrollY() / mHeadHeight);
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnObservableScrollListener(ObservableScrollListener observableScrollListener) {
        mObservableScrollListener = observableScrollListener;
    }

    public interface ObservableScrollListener {
        void scrollHeaderPercent(float p);
    }
}
