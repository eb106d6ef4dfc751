/*
 * Adapts a WeitongMap of call-record contacts into search-result rows for an Android list,
 * highlighting the part of each row that matched the search. getFilter supplies one cached
 * CallContactValue filter. That filter's callback swaps in the filtered map, refreshes the list
 * and reports the new count through m_adapterCallBack with event 1. Row highlighting reads
 * leterIndex and leterIndexEnd, which the filter writes onto each contact during a pass, so rows
 * bound after a pass show that pass's matches.
 */
package com.lantefen.display.calllog;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.api.Arithmetic.WeitongMap;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.db.entity.CallRecordContactItemInfo;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.system.manager.GlobalVar;
import com.zenrelin.R;

import java.util.ArrayList;

public class CallContactLayout extends BaseAdapter implements Filterable {
	private ViewItem itemView;
	private Context context;
	/**
	 * Listener for two events: 0 with the tapped contact when a row's icon is clicked, and 1 with
	 * the row count after each filter result.
	 */
	public SimpleCallBack m_adapterCallBack = null;
	private WeitongMap<String, CallRecordContactItemInfo> callRecordContactItems;
	
	public CallContactLayout(Context cx,WeitongMap<String, CallRecordContactItemInfo> data) {
		context = cx;
		this.callRecordContactItems = data;
	}
	
	@Override
	public int getCount() {
		return callRecordContactItems != null ?callRecordContactItems.size():0;
	}
	
	@Override
	public CallRecordContactItemInfo getItem(int position) {
		// Returns null for any position outside 0..size-1 or when no map is set, so getView binds
		// nothing for such positions.
		return getCount() > 0 && position >= 0  && position < callRecordContactItems.size()?callRecordContactItems.getIndex(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		CallRecordContactItemInfo contactInfo = getItem(position);
		if (contactInfo != null) {
			// Views are looked up once per inflated row and kept in a ViewItem on the row's tag,
			// so recycled rows skip findViewById.
			if (convertView == null) {
				LayoutInflater inflatter = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflatter.inflate(
						R.layout.callrecord_item_search, null, false);
				itemView = new ViewItem();
				// 获取textview控件，设置内容
				itemView.callername = (TextView) convertView
						.findViewById(R.id.control_pipeilist_Name);
				// 获取头像按钮
				itemView.CallIco = (ImageView) convertView
						.findViewById(R.id.control_pipeilist_rightIcon);
				//获取电话号码
				itemView.phonenum = (TextView) convertView.findViewById(R.id.control_pipeilist_Phone);
				convertView.setTag(itemView);
			} else {
				itemView = (ViewItem) convertView.getTag();
			}
			itemView.callername.setText(StringUtil
					.isEmpty(contactInfo.ContactName) ? contactInfo.PhoneNum
					: contactInfo.ContactName);
			// Name and icon are made non-focusable so that the list row itself can still receive
			// item clicks.
			itemView.callername.setFocusable(false);
			if (m_adapterCallBack != null) {
				// The position is stored on the icon and read back at click time, so a recycled
				// row reports the row it currently shows rather than the one it was inflated for.
				itemView.CallIco.setTag(position);
				itemView.CallIco.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CallRecordContactItemInfo item=getItem((Integer)v.getTag());
						m_adapterCallBack.SimpleCallBack(0, item);
					}
				});
			}
			itemView.CallIco.setFocusable(false);
			if(contactInfo.leterIndex != null){
				try {
					// The runtime type of leterIndex picks the highlight. An Integer marks a
					// phone-number match from leterIndex to leterIndexEnd; for example, searching
					// 138 in 13812345678 gives 0 and 3 and colours the first three digits. Any
					// other type is treated as a list of single character positions in the contact
					// name.
					if(contactInfo.leterIndex.getClass().equals(Integer.class)){
						android.text.SpannableStringBuilder style = new SpannableStringBuilder(contactInfo.PhoneNum); 
						style.setSpan(new ForegroundColorSpan(SystemUtil.GetColorByResId(R.color.pipeiPhone)),(Integer)contactInfo.leterIndex,(Integer)contactInfo.leterIndexEnd,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						itemView.phonenum.setText(style);
					}else{
						@SuppressWarnings("unchecked")
						ArrayList<Integer> SeacherLetterIndex=(ArrayList<Integer>)contactInfo.leterIndex;
						SpannableStringBuilder style = new SpannableStringBuilder(contactInfo.ContactName); 
						if(SeacherLetterIndex!=null){
							for(Integer item:SeacherLetterIndex){
								style.setSpan(new ForegroundColorSpan(SystemUtil.GetColorByResId(R.color.pipeiPhone)),item,item+1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
							}
							itemView.callername.setText(style);
							itemView.phonenum.setText(contactInfo.PhoneNum);
						}
					}
				} catch (Exception e) {
					// If a span cannot be set, for example because an index lies beyond the text,
					// the row falls back to the plain number.
					itemView.phonenum.setText(contactInfo.PhoneNum);
					if(GlobalVar.g_IsDebug){
						e.printStackTrace(); 
					}
				}
			}else{
				itemView.phonenum.setText(contactInfo.PhoneNum);
			}
		}
		return convertView;
	}
	
	private CallContactValue callContactValue;
	@Override
	public Filter getFilter() {
		// The filter is created once and keeps the map passed here. Every later search therefore
		// runs over that original list, even after the callback has replaced
		// callRecordContactItems with a narrower result.
		if(callContactValue==null){
			callContactValue=new CallContactValue(callRecordContactItems, new SimpleCallBack() {
				@SuppressWarnings("unchecked")
				@Override
				public void SimpleCallBack(int eventModel, Object ob) {
					callRecordContactItems = (WeitongMap<String, CallRecordContactItemInfo>) ob;
					notifyDataSetChanged();
					// eventModel carries the result count from publishResults, so an empty result
					// also invalidates the list.
					if(eventModel==0){
						notifyDataSetInvalidated();
					}
					if(m_adapterCallBack!=null)
						m_adapterCallBack.SimpleCallBack(1, getCount());
				}
			});
		}
		return callContactValue;
	}


	private class ViewItem {
		public ImageView CallIco;
		public TextView callername;
		public TextView phonenum;
	}
}
