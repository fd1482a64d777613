/*
 * Renders each RebateRecord of the paged record list as a row with its date, order number, status
 * text and failure text. getView inflates the row layout only when no recycled view is given. It
 * then keeps the looked-up TextViews in a ViewHolder stored as the view's tag, and a recycled row
 * reuses them. Dates are reparsed from the record's timestamp string and shown as year, month and
 * day.
 */
package com.lf.coupon.activity.rebate;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lf.coupon.logic.rebate.RebateRecord;
import com.lf.view.tools.FenYeAdapter;
import com.mobi.tool.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class RebateRecordAdapter extends FenYeAdapter<RebateRecord>{

	public RebateRecordAdapter(Context context,
			ArrayList<RebateRecord> objects) {
		super(context, objects);
	}

	@Override
	public View getView(int position, View convertView) {
		ViewHolder viewHolder;
		// A new row is inflated and its views are looked up once. Recycled rows take them back
		// from the tag.
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView =  LayoutInflater.from(getContext()).inflate(R.layout(getContext(),"activity_rebaterecord_listitem"), null);
			viewHolder.name = (TextView)convertView.findViewById(R.id(getContext(),"activity_rebaterecord_listitem_typename"));
			viewHolder.date = (TextView)convertView.findViewById(R.id(getContext(),"activity_rebaterecord_listitem_date"));
			viewHolder.typeNumber = (TextView)convertView.findViewById(R.id(getContext(),"activity_rebaterecord_listitem_typenumber"));
			viewHolder.state = (TextView)convertView.findViewById(R.id(getContext(),"activity_rebaterecord_listitem_state"));
			viewHolder.stateDescription = (TextView)convertView.findViewById(R.id(getContext(),"activity_rebaterecord_listitem_statedescription"));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		RebateRecord rebateRecord = getItem(position);
		// Uses the update time when it is non-empty and the creation time otherwise.
		// getUpdate_time must not return null here.
		if(rebateRecord.getUpdate_time().length()>0){
			viewHolder.date.setText(convertDateFormat(rebateRecord.getUpdate_time()));
		} else {
			viewHolder.date.setText(convertDateFormat(rebateRecord.getCreate_time()));
		}

		viewHolder.typeNumber.setText(rebateRecord.getOrder_num());
		// Status 0, 1 and 2 each map to their own string resource.
		if(rebateRecord.getStatus()==0){
			viewHolder.state.setText(getContext().getString(R.string(getContext(), "activity_rebaterecord_apply")));
		} else if(rebateRecord.getStatus()==1){
			viewHolder.state.setText(getContext().getString(R.string(getContext(), "activity_rebaterecord_applysuccess")));
		} else if(rebateRecord.getStatus()==2){
			viewHolder.state.setText(getContext().getString(R.string(getContext(), "activity_rebaterecord_applyfail")));
		}
		// Set for every row, so the failure text also appears when a record has one in another
		// status.
		viewHolder.stateDescription.setText(rebateRecord.getFailure_info());

		return convertView;
	}

	/**
	 * Parses the string with the pattern "yyyy-MM-ddhh:mm:ss.0" and reformats it as "yyyy-MM-dd".
	 * On a ParseException it prints the stack trace and returns null, which then goes to setText.
	 */
	private String convertDateFormat(String date){
		String newDateFormat = null;
		SimpleDateFormat originalSdf = new SimpleDateFormat("yyyy-MM-ddhh:mm:ss.0");
		try {
			Date oriDate = originalSdf.parse(date);
			SimpleDateFormat formatSdf = new SimpleDateFormat("yyyy-MM-dd");
			newDateFormat = formatSdf.format(oriDate);
		}catch (ParseException e){
			e.printStackTrace();
		}
		return newDateFormat;
	}

	/**
	 * Caches a row's TextViews so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView name;
		TextView date;
		TextView typeNumber;
		TextView state;
		TextView stateDescription;
	}
}
