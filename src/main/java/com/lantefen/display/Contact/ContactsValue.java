/*
 * Filters contacts by a typed query and records, for each match, where the query matched. A query
 * can match a substring of the name, the pinyin syllables when the query is letters or T9 digits,
 * or a substring of a phone number when it is digits. Each kind stores its own shape of match data
 * in a map keyed by the contact's hashCode. When a query only extends the previous one, only the
 * previous results are searched. publishResults installs the match map and hands the result count
 * and map to the callback.
 */
package com.lantefen.display.Contact;

import android.widget.Filter;

import com.lantefen.api.Arithmetic.WeitongMap;
import com.lantefen.api.function.StringUtil;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.event.SimpleCallBack;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsValue extends Filter {
	/**
	 * Last non-empty query, null after an empty one; the adapter reads it to tell whether a search
	 * is active.
	 */
	public String PreSearchChars;
	private WeitongMap allContacts;//所有联系人数据
	private WeitongMap PreContacts;// 搜索结果 用来缓存 上次的结果 当下次搜索结果是上一次结果 添加字符得出的搜索内容 是创建的搜索集合

	/**
	 * Replaced as a whole in publishResults; null after an empty query, because
	 * MatchResults.matches is filled only for a non-empty one.
	 */
	HashMap<Integer, Object> m_ContactsList = null;// 在控制器搜索的联系人 为key为HashCode 在key为 关键词 在拼音里存在的位置 或在 联系人
														// 里的起始位置和长度

	/**
	 * The results with the match positions found for them. The filter builds a new map on its worker
	 * thread and publishResults hands it to m_ContactsList on the UI thread, where getView reads it.
	 */
	private static class MatchResults extends FilterResults {
		HashMap<Integer, Object> matches = null;
	}

	/**
	 * For each query character, the letter codes it may stand for. It is null when neither
	 * StringUtil.isAtoZ nor StringUtil.isNumber accepts the query, or when getNumberToCharArray
	 * rejects the digits; pinyin matching is then skipped.
	 */
	public ArrayList<ArrayList<Integer>> chars = null;// 搜索条件转换出的字母编码

	/**
	 * Returns null before the first non-empty search has been published.
	 */
	public Object getData(int ListItemHashCode) {
		if (m_ContactsList != null) {
			return m_ContactsList.get(ListItemHashCode);
		}
		return null;
	}

	SimpleCallBack callBack = null;
	
	public ContactsValue(WeitongMap data,SimpleCallBack uiCallBack){
		allContacts = data;
		callBack=uiCallBack;
	}

	@Override
	protected FilterResults performFiltering(CharSequence prefix) {
		// Dropped at the start of each run so codes from the previous query are never reused.
		if (chars != null) {
			chars.clear();
			chars = null;
		}
		MatchResults results = new MatchResults();
		if (prefix != null && prefix.length() != 0) {
			HashMap<Integer, Object> matches = new HashMap<Integer, Object>(5);
			results.matches = matches;

			// 搜索条件保存到chars中
			String prefixString = prefix.toString();

			// 搜索条件为a-z 的拼音进行拼音搜索
			if (StringUtil.isAtoZ(prefixString))
				chars = PhoneMateUtil.StringToCharArray(prefixString);			
			else if (StringUtil.isNumber(prefixString))
				chars = PhoneMateUtil.getNumberToCharArray(prefixString);

			// Insert positions that keep pinyin matches at the front, grouped by status 0, 1, 2,
			// 3, then others. Each counts the pinyin matches already placed ahead of its group,
			// e.g. statuses 2, 0, 1 arriving in that order end as [0, 1, 2]. Within a group later
			// matches land first, and name and number matches are appended after the whole pinyin
			// block.
			int FirshNumberIndex = 0;
			int FirshLetterNoFullIndex = 0;
			int FirshFullLetterIndex = 0;
			int FirshLetterOtherIndex = 0;

			// 如果要搜索新的内容小于等于上次搜索内容 或不包括上次搜索内容 则从整条链表开始筛选 否则查找上次结果
			WeitongMap TempForLisgt = null;

			// 判断要从新搜索还是在之前搜索结果内搜索
			if (PreContacts != null
					&& PreSearchChars != null
					&& PreSearchChars.length() + 1 <= prefixString.length()
					&& prefixString.startsWith(PreSearchChars)) {
				// Reached when the query extends the previous one by at least one character: after
				// "zh", "zha" scans only the contacts that matched "zh", while "z" or "zx" scans
				// allContacts again.
				TempForLisgt = PreContacts;
			} else
				TempForLisgt = allContacts;

			// A fresh map each run; it becomes both the result and the next run's PreContacts.
			WeitongMap newValues = new WeitongMap();
			for (Object e : TempForLisgt.getKeys()) {
				ContactItemInfo info = (ContactItemInfo) TempForLisgt.get(e);
				int seachLetterIndex = info.ContactName
						.indexOf(prefixString);// 联系人名称是否在字符串中

				// A name substring match is appended and stored as [start, end), e.g. "nn" in
				// "Anna" gives [1, 3].
				if (seachLetterIndex > -1) {
					// 被搜索的是 联系人名称
					newValues.add(e, info);
					matches
							.put(info.hashCode(), new int[] {
									seachLetterIndex,
									prefixString.length() + seachLetterIndex });
				} else {
					// 被搜索的是 联系人拼音
					// 解析为a-z
					if (chars != null) {
						// 获取拼音索引
						Object[] searchList = PhoneMateUtil
								.getPinyOnLetterIndex(info.Pinying, chars);

						// searchList[0] is the match status and searchList[1] the matched syllable
						// positions; a pinyin match skips the number search through the continue
						// below.
						if (searchList != null) {
							matches.put(info.hashCode(), searchList[1]);

							if (searchList[0].equals(0)) {
								// 完全匹配
								newValues.insert(0, e, info);
								FirshNumberIndex++;
								FirshLetterNoFullIndex++;
								FirshLetterOtherIndex++;
								FirshFullLetterIndex++;

							} else if (searchList[0].equals(1)) {
								// 是完整的拼音不完全相同
								newValues.insert(FirshFullLetterIndex, e, info);
								FirshNumberIndex++;
								FirshLetterNoFullIndex++;
								FirshLetterOtherIndex++;
							}

							else if (searchList[0].equals(2)) {
								// 一个字母一个字母的匹配
								newValues.insert(FirshLetterNoFullIndex, e,
										info);
								FirshNumberIndex++;
								FirshLetterOtherIndex++;
							}

							else if (searchList[0].equals(3)) {
								// 去除 整字母+分心字母 匹配 的情况
								newValues.insert(FirshLetterOtherIndex, e, info);
								FirshNumberIndex++;
							}

							else {
								// 其他匹配
								newValues.insert(FirshNumberIndex, e, info);
							}
							continue;
						}
					}
					// Digit queries also search the phone numbers. The first number containing the
					// query is stored as [phone index, start, end], and the contact is appended
					// once, e.g. "86" in the second number "13860" gives [1, 2, 4].
					if (StringUtil.isNumber(prefixString)) {
						// 被搜索的号码 a-z的情况没关系 1-0的情况 也要检索号码
						ContactItemInfo PhoneInfo = (ContactItemInfo) TempForLisgt
								.get(e);

						if (PhoneInfo.PhoneList != null
								&& PhoneInfo.PhoneList.size() > 0) {
							for (int pi = 0; pi < PhoneInfo.PhoneList
									.size(); pi++) {
								seachLetterIndex = PhoneInfo.PhoneList
										.get(pi).m_PhoneNum
										.indexOf(prefixString);
								if (seachLetterIndex > -1) {
									newValues.add(e, PhoneInfo);
									// 第一个int 代表在list位置里 的索引为0 的位置 第二三个位置
									matches
											.put(info.hashCode(),
													new int[] {
															pi, seachLetterIndex,
															prefixString
																	.length()
																	+ seachLetterIndex });
									break;
								}
							}
						}
					}
				}
			}
			// Kept for the next run's narrowing check.
			PreSearchChars = prefixString;
			PreContacts = newValues;
			results.values = newValues;
			results.count = newValues.size();
		} else {
			// An empty query clears PreSearchChars, so the next query scans all contacts and the
			// adapter shows letter headers again; matches stays null.
			PreSearchChars = null;
			results.values = allContacts;
			results.count = allContacts.size();
		}

		return results;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void publishResults(CharSequence constraint,
			FilterResults results) {
		// Runs on the UI thread after performFiltering; m_ContactsList is set before the callback
		// so the refreshed rows read the new match map.
		m_ContactsList = ((MatchResults) results).matches;
		if (callBack != null)
			callBack.SimpleCallBack(results.count, results.values);
	}
}
