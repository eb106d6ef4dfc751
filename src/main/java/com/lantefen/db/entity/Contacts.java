/*
 * Loads the phone's contacts that have numbers into two shared maps: full contacts by id, and a
 * summary for each normalized number. LoadContacts reads on a worker thread into fresh maps, then
 * posts one main-thread step that clears and refills the shared maps and broadcasts the change.
 * Screens therefore only see the maps change on the main thread. RegisterContactsChangeEvent
 * installs a single observer that repeats the load on every system change. Number lookups strip
 * spaces and dashes the same way the reader does, so both sides build the same key.
 */
package com.lantefen.db.entity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.lantefen.api.Arithmetic.WeitongMap;
import com.lantefen.main.ContactFrom;
import com.lantefen.main.DialFrom;
import com.lantefen.system.manager.GlobalVar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The system contacts with phone numbers. contacts is ordered A-Z then '#', as the letter index and
 * headers expect; callRecordContacts holds one entry a number for the dial pad's matching. Both
 * maps are filled in place, since the adapters' filters keep hold of them.
 */
public class Contacts {
	private static Contacts instance = null;
	private static ContentObserver observer = null;
	public final WeitongMap<Long, ContactItemInfo> contacts = new WeitongMap<Long, ContactItemInfo>(50);
	public final WeitongMap<String, CallRecordContactItemInfo> callRecordContacts = new WeitongMap<String, CallRecordContactItemInfo>(50);
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Created on first use; synchronized so concurrent first calls share one instance.
	 */
	public static synchronized Contacts getInstance() {
		if (instance == null)
			instance = new Contacts();
		return instance;
	}

