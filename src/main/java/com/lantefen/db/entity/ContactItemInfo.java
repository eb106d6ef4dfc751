/*
 * Holds one address-book contact: a name, its pinyin with a derived index letter, and a phone list
 * that is created only when first needed. The adders create the list on first use and skip
 * duplicates, and GetContactPhoneList joins the numbers for display. The nested PhoneInfo pairs a
 * number with a type code and an optional label, and resolves a display title through
 * SystemPhoneApi.
 */
package com.lantefen.db.entity;

import com.lantefen.api.function.StringUtil;
import com.lantefen.system.phone.SystemPhoneApi;

import java.util.ArrayList;

/**
 * 
 * 通讯录联系人具体项结构
 * 
 */

public class ContactItemInfo {
	public long ItemId = 0;// Id
	public String ContactName = null;// 联系人名称
	public String Pinying = "#";// 联系人名称拼音值

	public ArrayList<PhoneInfo> PhoneList;
	private char ChineseLetter = '#';

	/**
	 * 
	 * 返回中文首字母
	 */
	public char GetLetter() {
		return ChineseLetter;
	}

	/**
	 * 
	 * 返回中文首字母
	 */
	public String GetLetterString() {
		return String.valueOf(ChineseLetter);
	}

	/**
	 * 
	 * 设置中文首字母
	 */
	public void SetChineseLetter(String aPinging) {
		// Falls back to '#' for null, empty or non-letter input; for example "zhang" gives 'Z' and
		// "3li" gives '#'. Pinying keeps the given value, upper-cased when it is non-empty.
		ChineseLetter = '#';
		Pinying = aPinging;
		if (Pinying != null && Pinying.length() > 0) {
			Pinying = Pinying.toUpperCase();
			try {
				ChineseLetter = Pinying.charAt(0);
				// 如果是小写
				if (ChineseLetter >= 'a' && ChineseLetter <= 'z') {
					ChineseLetter = (char) (ChineseLetter - 'a' + 'A');
				}
				if (ChineseLetter > 'Z' || ChineseLetter < 'A') {
					ChineseLetter = '#';
				}
			} catch (Exception ex) {
				ChineseLetter = '#';
			}
		}
	}

	public ContactItemInfo() {
		this(false);
	}

	/**
	 * 
	 * 添加新的 phoneitem 内部使用
	 * 
	 */
	public ContactItemInfo(boolean insertPhoneList) {
		// Without the flag PhoneList stays null until an adder creates it.
		if (insertPhoneList) {
			PhoneList = new ArrayList<PhoneInfo>(3);
		}
	}

	public void AddItemInfoToList(String phone) {
		// The type defaults to 2, as in the PhoneInfo(String) constructor.
		AddItemInfoToList(phone, 2);
	}

	public void AddItemInfoToList(ArrayList<PhoneInfo> list) {
		if (list != null && list.size() > 0) {
			if (PhoneList == null) {
				// The caller's list itself becomes PhoneList, so later additions made here also
				// appear in it.
				PhoneList = list;
			} else {
				for (PhoneInfo item : list) {
					if (!CheckPhoneExits(item)) {
						PhoneList.add(item);
					}
				}
			}
		}
	}

	/**
	 * 
	 * 添加新的 phoneitem 外部使用
	 * 
	 * @param infoItem
	 */
	public void AddItemInfoToList(PhoneInfo infoItem) {
		if (infoItem != null) {
			if (PhoneList == null) {
				PhoneList = new ArrayList<ContactItemInfo.PhoneInfo>(1);
				PhoneList.add(infoItem);
			} else {
				// Duplicates are judged by number and type together.
				if (!CheckPhoneExits(infoItem)) {
					PhoneList.add(infoItem);
				}
			}
		}
	}

