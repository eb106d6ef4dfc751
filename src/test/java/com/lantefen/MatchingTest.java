/*
 * Drives the dial tab of the started app with key presses and checks which contacts the match list
 * shows, how the typed part of a name is highlighted, and that a click, a long click or a tap on a
 * row's right icon all set the same called number. A second test calls PhoneMateUtil directly for
 * the match kinds of pinyin input, then runs CallContactLayout's filter over records built by hand
 * to check the ranking. The called number is static in BaseCallManager, so the first test clears
 * it before each gesture it checks.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.lantefen.api.Arithmetic.WeitongMap;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.db.entity.CallRecordContactItemInfo;
import com.lantefen.db.entity.Contacts;
import com.lantefen.display.Contact.PhoneMateUtil;
import com.lantefen.display.calllog.CallContactLayout;
import com.lantefen.main.DialFrom;
import com.lantefen.system.manager.GlobalVar;
import com.zenrelin.R;

/** T9 / pinyin matching of contacts on the dial pad, and the ranking rules behind it. */
public class MatchingTest extends AppTest {

	@Test
	public void typingMatchesFromTheFirstDigitAndCallsTheMatch() throws Exception {
		PhoneProviders.install().people();
		signIn("13500000000", "pw", 10);
		// Set before startApp, so the started app already has this call style.
		GlobalVar.g_CallStyle = 0;
		ApplicationMain main = PhoneProviders.startApp();
		DialFrom dial = (DialFrom) main.getLocalActivityManager().getActivity("changtong_tab_0");
		// people() inserts four contacts with five numbers in all, and the dial tab keeps one
		// call-record contact per number, so the wait ends at 5.
		waitFor(() -> Contacts.getInstance().callRecordContacts.size() == 5);
		ListView matches = dial.findViewById(R.id.dialpipeilist);

		// The single digit 9 gives three rows, with the one matched by its number listed after the
		// name matches.
		dial.findViewById(R.id.dial_input_9).performClick();
		waitFor(() -> matches.getVisibility() == View.VISIBLE && matches.getAdapter().getCount() == 3);
		assertEquals("\u674e\u56db", dial.m_LinearContactFrame.getItem(2).ContactName); // by its number, after the names
		// Adding 4 narrows the list to one row, and the highlight then covers only index 0 to 1,
		// the one character whose pinyin the two digits spell.
		dial.findViewById(R.id.dial_input_4).performClick();
		waitFor(() -> matches.getAdapter().getCount() == 1);
		// With a null convertView the adapter builds a fresh row, whose text spans the test can
		// read and whose views it can click.
		View row = matches.getAdapter().getView(0, null, matches);
		Spanned name = (Spanned) ((TextView) row.findViewById(R.id.control_pipeilist_Name)).getText();
		ForegroundColorSpan mark = name.getSpans(0, name.length(), ForegroundColorSpan.class)[0];
		assertEquals("\u5f20\u4e09", name.toString());
		assertEquals(0, name.getSpanStart(mark));
		assertEquals(1, name.getSpanEnd(mark));

		// Clearing the number before each gesture proves that gesture set it; the dashes of the
		// stored 138-0013-8000 are gone from the called number.
		BaseCallManager.setCalledPhoneNum("");
		matches.performItemClick(row, 0, 0);
		assertEquals("13800138000", BaseCallManager.getCalledPhoneNum());
		BaseCallManager.setCalledPhoneNum("");
		matches.getOnItemLongClickListener().onItemLongClick(matches, row, 0, 0);
		assertEquals("13800138000", BaseCallManager.getCalledPhoneNum());
		BaseCallManager.setCalledPhoneNum("");
		row.findViewById(R.id.control_pipeilist_rightIcon).performClick();
		assertEquals("13800138000", BaseCallManager.getCalledPhoneNum());
	}

	@Test
	public void pinyinStatusesAndRanking() throws Exception {
		// StringToCharArray gives a list of candidate character codes for each typed position.
		// getPinyOnLetterIndex returns null when nothing matches; otherwise element 0 is the match
		// kind and element 1 the indexes of the matched syllables.
		ArrayList<ArrayList<Integer>> zs = PhoneMateUtil.StringToCharArray("zs");
		assertEquals(0, PhoneMateUtil.getPinyOnLetterIndex("ZHANG\nSAN", zs)[0]); // every initial
		assertEquals(1, PhoneMateUtil.getPinyOnLetterIndex("ZHANG\nSAN\nFENG", zs)[0]); // leading initials
		// A whole first syllable followed by one initial gives kind 2, with syllables 0 and 1
		// matched.
		Object[] spelled = PhoneMateUtil.getPinyOnLetterIndex("ZHANG\nSAN", PhoneMateUtil.StringToCharArray("zhangs"));
		assertEquals(2, spelled[0]);
		assertEquals(List.of(0, 1), spelled[1]);
		// A prefix of a single syllable gives kind 3.
		assertEquals(3, PhoneMateUtil.getPinyOnLetterIndex("ZHANG", PhoneMateUtil.StringToCharArray("zh"))[0]);
		assertEquals(List.of(0, 1), PhoneMateUtil.getPinyOnLetterIndex("ZHANG\nSAN", PhoneMateUtil.StringToCharArray("zhs"))[1]);
		assertNull(PhoneMateUtil.getPinyOnLetterIndex("LI\nSI", zs));
		// A digit string containing 1 gives null, while 9 gives one position holding four codes.
		assertNull(PhoneMateUtil.getNumberToCharArray("91"));
		assertEquals(List.of(87, 88, 89, 90), PhoneMateUtil.getNumberToCharArray("9").get(0));

		// Records are keyed by phone number, so each add with a new number adds a row.
		WeitongMap<String, CallRecordContactItemInfo> all = new WeitongMap<>();
		add(all, "Alice", "A\nL\nI\nC\nE", "13912345678");
		add(all, "\u5f20\u4e09", "ZHANG\nSAN", "1");
		add(all, "\u5f20\u4e09\u4e30", "ZHANG\nSAN\nFENG", "2");
		// For zs the match on every initial ranks before the match on leading initials, and the
		// record with no match drops out.
		assertEquals(List.of("\u5f20\u4e09", "\u5f20\u4e09\u4e30"), rank(all, "zs"));
		// For 9 the record matched by its number comes after both name matches.
		assertEquals(List.of("\u5f20\u4e09\u4e30", "\u5f20\u4e09", "Alice"), rank(all, "9"));
	}

	private static void add(WeitongMap<String, CallRecordContactItemInfo> all, String name, String py, String phone) {
		CallRecordContactItemInfo c = new CallRecordContactItemInfo();
		c.ContactName = name;
		c.ContactNamePy = py;
		c.PhoneNum = phone;
		all.put(phone, c);
	}

	/**
	 * Android's Filter works on a worker thread and reports the count to the listener. done starts
	 * at -1 so that a count of 0 still ends the wait.
	 */
	private static List<String> rank(WeitongMap<String, CallRecordContactItemInfo> all, String typed) throws Exception {
		CallContactLayout adapter = new CallContactLayout(RuntimeEnvironment.getApplication(), all);
		int[] done = { -1 };
		adapter.getFilter().filter(typed, n -> done[0] = n);
		waitFor(() -> done[0] >= 0);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.getItem(i).ContactName);
		return names;
	}
}