	/**
	 * Reads the system contacts on a worker thread, swaps them into the maps on the main thread and
	 * tells ContactFrom (model 1) and DialFrom (model 5).
	 */
	public void LoadContacts() {
		new Thread("contacts") {
			@Override
			public void run() {
				// Two loads started close together read one after the other. Each posts its own
				// swap, and because the handler runs posts in order, the later read's swap lands
				// last.
				synchronized (Contacts.this) {
					final WeitongMap<Long, ContactItemInfo> list = new WeitongMap<Long, ContactItemInfo>(50);
					final WeitongMap<String, CallRecordContactItemInfo> numbers = new WeitongMap<String, CallRecordContactItemInfo>(50);
					ReadContacts(list, numbers);
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							// Runs on the main thread, so the clear and refill never happen while
							// a screen on that thread is walking the maps.
							contacts.clear();
							contacts.addlistByIndex(0, list);
							callRecordContacts.clear();
							callRecordContacts.addlistByIndex(0, numbers);
							sendUpdate(ContactFrom.CONTACT_NOTFINCE_ACTION, 1);
							sendUpdate(DialFrom.DIALFROM_NOTFINCE_ACTION, 5);
						}
					});
				}
			}
		}.start();
	}

	private static void sendUpdate(String action, int model) {
		Intent intent = new Intent(action);
		// The receiver tells the updates apart by this extra: 1 for ContactFrom, 5 for DialFrom.
		intent.putExtra("app_broadcast", model);
		GlobalVar.g_Application.sendBroadcast(intent);
	}

	private void ReadContacts(WeitongMap<Long, ContactItemInfo> list,
			WeitongMap<String, CallRecordContactItemInfo> numbers) {
		ArrayList<ContactItemInfo> items = new ArrayList<ContactItemInfo>();
		WeitongMap<Long, ContactItemInfo> byId = new WeitongMap<Long, ContactItemInfo>(50);
		Cursor cur = null;
		try {
			cur = GlobalVar.g_Application.getContentResolver().query(Phone.CONTENT_URI,
					new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, Phone.LABEL },
					null, null, null);
			// Each row is one phone number of a contact, so a contact with two numbers gives two
			// rows; a null cursor reads as no rows.
			while (cur != null && cur.moveToNext()) {
				String number = cur.getString(2);
				if (number == null)
					continue;
				// For example "138 1234-5678" becomes "13812345678", the same key that
				// getContactInfoByPhone builds.
				number = number.replace(" ", "").replace("-", "");
				if (number.length() == 0)
					continue;
				long id = cur.getLong(0);
				// Groups the rows by contact id; the first row of a contact creates its item, and
				// later rows only add numbers.
				ContactItemInfo item = byId.get(id);
				if (item == null) {
					item = new ContactItemInfo(true);
					item.ItemId = id;
					String name = cur.getString(1);
					// A blank name falls back to the number, so the entry shows and sorts by its
					// digits.
					item.ContactName = (name == null || name.trim().length() == 0) ? number : name;
					item.SetChineseLetter(GetPinyin(item.ContactName));
					byId.put(id, item);
					items.add(item);
				}
				item.AddItemInfoToList(new ContactItemInfo.PhoneInfo(number, cur.getInt(3), cur.getString(4)));
			}
		} catch (Exception e) {
		} finally {
			// Closed on every path. If reading throws, the rows read before the failure are still
			// sorted and stored.
			if (cur != null)
				cur.close();
		}
		// A-Z first, '#' last, then by pinyin
		Collections.sort(items, new Comparator<ContactItemInfo>() {
			@Override
			public int compare(ContactItemInfo a, ContactItemInfo b) {
				// '#' is moved to 'Z' + 1 = 91, just past 'Z' (90). For example, 'B' (66) against
				// '#' gives 66 - 91 < 0, so B sorts first.
				int la = a.GetLetter() == '#' ? 'Z' + 1 : a.GetLetter();
				int lb = b.GetLetter() == '#' ? 'Z' + 1 : b.GetLetter();
				return la != lb ? la - lb : a.Pinying.compareTo(b.Pinying);
			}
		});
		for (ContactItemInfo item : items) {
			list.put(item.ItemId, item);
			for (ContactItemInfo.PhoneInfo phone : item.PhoneList) {
				// When two contacts share a number, the number keeps the contact that comes first
				// in the sorted order.
				if (numbers.containsKey(phone.m_PhoneNum))
					continue;
				CallRecordContactItemInfo info = new CallRecordContactItemInfo();
				info.CallRecordContactId = item.ItemId;
				info.ContactName = item.ContactName;
				info.PhoneNum = phone.m_PhoneNum;
				info.ContactNamePy = item.Pinying;
				numbers.put(phone.m_PhoneNum, info);
			}
		}
	}

	/**
	 * One upper-case syllable a character, joined by "\n" as PhoneMateUtil reads them: a Chinese
	 * character gives its pinyin, any other character itself.
	 */
	private static String GetPinyin(String name) {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String[] py = null;
			try {
				// For a character with several readings, only the first is used. A character the
				// library can't convert, or one that makes it throw, leaves py null and is kept as
				// itself. For example, a name of one Chinese character followed by "a" gives that
				// character's syllable, then "\n", then "A".
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
			}
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toUpperCase(c)));
		}
		return sb.toString();
	}

	public int getPhoneContactCount() {
		return contacts.size();
	}

	/**
	 * Spaces and dashes in the number are ignored; no contact gives null.
	 */
	public ContactItemInfo getContactInfoByPhone(String phone) {
		if (phone == null)
			return null;
		// Normalized exactly as ReadContacts stores numbers, so "139-0000 0000" finds the key
		// "13900000000".
		CallRecordContactItemInfo info = callRecordContacts.get(phone.replace(" ", "").replace("-", ""));
		return info == null ? null : getContactInfoById(info.CallRecordContactId);
	}

	public ContactItemInfo getContactInfoById(long id) {
		return contacts.get(id);
	}

	/**
	 * Reloads the contacts whenever the system contacts change. The observer runs on the main
	 * looper, as the caller's thread has none.
	 */
	public static synchronized void RegisterContactsChangeEvent() {
		// A second call returns here, so only one observer is ever registered.
		if (observer != null)
			return;
		observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
			@Override
			public void onChange(boolean selfChange) {
				getInstance().LoadContacts();
			}
		};
		ContentResolver resolver = GlobalVar.g_Application.getContentResolver();
		// true also reports changes to the uris below the contacts uri, and each change triggers a
		// full reload.
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
	}
}
