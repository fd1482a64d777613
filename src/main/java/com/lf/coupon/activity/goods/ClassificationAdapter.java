/*
 * Binds classification beans to grid cells: each cell shows the bean's icon, name and description,
 * with the name tinted by a color picked from a fixed 13-entry palette by position. The
 * constructor loads the palette once from color resources, and getView reuses cell views through a
 * ViewHolder stored as the view's tag.
 */
package com.lf.coupon.activity.goods;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lf.coupon.logic.goods.ClassificationBean;
import com.lf.view.tools.imagecache.MyImageView;
import com.mobi.tool.R;
import com.umeng.socialize.utils.Log;

import java.util.List;

public class ClassificationAdapter extends ArrayAdapter<ClassificationBean> {

    private String TAG = "ClassificationAdapter";

    public ClassificationAdapter(Context context, List<ClassificationBean> objects) {
        // Resource id 0 is passed because getView inflates its own layout and never uses
        // ArrayAdapter's default view.
        super(context, 0, objects);
        // Palette order is fixed; entry i colors the name at every position p with p % 13 == i.
        colors = new int[]{
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_clothing")),//服饰
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_shoe")),//鞋包
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_overseas")),//海淘
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_food")),//食品
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_beauty")),//美妆
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_baby")),//母婴
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_electronic")),//数码
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_generalmerchandise")),//百货
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_sport")),//运动
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_furniture")),//家具
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_office")),//办公
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_textiles")),//纺织
                context.getResources().getColor(R.color(getContext(),"activity_classification_listitem_hardware")),//五金
        };
    }

    int[] colors;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new cell is inflated only when no recycled view is offered; its child views are looked
        // up once and kept in the holder.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout(getContext(), "activity_classification_listitem"), null);
            viewHolder.imageView = (MyImageView) convertView.findViewById(R.id(getContext(), "activity_classification_listitem_image"));
            viewHolder.nametext = (TextView) convertView.findViewById(R.id(getContext(), "activity_classification_listitem_name"));
            viewHolder.destext = (TextView) convertView.findViewById(R.id(getContext(), "activity_classification_listitem_des"));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ClassificationBean classificationBean = getItem(position);
        Log.d(TAG, "分类名--->" + classificationBean.getName());
        Log.d(TAG, "分类图片网址--->" + classificationBean.getIcon());

        // Every field is set on each bind, since a recycled view still shows the previous item's
        // values.
        viewHolder.imageView.setImagePath(classificationBean.getIcon());
        // Example: position 14 gives 14 % 13 = 1, the second color, so colors repeat every 13
        // cells instead of following the category.
        viewHolder.nametext.setTextColor(colors[position%colors.length]);
        viewHolder.destext.setText(classificationBean.getDes());
        viewHolder.nametext.setText(classificationBean.getName());
        return convertView;
    }

    /**
     * Cached child views of one cell, stored in the cell's tag.
     */
    class ViewHolder {
        MyImageView imageView;
        TextView nametext;
        TextView destext;
    }
}
