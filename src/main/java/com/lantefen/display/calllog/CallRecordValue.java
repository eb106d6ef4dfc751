/*
 * Reads and writes call history from two sources: the app's own callrecord table, through a lazily
 * opened DataBase, and the Android system call log, through CallRecordCursor. GetAllCallRecord
 * loads both newest-first, drops or merges rows that share a phone number and start time, sorts
 * the union by start time and fills in names from a contact cache. It also sets the two static id
 * marks that getCallRecordByMaxid later uses to fetch only newer rows; while the marks are still
 * zero, that method returns every row. Both cursor parsers build CallRecordInfo objects and share
 * one lazily created date format.
 */
package com.lantefen.display.calllog;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.CallLog;

import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.db.base.DataBase;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.db.entity.Contacts;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.PhoneApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

public class CallRecordValue {
	public static final String TABLENAME = "callrecord";
	public static final String FIELDID = "call_id";
	public static final String FIELDCONTACTID = "contactid";
	public static final String FIELDNAME = "name";
	public static final String FIELDPHONENUM = "phonenum";
	public static final String FIELDSTARTTIME = "starttime";
	public static final String FIELDENDTIME = "endtime";
	public static final String FIELDCALLTYPE = "calltype";
	public static final String FIELDCALLSTATUS = "status";
	public static final String FIELDCREATETIME = "createtime";

	static DataBase instance = null;
	private static SimpleDateFormat SimpDataFullForamat = null;
	/**
	 * Highest call_id seen in the local table; GetAllCallRecord and getCallRecordByMaxid only ever
	 * raise it.
	 */
	public static long MaxchangtongId = 0;
	/**
	 * Same mark for the system call log's _ID, kept apart because the two id spaces are unrelated.
	 */
	public static long MaxSystemCallId = 0;// 获通话系统最大Id

	/**
	 * Opens the table once and reuses that handle for every later call.
	 */
	public static DataBase getCallRecordDataBase() {
		if (instance != null) {
			return instance;
		}
		if (instance == null) {
			instance = new DataBase(GlobalVar.g_Application,
					CallRecordValue.TABLENAME);
			instance.openDataBase();
		}
		return instance;
	}

