/*
 * Serves both the call log and the contacts authorities from one provider backed by an in-memory
 * SQLite database, and picks the table from the URI's authority. install() must run first: it
 * registers the provider under both authorities and creates the phones and calls tables. After
 * that, contact(), people() and call() add rows through insert(), which also notifies observers of
 * the URI. startApp() and pick() are helpers the tests use to start the main activity and to
 * choose a row in a list dialog.
 */
package com.lantefen;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import com.lantefen.views.publicActivity.ListDialogLayout;
import com.zenrelin.R;

/** The phone's contacts (numbers) and call log providers, as tables of one in-memory database. */
public class PhoneProviders extends ContentProvider {
	/**
	 * create(null) opens a database with no file behind it, so every install starts with empty
	 * tables.
	 */
	private final SQLiteDatabase db = SQLiteDatabase.create(null);

	public static PhoneProviders install() {
		PhoneProviders p = Robolectric.setupContentProvider(PhoneProviders.class, CallLog.AUTHORITY);
		// The same instance is registered for the contacts authority, so queries on both
		// authorities reach this one database.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, p);
		// The columns have no types and accept any value. data1 holds the number and data2 the
		// phone type.
		p.db.execSQL("CREATE TABLE phones(_id INTEGER PRIMARY KEY, contact_id, display_name, data1, data2, data3)");
		p.db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number, name, numberlabel, type, date, duration)");
		return p;
	}

	/**
	 * Inserts one row per number, all sharing contact_id, so a contact with two numbers gives two
	 * rows. data2 is 2, the mobile type.
	 */
	public void contact(long id, String name, String... numbers) {
		for (String n : numbers) {
			ContentValues v = new ContentValues();
			v.put("contact_id", id);
			v.put("display_name", name);
			v.put("data1", n);
			v.put("data2", 2);
			insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, v);
		}
	}

	/** Names in Chinese and Latin letters; 李四 has two numbers. */
	public PhoneProviders people() {
		contact(1, "张三", "138-0013-8000");
		contact(2, "李四", "13912345678", "02066668888");
		contact(3, "Alice", "13611112222");
		contact(4, "王五", "13700137000");
		return this;
	}

	/**
	 * Every call row gets a duration of 30; numberlabel is left null.
	 */
	public void call(String number, String name, int type, long date) {
		ContentValues v = new ContentValues();
		v.put("number", number);
		v.put("name", name);
		v.put("type", type);
		v.put("date", date);
		v.put("duration", 30);
		insert(CallLog.Calls.CONTENT_URI, v);
	}

	/** The app as the launcher starts it, on the dial tab. */
	public static ApplicationMain startApp() {
		// Cleared because the tab index is static and would otherwise carry the tab chosen by an
		// earlier start.
		ApplicationMain.m_CurentSelectTabIndex = -1;
		return Robolectric.buildActivity(ApplicationMain.class).setup().get();
	}

	/** Picks the row with this text in the latest list dialog (ListSelectDia). */
	public static void pick(String text) {
		// Every row of the latest dialog's list whose ExternText1 equals the text is clicked, with
		// its position passed as the id.
		ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialogmenu_list);
		for (int i = 0; i < list.getCount(); i++)
			if (((ListDialogLayout.ListDialogItemInfo) list.getItemAtPosition(i)).ExternText1.equals(text))
				list.performItemClick(null, i, i);
	}

	private static String table(Uri uri) {
		// Any authority other than the call log's goes to the phones table.
		return CallLog.AUTHORITY.equals(uri.getAuthority()) ? "calls" : "phones";
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		// Selection, arguments and sort go to SQLite unchanged, so the column names the app asks
		// for must match those created in install().
		return db.query(table(uri), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), null, values);
		// Notifies after each insert, so content observers on the URI see the new row.
		getContext().getContentResolver().notifyChange(uri, null);
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		// Updates and deletes change nothing and report 0 rows.
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
