/*
 * Turns a flat item list into rows. getCount is the row count plus one footer row. getView builds
 * each row from columnCount items: the item's own view when there is one column, a TableRow when
 * there are several. The footer either calls onLoad and shows a progress bar or shows a
 * zero-height view. Subclasses supply item views through the two-argument getView, and bind
 * attaches the item click listener with the item's list index.
 */
package com.lf.view.tools;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TableRow;

import java.util.ArrayList;

/**
 * Adapter of a paged list: the items, columnCount to a row, then one last row that shows the
 * loading view (load type 1, which asks the OnLoadListener for the next page when it is shown)
 * or the loaded view (load type 2, nothing more to load). Taps on an item go to the item click
 * listener with the item's index.
 */
public abstract class FenYeAdapter<T> extends BaseAdapter {

    public interface OnLoadListener {
        void onLoad();
    }

    private final Context mContext;
    /**
     * The caller's list is used directly, so adding items to it and then calling
     * notifyDataSetChanged shows them.
     */
    private final ArrayList<T> mList;
    private int mColumnCount = 1;
    private int mLoadType = 1;
    private OnLoadListener mOnLoadListener;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    public FenYeAdapter(Context context, ArrayList<T> list) {
        mContext = context;
        mList = list;
    }

    /** The view of the item at position; convertView is one this adapter made for that column before. */
    public abstract View getView(int position, View convertView);

    public View getLoadingView() {
        ProgressBar progressBar = new ProgressBar(mContext);
        progressBar.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return progressBar;
    }

    public View getLoadedView() {
        View view = new View(mContext);
        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        return view;
    }

    public Context getContext() {
        return mContext;
    }

    public int getRealCount() {
        return mList.size();
    }

    /**
     * Must be at least 1, because getRowCount divides by it.
     */
    public void setColumnCount(int columnCount) {
        mColumnCount = columnCount;
        notifyDataSetChanged();
    }

    /** 1: more pages may come; 2: all are loaded. */
    public void setLoadType(int loadType) {
        mLoadType = loadType;
        notifyDataSetChanged();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private int getRowCount() {
        // Ceiling division. For example, 7 items in 3 columns gives (7+2)/3 = 3 rows, the last
        // holding one item and two blanks. An empty list gives 0 rows, leaving only the footer.
        return (mList.size() + mColumnCount - 1) / mColumnCount;
    }

    @Override
    public int getCount() {
        return getRowCount() + 1;
    }

    @Override
    public T getItem(int position) {
        // Position here is an item index, not a row index, so it is valid only below getRealCount.
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int row) {
        // The footer's type is set to ignore, so the list never recycles it into an item row, and
        // a new footer view is built each time it is shown.
        return row < getRowCount() ? 0 : AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int row, View convertView, final ViewGroup parent) {
        // onLoad fires each time the footer view is built, so the listener must tolerate repeated
        // calls while the footer stays on screen.
        if (row >= getRowCount()) {
            if (mLoadType == 2) {
                return getLoadedView();
            }
            if (mOnLoadListener != null) {
                mOnLoadListener.onLoad();
            }
            return getLoadingView();
        }
        if (mColumnCount == 1) {
            return bind(row, convertView, parent);
        }
        // A recycled TableRow is reused. With one column, convertView goes straight to bind, so
        // the subclass only receives its own item views back.
        TableRow tableRow = convertView instanceof TableRow ? (TableRow) convertView : new TableRow(mContext);
        for (int column = 0; column < mColumnCount; column++) {
            int position = row * mColumnCount + column;
            View old = tableRow.getChildAt(column);
            View cell;
            if (position < mList.size()) {
                // An invisible child is a blank filler rather than an item view, so it is not
                // handed to the subclass for reuse.
                cell = bind(position, old != null && old.getVisibility() == View.VISIBLE ? old : null, parent);
            } else {
                cell = new View(mContext);
                cell.setVisibility(View.INVISIBLE);
                // Zero width with weight 1 gives the filler a weighted share of the row's width.
                cell.setLayoutParams(new TableRow.LayoutParams(0, 0, 1.0F));
            }
            // Only a changed child is swapped, so a reused cell stays in place. removeViewAt
            // before addView keeps the new child at its column index.
            if (cell != old) {
                if (old != null) {
                    tableRow.removeViewAt(column);
                }
                tableRow.addView(cell, column);
            }
        }
        return tableRow;
    }

    private View bind(final int position, View convertView, final ViewGroup parent) {
        View view = getView(position, convertView);
        // The listener gets the item index as both position and id. parent is cast to AdapterView,
        // so the adapter must be attached to one.
        view.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick((AdapterView<?>) parent, v, position, position);
            }
        });
        return view;
    }
}