	/**
	 * Stores status from typeInOut and createtime as the current time in the shared format; the
	 * reader later parses createtime back as startTime, so sorting and duplicate checks work at
	 * one-second precision. The new row id is written back into oldInfo as well as returned.
	 */
	public static long InsertCallRecordToDB(CallRecordInfo oldInfo) {
		ContentValues values = new ContentValues();
		values.put(FIELDNAME, oldInfo.contactName);
		values.put(FIELDPHONENUM, oldInfo.callphoneNumber);
		values.put(FIELDCONTACTID, oldInfo.contactID);
		values.put(FIELDCALLSTATUS, oldInfo.typeInOut);
		values.put(FIELDCALLTYPE, oldInfo.callType);
		if (SimpDataFullForamat == null) {
			SimpDataFullForamat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		values.put(FIELDCREATETIME, SimpDataFullForamat.format(new Date()));
		values.put(FIELDSTARTTIME, oldInfo.accptedTime);
		values.put(FIELDENDTIME, oldInfo.stopTime);
		DataBase db = getCallRecordDataBase();
		oldInfo.call_record_id = db.insert(CallRecordValue.TABLENAME, values);
		return oldInfo.call_record_id;
	}

	/**
	 * Returns true only when at least one row with that call_id had its status changed.
	 */
	public static Boolean SetCallStateToDB(long callID, int callState) {
		ContentValues values = new ContentValues();
		values.put(CallRecordValue.FIELDCALLSTATUS, callState);
		DataBase db = getCallRecordDataBase();
		return 0 < db.update(CallRecordValue.TABLENAME, values,
				CallRecordValue.FIELDID + "=?",
				new String[] { String.valueOf(callID) });
	}

	/**
	 * One displayed call, built either from a local row or from a system call-log row.
	 */
	public static class CallRecordInfo {
		public long call_record_id;
		public String contactName;
		public String callphoneNumber;
		public Long contactID = 0L;
		public int callType;
		/**
		 * Values set in this file: 0 outgoing, 1 incoming or other, 2 missed.
		 */
		public int typeInOut;// 呼入 呼出 未接 类型
		public Date startTime;
		public long accptedTime = 0;
		public long stopTime = 0;
		/**
		 * System call-log ids folded into this entry; only the system parser creates it, so local
		 * entries leave it null.
		 */
		public ArrayList<Long> m_AllcallRecords = null;
		public boolean isSystemCall = false;
	}

	/**
	 * Returns every call, newest first, after merging both sources; the handler may first get an
	 * earlier partial list under the same ResultCode.
	 */
	public static ArrayList<CallRecordInfo> GetAllCallRecord(
			Handler changtongCallBack, int ResultCode) {
		ArrayList<CallRecordInfo> AllArrayChat = new ArrayList<CallRecordInfo>();
		CallRecordInfo mapChat = null;
		CallRecordInfo mapChatPer = null;
		Cursor cursor = getCallRecordDataBase().query(
				CallRecordValue.TABLENAME, // 数据集名字
				null,// 返回字段
				null, // 条件语句
				null,// 参数description
				CallRecordValue.FIELDID + " desc");// 排序方式
		// With rows ordered by call_id descending, a row that repeats the previous kept row's
		// number and start time is dropped; continue in this do-while still goes on to moveToNext.
		if (cursor != null && cursor.moveToFirst()) {
			do {
				mapChat = new CallRecordInfo();
				if (SetCallRecordInfoByLocalCursor(mapChat, cursor)) {
					if (mapChat.call_record_id > MaxchangtongId) {
						MaxchangtongId = mapChat.call_record_id;
					}
					if (mapChatPer == null) {
						mapChatPer = mapChat;
					} else {
						if (mapChat.callphoneNumber
								.equals(mapChatPer.callphoneNumber)
								&& SystemUtil.Equals(mapChat.startTime,
										mapChatPer.startTime)) {
							continue;
						}
						mapChatPer = mapChat;
					}
					AllArrayChat.add(mapChat);
				}
			} while (cursor.moveToNext());
		}

		DataBase.closeCursor(cursor);
		int sizeAll = 0;
		if (AllArrayChat != null && AllArrayChat.size() > 0) {
			sizeAll = AllArrayChat.size();
			if (changtongCallBack != null) {
				Message mesg = new Message();
				mesg.what = ResultCode;
				// a copy: the list goes on growing here while the handler reads it
				mesg.obj = new ArrayList<CallRecordInfo>(AllArrayChat);
				changtongCallBack.sendMessage(mesg);
			}
		}
		// 清空，重新开始筛选。
		mapChatPer = null;

		// Restarting mapChatPer above keeps system rows from being compared against the last local
		// row.
		ArrayList<CallRecordInfo> arrayChat_PhoneCall = new ArrayList<CallRecordInfo>();
		Cursor cursor_PhoneCall = null;
		try {
			cursor_PhoneCall = CallRecordCursor(-1, getCallRecordColumns(),
					null, null, null, -1);
			if (cursor_PhoneCall != null && cursor_PhoneCall.moveToFirst()) {
				// Total system rows, used only to decide whether an early first page is worth
				// sending.
				int nums=cursor_PhoneCall.getCount();
				do {
					mapChat = new CallRecordInfo();
					if (SetCallInfoBySystemCursor(mapChat, cursor_PhoneCall)) {
						if (mapChat.call_record_id > MaxSystemCallId) {
							MaxSystemCallId = mapChat.call_record_id;
						}
						// Here a repeat is merged rather than dropped: its call-log ids are added
						// to the kept entry, so it lists every system id behind it.
						if (mapChatPer == null) {
							mapChatPer = mapChat;
						} else {
							if (mapChat.callphoneNumber
									.equals(mapChatPer.callphoneNumber)
									&& SystemUtil.Equals(mapChat.startTime,
											mapChatPer.startTime)) {
								// 如果在同一时间内，有通信录的id ，有系统通话记录id则要合并。或者有多个通信录的id
								mapChatPer.m_AllcallRecords
										.addAll(mapChat.m_AllcallRecords);
								continue;
							}
							mapChatPer = mapChat;
						}
						arrayChat_PhoneCall.add(mapChat);
						// 先给一页数据给显示屏幕。
						if (sizeAll <= 0
								&& arrayChat_PhoneCall.size() == 35
								&& nums>200
								&& changtongCallBack != null) {
							Message mesg = new Message();
							mesg.what = ResultCode;
							mesg.obj = new ArrayList<CallRecordInfo>(
									arrayChat_PhoneCall);
							changtongCallBack.sendMessage(mesg);
						}

					}
				} while (cursor_PhoneCall.moveToNext());
			}

		} catch (Exception e) {
		} finally {
			DataBase.closeCursor(cursor_PhoneCall);
		}

		// After sorting by start time, neighbours with equal number and time are collapsed into
		// the earlier kept entry. Example: [A t=5, B t=5 same number, C t=3]; at i=1 B merges into
		// A and is removed, size becomes 2 and i steps back to 0, so the next pass compares C with
		// A.
		if (arrayChat_PhoneCall.size() > 0) {
			AllArrayChat.addAll(arrayChat_PhoneCall);
			arrayChat_PhoneCall.clear(); // 清除
			SortCallRecord(AllArrayChat);
			int size = AllArrayChat.size();
			if (size > 1) {
				boolean IsCommp = false;
				mapChatPer = null;
				for (int i = 1; i < size; i++) {
					IsCommp = false;
					mapChat = AllArrayChat.get(i);
					if (mapChatPer == null) {
						mapChatPer = AllArrayChat.get(i - 1);
					}
					if (mapChat.callphoneNumber
							.equals(mapChatPer.callphoneNumber)
							&& SystemUtil.Equals(mapChat.startTime,
									mapChatPer.startTime)) {
						// Local entries have no id list, so one is created on the kept entry only
						// when there are ids to add.
						if (mapChat.m_AllcallRecords != null) {
							if (mapChatPer.m_AllcallRecords == null) {
								mapChatPer.m_AllcallRecords = new ArrayList<Long>(
										2);
							}
							mapChatPer.m_AllcallRecords
									.addAll(mapChat.m_AllcallRecords);
						}
						AllArrayChat.remove(i);
						size--;
						// Stepping back makes the loop revisit the index now holding the next
						// element; when the removed item was last, the loop simply ends.
						if (i < size) {
							i--;
						}
						IsCommp = true;
					}
					if (!IsCommp) {
						mapChatPer = mapChat;
					}
				}
			}
		}
		// 匹配通讯录中的给出名字和id

		try {
			// System-phone entries keep their name; others take the contact's name, or the number
			// when that name is empty, plus the contact's ItemId. Any exception stops the matching
			// but the list is still returned.
			for (CallRecordInfo item : AllArrayChat) {
				if (item.isSystemCall) {
					continue;
				}
				ContactItemInfo tempContactInfo = GetContactInfo(
						item.contactID, item.callphoneNumber);
				if (tempContactInfo != null) {
					item.contactName = StringUtil
							.isEmpty(tempContactInfo.ContactName) ? item.callphoneNumber
							: tempContactInfo.ContactName;
					item.contactID = tempContactInfo.ItemId;
				}

			}
		} catch (Exception e) {
		}
		return AllArrayChat;
	}

	/**
	 * Returns only rows newer than the two marks, with no duplicate merging or contact matching,
	 * and raises each mark to the largest id it read.
	 */
	public static ArrayList<CallRecordInfo> getCallRecordByMaxid() {
		ArrayList<CallRecordInfo> AllArrayChat = new ArrayList<CallRecordInfo>();
		Cursor cursor = getCallRecordDataBase().query(
				CallRecordValue.TABLENAME, // 数据集名字
				null,// 返回字段
				CallRecordValue.FIELDID + ">?", // 条件语句
				new String[] { String.valueOf(MaxchangtongId) },// 参数
				null, null, CallRecordValue.FIELDID + "  desc");// 排序方式
		CallRecordInfo mapChat = null;
		long tempMaxId = 0;
		if (cursor != null && cursor.moveToFirst()) {
			do {
				mapChat = new CallRecordInfo();
				if (SetCallRecordInfoByLocalCursor(mapChat, cursor)) {
					if (mapChat.call_record_id > tempMaxId) {
						tempMaxId = mapChat.call_record_id;
					}
					AllArrayChat.add(mapChat);
				}
			} while (cursor.moveToNext());
			if (tempMaxId > MaxchangtongId) {
				MaxchangtongId = tempMaxId;
			}
		}
		DataBase.closeCursor(cursor);
		// Null columns asks the call log for all of its columns.
		Cursor cursorEasy = CallRecordCursor(-1, null, BaseColumns._ID + ">?",
				new String[] { String.valueOf(MaxSystemCallId) },
				CallLog.Calls.DEFAULT_SORT_ORDER, -1);
		if (cursorEasy != null && cursorEasy.moveToFirst()) {
			// Reset so the local table's largest id is not compared against the system mark.
			tempMaxId = 0;
			do {
				mapChat = new CallRecordInfo();
				if (SetCallInfoBySystemCursor(mapChat, cursorEasy)) {
					if (mapChat.call_record_id > tempMaxId) {
						tempMaxId = mapChat.call_record_id;
					}
					AllArrayChat.add(mapChat);
				}
			} while (cursorEasy.moveToNext());
			if (tempMaxId > MaxSystemCallId) {
				MaxSystemCallId = tempMaxId;
			}
		}
		DataBase.closeCursor(cursorEasy);

		SortCallRecord(AllArrayChat);

		return AllArrayChat;
	}

	/**
	 * Orders newest start time first. Example: starts at 2000 and 1000 give model 1000 > 0, so -1
	 * puts the first one ahead. Any exception during sorting, for instance from an entry whose
	 * startTime is null, makes it return false.
	 */
	static boolean SortCallRecord(ArrayList<CallRecordInfo> AllArrayChat) {
		try {
			Collections.sort(AllArrayChat, new Comparator<CallRecordInfo>() {
				@Override
				public int compare(CallRecordInfo arg0, CallRecordInfo arg1) {
					long model = arg0.startTime.getTime()
							- arg1.startTime.getTime();
					if (model > 0) {
						return -1;
					}
					if (model < 0) {
						return 1;
					}
					return 0;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	// 本地通信录中的信息
	private static HashMap<String, ContactItemInfo> hasGetContactInfoList = null;

	private static ContactItemInfo GetContactInfo(Long phoneContactID,
			String phoneNumber) {
		if (StringUtil.isEmpty(phoneNumber)) {
			return null;
		}
		if (hasGetContactInfoList == null) {
			hasGetContactInfoList = new HashMap<String, ContactItemInfo>(10);
		}
		if (hasGetContactInfoList.containsKey(phoneNumber)) {
			return hasGetContactInfoList.get(phoneNumber);
		}
		// A lookup happens only for a positive contact id; numbers without one return null and are
		// not cached.
		if (phoneContactID > 0) {
			ContactItemInfo tempContactInfo = Contacts.getInstance()
					.getContactInfoById(phoneContactID);
			hasGetContactInfoList.put(phoneNumber, tempContactInfo);
			return tempContactInfo;
		}
		return null;
	}

	private static boolean SetCallRecordInfoByLocalCursor(
			CallRecordInfo mycallInfo, Cursor cursor) {
		if (SimpDataFullForamat == null) {
			SimpDataFullForamat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		}
		int columnIndex;
		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDID);
		mycallInfo.call_record_id = cursor.getLong(columnIndex);
		// startTime comes from createtime, the insert time, not from the starttime column.
		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDCREATETIME);
		try {
			mycallInfo.startTime = SimpDataFullForamat.parse(cursor
					.getString(columnIndex));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDCALLSTATUS);
		mycallInfo.typeInOut = cursor.getInt(columnIndex);
		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDCALLTYPE);
		mycallInfo.callType = cursor.getInt(columnIndex);

		// A missed call (status 2) has its accepted and stop times forced to zero instead of being
		// read.
		if (mycallInfo.typeInOut == 2) {
			mycallInfo.stopTime = 0;
			mycallInfo.accptedTime = 0;
		} else {
			columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDENDTIME);
			mycallInfo.stopTime = StringUtil.StringToLong(
					cursor.getString(columnIndex), 0);
			columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDSTARTTIME);
			mycallInfo.accptedTime = StringUtil.StringToLong(
					cursor.getString(columnIndex), 0);
		}
		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDPHONENUM);
		mycallInfo.callphoneNumber = cursor.getString(columnIndex);
		// Rows without a number are rejected so later equals calls on the number have a value to
		// work with.
		if (mycallInfo.callphoneNumber == null) {
			return false;
		}
		if (GlobalVar.checkIsSystemPhone(mycallInfo.callphoneNumber)) {
			mycallInfo.isSystemCall = true;
		}
		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDNAME);
		mycallInfo.contactName = cursor.getString(columnIndex);
		columnIndex = cursor.getColumnIndex(CallRecordValue.FIELDCONTACTID);
		mycallInfo.contactID = StringUtil.StringToLong(
				cursor.getString(columnIndex), 0);
		return true;
	}

	private static String[] getCallRecordColumns() {
		return new String[] { CallLog.Calls._ID, CallLog.Calls.NUMBER,
				CallLog.Calls.CACHED_NAME, CallLog.Calls.CACHED_NUMBER_LABEL,
				CallLog.Calls.TYPE, CallLog.Calls.DATE, CallLog.Calls.DURATION };
	}

	private static boolean SetCallInfoBySystemCursor(CallRecordInfo EmptyItem,
			Cursor cur) {
		try {
			String Number = cur.getString(cur
					.getColumnIndex(CallLog.Calls.NUMBER));
			// Empty numbers and the values -1 and -2 are skipped as unusable rows.
			if (StringUtil.isEmpty(Number) || "-1".equals(Number)
					|| "-2".equals(Number)) {
				return false;
			}
			EmptyItem.call_record_id = cur.getLong(cur
					.getColumnIndex(BaseColumns._ID));
			Date date = new Date(cur.getLong(cur
					.getColumnIndex(CallLog.Calls.DATE)));
			EmptyItem.startTime = date;

			// Example: DATE 1,000,000 ms and DURATION 30 s give accepted 1,000,000 and stop
			// 1,030,000; missed calls reset both to zero below.
			EmptyItem.accptedTime = date.getTime();
			EmptyItem.stopTime = EmptyItem.accptedTime
					+ cur.getLong(cur.getColumnIndex(CallLog.Calls.DURATION))
					* 1000;

			// Every system row gets call type 3, while local rows keep their stored type.
			EmptyItem.callType = 3;
			int CallLog_Type = cur.getInt(cur
					.getColumnIndex(CallLog.Calls.TYPE));
			if (CallLog_Type == CallLog.Calls.OUTGOING_TYPE) {
				EmptyItem.typeInOut = 0;
			} else if (CallLog_Type == CallLog.Calls.MISSED_TYPE) {
				EmptyItem.typeInOut = 2;// 未接
				EmptyItem.stopTime = 0;
				EmptyItem.accptedTime = 0;
			} else {
				EmptyItem.typeInOut = 1;
			}
			// Dashes are stripped, so "138-0000" is stored as "1380000" and matches the same
			// number stored without them.
			EmptyItem.callphoneNumber = Number.replace("-", "");

			EmptyItem.m_AllcallRecords = new ArrayList<Long>(2);
			EmptyItem.m_AllcallRecords.add(EmptyItem.call_record_id);
			// The system-phone check uses the formatted number; such calls get a fixed display
			// name instead of the cached one.
			Number = PhoneApi.FormatCallNumber(Number);
			if (GlobalVar.checkIsSystemPhone(Number)) {
				EmptyItem.isSystemCall = true;
				EmptyItem.contactName = "微通省钱电话助手";
			} else {
				EmptyItem.contactName = cur.getString(cur
						.getColumnIndex(CallLog.Calls.CACHED_NAME));
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}

	/**
	 * A positive Call_ID narrows the URI to that single row. A null order falls back to the
	 * default sort, and a positive limit is appended to the sort clause, so limit 10 gives
	 * "<order> limit 10". On any exception it returns null, which every caller checks for.
	 */
	public static Cursor CallRecordCursor(long Call_ID, String[] columns,
			String Select, String[] SelectArgs, String Order, int limit) {
		Cursor cursor = null;
		try {
			Uri uri = CallLog.Calls.CONTENT_URI;

			if (uri != null && Call_ID > 0) {
				uri = ContentUris.withAppendedId(uri, Call_ID);
			}
			if (Order == null) {
				Order = CallLog.Calls.DEFAULT_SORT_ORDER;
			}
			if (limit > 0) {
				Order += " limit " + limit;
			}
			cursor = GlobalVar.g_Application.getContentResolver().query(uri,
					columns, Select, SelectArgs, Order);
		} catch (Exception e) {
		}

		return cursor;
	}
}