	/**
	 * 
	 * 添加新的 phoneitem
	 * 
	 * @param phone
	 *            电话号码
	 * @param phoneType
	 *            类型
	 */
	public void AddItemInfoToList(String phone, int phoneType) {
		if (StringUtil.isEmpty(phone)) {
			return;
		}
		if (PhoneList == null) {
			PhoneList = new ArrayList<ContactItemInfo.PhoneInfo>(1);
			PhoneList.add(new PhoneInfo(phone, phoneType));
		} else {
			// Unlike the PhoneInfo overload, this checks the number only, so the same number with
			// another type is not added.
			if (!CheckPhoneExits(phone)) {
				PhoneList.add(new PhoneInfo(phone, phoneType));
			}
		}
	}

	/**
	 * 
	 * 电话号码列表
	 * 
	 * @param aListSpliteFlg
	 *            ;
	 */
	public String GetContactPhoneList(String aListSpliteFlg) {
		if (PhoneList != null && PhoneList.size() > 0) {
			// A single entry is returned as it is, even if its number is null or empty; with
			// several entries, empty numbers are skipped, so ["123", "", "456"] with ";" gives
			// "123;456".
			if (PhoneList.size() == 1) {
				return PhoneList.get(0).m_PhoneNum;
			}
			StringBuilder sb = new StringBuilder();
			for (PhoneInfo item : PhoneList) {
				if (item != null && !StringUtil.isEmpty(item.m_PhoneNum)) {
					if (sb.length() > 0) {
						sb.append(aListSpliteFlg);
					}
					sb.append(item.m_PhoneNum);
				}
			}
			return sb.toString();
		}
		return "";
	}

	public boolean CheckPhoneExits(String phone) {
		boolean ret = false;
		if (PhoneList != null) {
			for (PhoneInfo item : PhoneList) {
				// phone must be non-null; the match is exact string equality, so differently
				// formatted numbers count as distinct.
				if (phone.equals(item.m_PhoneNum)) {
					return true;
				}
			}
		}
		return ret;
	}

	public boolean CheckPhoneExits(PhoneInfo phone) {
		boolean ret = false;
		if (PhoneList != null) {
			for (PhoneInfo item : PhoneList) {
				if (phone.contains(item)) {
					return true;
				}
			}
		}
		return ret;
	}

	/**
	 * 
	 * 获取具体项中的号码数量
	 * 
	 */
	public int GetPhoneCount() {
		return PhoneList == null ? 0 : PhoneList.size();
	}

	/**
	 * 
	 * 获取具体项中指定的类中的联系人
	 * 
	 * @param Postion
	 * @return
	 */
	public PhoneInfo getContactInfoByList(int Postion) {
		// Out-of-range positions and an empty or null list give null instead of throwing.
		if (GetPhoneCount() > 0 && Postion >= 0
				&& Postion < (GetPhoneCount())) {
			return PhoneList.get(Postion);
		}
		return null;
	}

	/**
	 * 
	 * 联系人号码结构
	 * 
	 */
	public static class PhoneInfo {
		public int m_PhoneType = 0;// 类型
		public String m_title = null;
		public String m_PhoneNum = null;// 电话号码

		/**
		 * 获取Title
		 * 
		 * @return
		 */
		public String getTitle() {
			// Only type 0 uses the custom label, and only when it is non-empty; every other type
			// shows the system name for its code.
			if (m_PhoneType == 0) {
				if (StringUtil.isEmpty(m_title)) {
					return SystemPhoneApi.GetInstance().GetContactTypeNameById(
							0);
				} else {
					return m_title;
				}

			}
			return SystemPhoneApi.GetInstance().GetContactTypeNameById(
					m_PhoneType);
		}

		public PhoneInfo() {
			this(null);
		}

		public PhoneInfo(String phone) {
			this(phone, 2);
		}

		public PhoneInfo(String phone, int m_type) {
			this(phone, m_type, null);
		}

		public PhoneInfo(String phone, int m_type, String custLabel) {
			m_PhoneType = m_type;
			m_title = custLabel;
			m_PhoneNum = phone;
		}

		public boolean contains(PhoneInfo item) {
			// Despite its name, this tests equality of number and type; item and its number must
			// be non-null.
			return item.m_PhoneNum.equals(m_PhoneNum)
					&& item.m_PhoneType == m_PhoneType;
		}
	}

}
