/*
 * Binds grouped call-log entries (CallRecordInfo) to list rows showing the caller, number, call
 * direction, a relative time and how many calls the entry holds. SetCallRecords replaces the
 * backing list and refreshes the view. Taps on a row's right icon go to callIcoCallBack with the
 * entry and a code of 0 or 1 derived from its contactID.
 */
package com.lantefen.display.calllog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.display.calllog.CallRecordValue.CallRecordInfo;
import com.lantefen.event.SimpleCallBack;
import com.zenrelin.R;

import java.util.ArrayList;
import java.util.Date;

public class CallRecordLayout extends BaseAdapter {

	private CallInfo itemView;
	private Context context;
	public SimpleCallBack callIcoCallBack = null;
	public ArrayList<CallRecordInfo> callRecords;

	public CallRecordLayout(Context cx, ArrayList<CallRecordInfo> data) {
		context = cx;
		callRecords = data;
	}

	public void SetCallRecords(ArrayList<CallRecordInfo> data) {
		callRecords = data;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return callRecords != null ? callRecords.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (getCount() > 0 && position >= 0 && position < callRecords.size()) ? callRecords
				.get(position) : null;
	}

	/**
	 * Casts getItem, so it returns null for out-of-range positions in the same way.
	 */
	public CallRecordInfo getCallInfo(int pos) {
		return (CallRecordInfo) getItem(pos);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CallRecordInfo item = getCallInfo(position);
		if (item != null) {
			if (convertView == null) {
				LayoutInflater inflatter = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflatter.inflate(R.layout.callrecord_item, null,
						false);
				itemView = new CallInfo();
				// 获取textview控件，设置内容
				itemView.callername = (TextView) convertView
						.findViewById(R.id.control_calllist_name);
				itemView.phonenum = (TextView) convertView
						.findViewById(R.id.callrecord_item_phone);
				itemView.talkTimer = (TextView) convertView
						.findViewById(R.id.control_calllist_timer);
				itemView.callTypeIco = (ImageView) convertView
						.findViewById(R.id.control_calllist_ico);
				itemView.callActionIco = (ImageView) convertView
						.findViewById(R.id.control_calllist_rightico);
				itemView.callsCount = (TextView) convertView
						.findViewById(R.id.control_calllist_phone_count);
				
				// The holder is kept on the row, so recycled rows reuse their looked-up views.
				convertView.setTag(itemView);
			} else {
				itemView = (CallInfo) convertView.getTag();
			}
			// The count in brackets appears only when the entry groups more than one call; for
			// example, three calls show (3). A single call hides it, so a recycled row does not
			// keep a stale count.
			if (item.m_AllcallRecords != null
					&& item.m_AllcallRecords.size() > 1) {
				itemView.callsCount.setText("(" + item.m_AllcallRecords.size()
						+ ")");
				itemView.callsCount.setVisibility(TextView.VISIBLE);
			} else {
				itemView.callsCount.setVisibility(TextView.GONE);
			}
			// typeInOut 0 shows the outgoing icon, 1 the incoming icon, and any other value the
			// missed-call icon.
			if (item.typeInOut == 0)
				itemView.callTypeIco.setImageResource(R.drawable.call_out);
			else if (item.typeInOut == 1)
				itemView.callTypeIco.setImageResource(R.drawable.call_in);
			else
				itemView.callTypeIco.setImageResource(R.drawable.call_miss);
			// The time is formatted against the current moment, so it only updates when the row is
			// bound again.
			itemView.talkTimer.setText(SystemUtil.FormatTime(item.startTime,
					new Date()));
			// The position is read from the tag at click time, so a recycled row reports the entry
			// it currently shows.
			itemView.callActionIco.setTag(position);
			itemView.callActionIco.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (callIcoCallBack != null) {
						int rightiCO = (Integer) v.getTag();
						CallRecordInfo item = getCallInfo(rightiCO);
						// Code 0 when String.valueOf(contactID) counts as empty by
						// StringUtil.isEmpty, otherwise 1.
						callIcoCallBack.SimpleCallBack(
								StringUtil.isEmpty(String
										.valueOf(item.contactID)) ? 0 : 1, item);
					}
				}
			});
			// With no contact name, or one equal to the number, the number fills the name line and
			// the second line is cleared, since a reused row may still hold another entry's
			// number.
			if (StringUtil.isEmpty(item.contactName)
					|| item.callphoneNumber.equals(item.contactName)) {
				itemView.callername.setText(item.callphoneNumber);
				itemView.phonenum.setText("");
			} else {
				itemView.callername.setText(item.contactName);
				itemView.phonenum.setText(item.callphoneNumber);
			}
			// Both colours are set explicitly, so a reused row does not keep the red from a
			// previous typeInOut 2 entry.
			if (item.typeInOut == 2)
				itemView.callername.setTextColor(SystemUtil.GetColorsByResId(R.color.red));
			else
				itemView.callername.setTextColor(SystemUtil.GetColorsByResId(R.color.black));
		}
		return convertView;
	}

	private class CallInfo {
		public ImageView callTypeIco;
		public TextView callername;
		public ImageView callActionIco;
		public TextView phonenum;
		public TextView talkTimer;
		public TextView callsCount;
	}
}
