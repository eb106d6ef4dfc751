/*
 * Backs a contact list view: rows are read by position from a WeitongMap and each is drawn with
 * its name, its phone numbers and, outside a search, a letter header at the start of each letter
 * group. getFilter creates one ContactsValue, which filters on Filter's worker thread. Through its
 * callback, that filter swaps the adapter's map for the result and refreshes the list. While
 * search text is set, getView asks the filter for the match data stored under each row's hashCode
 * and colours those characters in the name or in one phone number.
 */
package com.lantefen.display.Contact;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lantefen.api.Arithmetic.WeitongMap;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.event.SimpleCallBack;
import com.zenrelin.R;

import java.util.ArrayList;

public class ContactsLayout extends BaseAdapter implements Filterable {
	/**
	 * Reused across getView calls for the int[] match data of the row being drawn: either [start,
	 * end] in the name, or [phone index, start, end] for a number.
	 */
	int[] mseachTempList = null;// 搜索状态用的 缓存
	/**
	 * Text of the number last drawn for a number match; cleared, together with m_tempT9SelectList,
	 * whenever a row is drawn without search text.
	 */
	String m_tempPhoneString = null;// 搜索状态用的 缓存
	ArrayList<Integer> m_tempT9SelectList = null;// 搜索状态用的 缓存
	/**
	 * Receives the touch listeners' events, with code 1 or 2 and the row position read from the
	 * touched view's tag.
	 */
	public SimpleCallBack OnClickItemCheckChange;
	private Context context;
	/**
	 * Rows currently shown; the filter callback replaces this map with the filtered one, so during
	 * a search it holds only the matches.
	 */
	private WeitongMap<Long, ContactItemInfo> contacts;
	private LayoutInflater layoutInflater;
	/**
	 * Created on the first getFilter call and kept; its PreSearchChars tells getView whether a
	 * search is active.
	 */
	private ContactsValue mFilter;

	/**
	 * 构造
	 * 
	 * @param context
	 * @param contacts
	 *            所有联系人数据
	 */
	public ContactsLayout(Context context,
			WeitongMap<Long, ContactItemInfo> contacts) {

		this.context = context;
		this.contacts = contacts;
	}

	/**
	 * Replaces only the adapter's map without refreshing the list; a filter already made by
	 * getFilter keeps filtering the map it was given when it was created.
	 */
	public void SetContacts(WeitongMap<Long, ContactItemInfo> contacts) {
		this.contacts = contacts;
	}

	/**
	 * 傳入字幕，按ABCD搜索位置
	 * 
	 * @param keyword
	 *            字母
	 * @return 查找不到返回-1,找到则返回位置下标
	 */
	public int getCharLocate(char keyword) {
		// Scans rows in display order and returns the first whose letter equals keyword, e.g. rows
		// with letters A, A, B give 2 for 'B'; a null map throws inside the try and yields -1.
		try {
			int size = contacts.size();
			for (int i = 0; i < size; i++) {
				ContactItemInfo item = getItem(i);
				if (item != null && item.GetLetter() == keyword)
					return i;
			}
		} catch (Exception e) {
			return -1;
		}
		return -1;
	}

	@Override
	public int getCount() {

		return contacts != null ? contacts.size() : 0;
	}

