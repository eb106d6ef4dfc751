/*
 * Filters call-record contacts against a typed search string and ranks the matches. When the
 * string is letters or digits, performFiltering first tries a pinyin-based match through
 * PhoneMateUtil and places each hit into one of five ordered groups. Contacts that get no such hit
 * fall back to a search for the string inside the phone number. Match positions are written onto
 * each contact as leterIndex/leterIndexEnd for the adapter to highlight, and publishResults hands
 * the ranked map and its count to the callback given at construction.
 */
package com.lantefen.display.calllog;

import android.widget.Filter;

import com.lantefen.api.Arithmetic.WeitongMap;
import com.lantefen.api.function.StringUtil;
import com.lantefen.db.entity.CallRecordContactItemInfo;
import com.lantefen.db.entity.Contacts;
import com.lantefen.display.Contact.PhoneMateUtil;
import com.lantefen.event.SimpleCallBack;

import java.util.ArrayList;

@SuppressWarnings("unchecked")
public class CallContactValue extends Filter {
	/**
	 * Last constraint seen; checkFilterSeach reports whether it was non-empty.
	 */
	private CharSequence PreTempString;
	private WeitongMap<String, CallRecordContactItemInfo> callRecordContactItems;
	WeitongMap<String, CallRecordContactItemInfo> arrayListshow;
	SimpleCallBack resultcallBack = null;
	/**
	 * Search pattern built from the constraint. It stays null when the text is neither letters nor
	 * digits, which leaves only the phone-number match.
	 */
	public ArrayList<ArrayList<Integer>> letterList = null;

	public CallContactValue(
			WeitongMap<String, CallRecordContactItemInfo> cArrayList,
			SimpleCallBack fUICallBack) {
		this.resultcallBack = fUICallBack;
		this.callRecordContactItems = cArrayList;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		if (letterList != null) {
			letterList.clear();
			letterList = null;
		}
		FilterResults filterResults = new FilterResults();
		// With no list supplied, the shared call-record contacts from Contacts are used instead.
		if (this.callRecordContactItems == null)
			this.callRecordContactItems = Contacts.getInstance().callRecordContacts;
		CallRecordContactItemInfo contact;
		if (constraint != null && constraint.length() != 0) {
			PreTempString = constraint;
			String prefixString = constraint.toString();
			if ("".equals(prefixString) || prefixString == null) {
				return filterResults;
			}
			if (StringUtil.isAtoZ(prefixString)) {
				letterList = PhoneMateUtil.StringToCharArray(prefixString);
			} else if (StringUtil.isNumber(prefixString)) {
				letterList = PhoneMateUtil.getNumberToCharArray(prefixString);
			}
			// Running end offsets of the five groups: each hit is inserted at its group's end, and
			// every counter of a later group moves up by one. For example, two rank-0 hits give
			// (2,2,2,2) for full-letter, no-full, other and number. A rank-1 hit then goes in at 2
			// and makes (2,3,3,3), and a rank-3 hit goes in at 3.
			int FirshNumberIndex = 0, FirshLetterNoFullIndex = 0, FirshFullLetterIndex = 0, FirshLetterOtherIndex = 0;
			int count = this.callRecordContactItems.size();
			arrayListshow = new WeitongMap<String, CallRecordContactItemInfo>(
					count / 2);
			for (int i = 0; i < count; i++) {
				contact = this.callRecordContactItems.getIndex(i);
				if(contact!=null){
					// Highlights from an earlier pass are cleared, so a contact that no longer
					// matches shows none.
					contact.leterIndex=null;
					contact.leterIndexEnd=null;
					if (letterList != null) {
						Object[] searchList = PhoneMateUtil.getPinyOnLetterIndex(
								contact.ContactNamePy, letterList);
						if (searchList != null) {
							@SuppressWarnings("unchecked")
							ArrayList<Integer> letterIndex = (ArrayList<Integer>) searchList[1];
							contact.leterIndex = letterIndex;
							// searchList[0] is the rank and searchList[1] the matched character
							// positions in the name. Rank 0 always goes to the very front, so
							// later rank-0 hits come before earlier ones.
							if (searchList[0].equals(0)) {
								arrayListshow.insert(0, contact.PhoneNum,contact);
								FirshFullLetterIndex++;
								FirshLetterNoFullIndex++;
								FirshLetterOtherIndex++;
								FirshNumberIndex++;
							} else if (searchList[0].equals(1)) {
								arrayListshow.insert(FirshFullLetterIndex,contact.PhoneNum, contact);
								FirshLetterNoFullIndex++;
								FirshLetterOtherIndex++;
								FirshNumberIndex++;
							} else if (searchList[0].equals(2)) {
								arrayListshow.insert(FirshLetterNoFullIndex,contact.PhoneNum, contact);
								FirshLetterOtherIndex++;
								FirshNumberIndex++;
							} else if (searchList[0].equals(3)) {
								arrayListshow.insert(FirshLetterOtherIndex,contact.PhoneNum, contact);
								FirshNumberIndex++;
							} else
								arrayListshow.insert(FirshNumberIndex,contact.PhoneNum, contact);
							// A pinyin hit skips the number check, so such a contact is added only
							// once per pass.
							continue;
						}
					}
					// Number matches are added with put, outside the ranked insert positions.
					if(contact.PhoneNum.indexOf(prefixString.toLowerCase())>-1){
						int letterStart=contact.PhoneNum.indexOf(prefixString);
						contact.leterIndex =letterStart;
						contact.leterIndexEnd =prefixString.length()+letterStart;
						arrayListshow.put(contact.PhoneNum,contact);	
					}
				}
				
			}
			filterResults.values = arrayListshow;
			filterResults.count = arrayListshow.size();
		} else {
			// An empty or null constraint returns the whole list unfiltered.
			filterResults.values = this.callRecordContactItems;
			filterResults.count = this.callRecordContactItems.size();
			PreTempString = constraint;
		}
		return filterResults;
	}

	public boolean checkFilterSeach() {
		return PreTempString != null && PreTempString.length() > 0;
	}

	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		// Results with null values leave the adapter unchanged; otherwise the count is passed as
		// the callback's event code.
		if (results.values != null) {
			arrayListshow = (WeitongMap<String, CallRecordContactItemInfo>) results.values;
			results.values = arrayListshow;
			results.count = arrayListshow.size();
			resultcallBack.SimpleCallBack(results.count, results.values);
		}
	}
}
