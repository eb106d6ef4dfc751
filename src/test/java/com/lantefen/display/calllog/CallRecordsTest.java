/*
 * Feeds the system call log through PhoneProviders and the app's own table through
 * InsertCallRecordToDB, then checks how CallRecordValue merges the two. freshRecords clears the
 * shared instance and the id statics, so each test reads from scratch. The first test checks
 * grouping directly on GetAllCallRecord. The second goes through the dial tab's list: its refresh
 * triggers (a new log entry, the dial notice broadcast and a pull-down) and its click and
 * long-click dialling.
 */
package com.lantefen.display.calllog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.CallLog.Calls;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.lantefen.AppTest;
import com.lantefen.ApplicationMain;
import com.lantefen.PhoneProviders;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.main.DialFrom;
import com.lantefen.system.manager.GlobalVar;
import com.zenrelin.R;

/** Call records: the app's table and the system call log, grouped by number and day, refreshed and called. */
public class CallRecordsTest extends AppTest {
	private PhoneProviders phone;
	private long today;

	@Before
	public void freshRecords() {
		// Without these resets, the shared instance and the MaxchangtongId and MaxSystemCallId
		// values left by an earlier test would carry over into this one.
		CallRecordValue.instance = null;
		CallRecordValue.MaxchangtongId = 0;
		CallRecordValue.MaxSystemCallId = 0;
		phone = PhoneProviders.install();
		// Hour and minute are zeroed but not seconds, which still falls within the day's first
		// minute. The offsets below count from here, so -3600000 lands on the previous day.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		today = c.getTimeInMillis();
	}

	private static void appRecord(String number) {
		CallRecordValue.CallRecordInfo r = new CallRecordValue.CallRecordInfo();
		r.callphoneNumber = number;
		r.typeInOut = 0;
		CallRecordValue.InsertCallRecordToDB(r);
	}

	@Test
	public void groupsSameNumberSameDayNewestFirstAndMergesTheAppsRow() {
		phone.call("13800138000", null, Calls.MISSED_TYPE, today - 3600000);
		phone.call("13800138000", null, Calls.INCOMING_TYPE, today + 60000);
		phone.call("13800138000", null, Calls.OUTGOING_TYPE, today + 120000);
		phone.call("13912345678", null, Calls.MISSED_TYPE, today + 180000);
		// The database is closed here, so the insert below must reopen it.
		CallRecordValue.getCallRecordDataBase().CloseDatabase(); // as the app's exit leaves it
		appRecord("13912345678");
		List<Object> sent = new ArrayList<>();
		Handler first = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message m) {
				sent.add(m.obj);
			}
		};
		// The handler receives the app's own rows before the merged list is returned, and idling
		// the looper delivers them.
		ArrayList<CallRecordValue.CallRecordInfo> all = CallRecordValue.GetAllCallRecord(first, 0);
		ShadowLooper.idleMainLooper();
		assertEquals(1, ((List<?>) sent.get(0)).size()); // the app's own row, sent first, as it was sent
		List<String> rows = new ArrayList<>();
		for (CallRecordValue.CallRecordInfo r : all)
			rows.add(r.callphoneNumber + " " + r.typeInOut + " " + r.m_AllcallRecords);
		// Log ids 1 to 4 follow insertion order, and groups come newest first. The app row joins
		// today's 13912345678 group [4]. 13800138000's two calls today form [3, 2]. The missed
		// call from the day before is a separate group [1].
		assertEquals(List.of("13912345678 0 [4]", "13800138000 0 [3, 2]", "13800138000 2 [1]"), rows);
	}

	@Test
	public void listShowsGroupsAndMissedRefreshesAndCalls() throws Exception {
		phone.call("13800138000", "\u5f20\u4e09", Calls.INCOMING_TYPE, today + 60000);
		phone.call("13800138000", "\u5f20\u4e09", Calls.OUTGOING_TYPE, today + 120000);
		phone.call("13912345678", null, Calls.MISSED_TYPE, today - 3600000);
		signIn("13500000000", "pw", 10);
		GlobalVar.g_CallStyle = 0;
		ApplicationMain main = PhoneProviders.startApp();
		DialFrom dial = (DialFrom) main.getLocalActivityManager().getActivity("changtong_tab_0");
		ListView list = dial.findViewById(R.id.dialoldcalllist);
		// The list settles at two groups: the named contact's two calls today as one row, and the
		// previous day's missed call as the other.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 && list.getVisibility() == View.VISIBLE);
		assertEquals("\u5f20\u4e09 (2)", row(list, 0));
		View missed = list.getAdapter().getView(1, null, list);
		assertEquals(R.drawable.call_miss, shadowOf(((ImageView) missed.findViewById(R.id.control_calllist_ico)).getDrawable()).getCreatedFromResId());

		// A new outgoing log entry is picked up with no other trigger, and joins the head group,
		// raising its count to 3.
		phone.call("13800138000", "\u5f20\u4e09", Calls.OUTGOING_TYPE, System.currentTimeMillis());
		waitFor(() -> row(list, 0).equals("\u5f20\u4e09 (3)")); // merged with the head: same number, today
		appRecord("13611112222");
		List<CallRecordValue.CallRecordInfo> shown = ((CallRecordLayout) list.getAdapter()).callRecords;
		int rows = shown.size();
		// The broadcast reloads the list, and the nameless app row shows with no count. The list
		// read before must keep its size, because the reload builds a new list.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DialFrom.DIALFROM_NOTFINCE_ACTION).putExtra("app_broadcast", 2));
		waitFor(() -> row(list, 0).equals("13611112222 "));
		assertEquals(rows, shown.size()); // the list the screen showed was not changed under it: a new one came
		appRecord("13700137000");
		// A drag from y 20 to y 120 over 100 ms pulls the list down and reloads it again, bringing
		// 13700137000 to the top.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 120, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 120, 0));
		waitFor(() -> row(list, 0).equals("13700137000 "));

		BaseCallManager.setCalledPhoneNum("");
		// After the two new head rows, position 2 is the named contact's group and position 3 is
		// the missed call. A click and a long click each set the number to call.
		list.performItemClick(null, 2, 2);
		assertEquals("13800138000", BaseCallManager.getCalledPhoneNum());
		BaseCallManager.setCalledPhoneNum("");
		list.getOnItemLongClickListener().onItemLongClick(list, null, 3, 3);
		assertEquals("13912345678", BaseCallManager.getCalledPhoneNum());
	}

	/** The row's name line and its count, as shown. */
	private static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		TextView count = v.findViewById(R.id.control_calllist_phone_count);
		return ((TextView) v.findViewById(R.id.control_calllist_name)).getText() + " "
				+ (count.getVisibility() == View.VISIBLE ? count.getText() : "");
	}
}