	@Override
	public ContactItemInfo getItem(int position) {
		// Returns null for any position outside 0..count-1, including -1, which getView relies on
		// when it looks at the row before row 0.
		return getCount() > 0 && position >= 0 && position < contacts.size() ? contacts
				.getIndex(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// The ID is the position, so it changes whenever filtering reorders the rows.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ContactTagItem viewholder = null;
		ContactItemInfo item = getItem(position);

		if (item != null) {
			// A row view is inflated only when the list has none to recycle, and the inflater is
			// fetched once and cached.
			if (convertView == null) {
				if (this.layoutInflater == null) {
					this.layoutInflater = (LayoutInflater) this.context
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}
				convertView = this.layoutInflater.inflate(
						R.layout.contact_record_item, null, false);

				viewholder = new ContactTagItem();

				viewholder.contactname = (TextView) convertView
						.findViewById(R.id.control_contactlist_showname);
				viewholder.phonenum = (TextView) convertView
						.findViewById(R.id.control_contactlist_phonelist);

				viewholder.contactletter = (TextView) convertView
						.findViewById(R.id.control_contactlist_letter_textview);

				// The holder goes into the tag so recycled views skip findViewById; every view
				// this adapter builds carries one.
				convertView.setTag(viewholder);

			} else {
				viewholder = (ContactTagItem) convertView.getTag();
			}

			// Hidden first because a recycled view may still show the header of the row it drew
			// before.
			viewholder.contactletter.setVisibility(View.GONE);
			// 不搜索状态显示字母索引
			if (mFilter == null || mFilter.PreSearchChars == null || mFilter.PreSearchChars.length() <= 0) {
				// A header shows at the first row of each letter group. It is hidden when the
				// previous row has the same letter, or when this row's letter is '@' and a
				// previous row exists. E.g. letters A, A, B show headers on rows 0 and 2; row 0
				// always gets one because getItem(-1) is null.
				ContactItemInfo previousItem = getItem(position - 1);
				if (previousItem != null
						&& (previousItem.GetLetter() == item.GetLetter() || item
								.GetLetter() == '@'))
					viewholder.contactletter.setVisibility(View.GONE);
				else {
					viewholder.contactletter.setText(item.GetLetterString());
					viewholder.contactletter.setVisibility(View.VISIBLE);
				}
			} else {
				viewholder.contactletter.setVisibility(View.GONE);
			}

			// Every row shows all its numbers joined with "|"; a number match shows its one number instead.
			viewholder.phonenum.setText(item.GetContactPhoneList("|"));
			// 实现关键词变色
			if (mFilter != null && mFilter.PreSearchChars != null
					&& mFilter.PreSearchChars.length() > 0) {
				// Match data is looked up by the item's hashCode, the key ContactsValue stored it
				// under; null means no stored match, and the plain name is drawn.
				Object searchData = mFilter.getData(item.hashCode());
				if (searchData != null) {
					// Any exception while building the spans, such as a range past the end of the
					// text, is swallowed, and the row falls through to the plain name below.
					try {
						if (searchData instanceof int[]) {
							// 名称或号码索引
							mseachTempList = (int[]) searchData;
							// Two elements mean a name substring match stored as [start, end),
							// e.g. query "B" in "Bob" gives [0, 1] and colours character 0; the
							// colour is white for a selected view, otherwise pipeiPhone.
							if (mseachTempList.length == 2) {
								// 名称索引
								SpannableStringBuilder style = new SpannableStringBuilder(
										item.ContactName);
								style.setSpan(
										new ForegroundColorSpan(
												SystemUtil
														.GetColorByResId(convertView
																.isSelected() == true ? R.color.white
																: R.color.pipeiPhone)),
										mseachTempList[0], mseachTempList[1],
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

								viewholder.contactname.setText(style);
								return convertView;
							} else {
								// 号码Index
								ContactItemInfo.PhoneInfo phoneinfo = item
										.getContactInfoByList(mseachTempList[0]);
								if (phoneinfo != null
										&& phoneinfo.m_PhoneNum != null) {
									m_tempPhoneString = phoneinfo.m_PhoneNum;
								}

								if (!StringUtil.isEmpty(m_tempPhoneString)) {

									viewholder.contactname
											.setText(item.ContactName);
									SpannableStringBuilder style = new SpannableStringBuilder(
											m_tempPhoneString);
									style.setSpan(
											new ForegroundColorSpan(
													SystemUtil
															.GetColorByResId(convertView
																	.isSelected() == true ? R.color.white
																	: R.color.pipeiPhone)),
											mseachTempList[1],
											mseachTempList[2],
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

									viewholder.phonenum.setText(style);
									return convertView;
								}
							}
						} else if (searchData instanceof ArrayList<?>) {
							@SuppressWarnings("unchecked")
							ArrayList<Integer> SeacherLetterIndex = (ArrayList<Integer>) searchData;
							SpannableStringBuilder style = new SpannableStringBuilder(
									item.ContactName);
							if (SeacherLetterIndex != null) {
								for (Integer itemIndex : SeacherLetterIndex) {
									style.setSpan(
											new ForegroundColorSpan(
													SystemUtil
															.GetColorByResId(convertView
																	.isSelected() == true ? R.color.white
																	: R.color.pipeiPhone)),
											itemIndex, itemIndex + 1,
											Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								}
								viewholder.contactname.setText(style);
								return convertView;
							}
						}

					} catch (Exception e) {
					}
				}

			} else {
				m_tempPhoneString = null;

				m_tempT9SelectList = null;
			}
			// 没有关键词的情况
			viewholder.contactname.setText(item.ContactName);
		}
		return convertView;
	}

	@Override
	public ContactsValue getFilter() {
		// Built only on the first call, from whatever map contacts holds then; later calls return
		// the same filter.
		if (mFilter == null)
			mFilter = new ContactsValue(this.contacts, new SimpleCallBack() {

				@Override
				public void SimpleCallBack(int eventModel, Object data) {
					// Called from publishResults with the result count as eventModel and the
					// result map as data; a count of zero also invalidates the data set.
					ContactsLayout.this.contacts = (WeitongMap<Long, ContactItemInfo>) data;
					ContactsLayout.this.notifyDataSetChanged();
					if (eventModel == 0)
						ContactsLayout.this.notifyDataSetInvalidated();
				}

			});
		return mFilter;
	}

	// 点击事件判定
	View.OnTouchListener ItemAddFriendIcoOnClick = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only ACTION_UP reports a tap. ACTION_CANCEL and every other action are consumed
			// without effect, since onTouch always returns true. The view's tag must hold an
			// Integer position, or the unboxing cast throws.
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int postion = (Integer) v.getTag();

					if (OnClickItemCheckChange != null)
						OnClickItemCheckChange.SimpleCallBack(1, postion);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * Handled like the listener above, but reports code 2 instead of 1.
	 */
	View.OnTouchListener ItemCallIcoOnClick = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int postion = (Integer) v.getTag();

					if (OnClickItemCheckChange != null)
						OnClickItemCheckChange.SimpleCallBack(2, postion);
				}
				break;
			}
			return true;
		}
	};

	/**
	 * View holder kept in each row view's tag.
	 */
	private class ContactTagItem {

		/**
		 * 联系人名称
		 */
		public TextView contactname;
		/**
		 * 联系人手机号
		 */
		public TextView phonenum;

		/**
		 * 显示字母索引
		 */
		public TextView contactletter;

	}
}
