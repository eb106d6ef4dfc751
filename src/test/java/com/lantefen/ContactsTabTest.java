/*
 * Tests the contacts tab against contacts installed through PhoneProviders. rows renders every
 * entry of m_ContactLayout, with its letter header when that header is visible, so each wait
 * compares the whole list with an expected order. The list's adapter puts the search-box row at
 * position 0, so list positions are one higher than m_ContactLayout indexes. The second test draws
 * all rows into one reused view to catch numbers left over from another contact. It also calls the
 * filter's performFiltering directly to check that a search in progress keeps the marks of the
 * rows still shown.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.display.Contact.ContactsValue;
import com.lantefen.main.ContactFrom;
import com.lantefen.system.manager.GlobalVar;
import com.zenrelin.R;

/** The contacts tab: A-Z with headers, the side index, the search box, calling one number or picking one. */
public class ContactsTabTest extends AppTest {
	private ContactFrom tab;
	private ListView list;
	private View reused;

	private List<String> rows() {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < tab.m_ContactLayout.getCount(); i++) {
			// Each entry gets a fresh row view, so no state from another row leaks into the text
			// read here.
			View v = tab.m_ContactLayout.getView(i, null, list);
			TextView letter = v.findViewById(R.id.control_contactlist_letter_textview);
			rows.add((letter.getVisibility() == View.VISIBLE ? letter.getText() + " " : "")
					+ ((TextView) v.findViewById(R.id.control_contactlist_showname)).getText());
		}
		return rows;
	}

	private void search(String text, String... names) throws Exception {
		((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.control_search_t9_acTextView)).setText(text);
		waitFor(() -> rows().equals(List.of(names)));
	}

	private void openTab(String... names) throws Exception {
		signIn("13500000000", "pw", 10);
		GlobalVar.g_CallStyle = 0;
		ApplicationMain main = PhoneProviders.startApp();
		main.findViewById(R.id.tabbuttombar_contact).performClick();
		tab = (ContactFrom) main.getLocalActivityManager().getActivity("changtong_tab_1");
		list = tab.findViewById(R.id.list_contact);
		waitFor(() -> rows().equals(List.of(names)));
	}

	@Test
	public void lettersIndexSearchAndCalls() throws Exception {
		PhoneProviders.install().people().contact(5, "Amy", "13655556666");
		openTab("A Alice", "Amy", "L \u674e\u56db", "W \u738b\u4e94", "Z \u5f20\u4e09");

		View index = ((ViewGroup) ((ViewGroup) tab.findViewById(R.id.keyword_phone_layout)).getChildAt(1)).getChildAt(1);
		// The index's height is split into 28 equal slots, and the touch lands in the middle of
		// slot 2 + ('W' - 'A') = 24. The list must then select position 4, which, with the search
		// row at 0, is the W entry.
		int slot = index.getHeight() / 28;
		long t = SystemClock.uptimeMillis();
		index.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, slot * (2 + 'W' - 'A') + slot / 2, 0));
		waitFor(() -> list.getSelectedItemPosition() == 4);

		// A search matches typed digits, latin letters and a character of the name, and an empty
		// search brings back the lettered list.
		search("94", "\u5f20\u4e09");
		search("li", "\u674e\u56db", "Alice");
		search("\u4e09", "\u5f20\u4e09");
		search("", "A Alice", "Amy", "L \u674e\u56db", "W \u738b\u4e94", "Z \u5f20\u4e09");

		BaseCallManager.setCalledPhoneNum("");
		// Position 1 is Alice, whose single number is dialed at once; position 3 holds the contact
		// with two numbers and opens a picker.
		list.performItemClick(null, 1, 1);
		assertEquals("13611112222", BaseCallManager.getCalledPhoneNum());
		BaseCallManager.setCalledPhoneNum("");
		list.performItemClick(null, 3, 3);
		Dialog picker = ShadowDialog.getLatestDialog();
		// Picking this row raises no new dialog, so the latest dialog is still the picker.
		PhoneProviders.pick("\u53d6\u6d88");
		assertSame(picker, ShadowDialog.getLatestDialog());
		list.performItemClick(null, 3, 3);
		// Picking the second number dials that number rather than the first.
		PhoneProviders.pick("02066668888");
		assertEquals("02066668888", BaseCallManager.getCalledPhoneNum());
	}

	/** The number lines of the rows, each drawn into one reused row view, as a scrolling list does. */
	private List<String> numbers() {
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < tab.m_ContactLayout.getCount(); i++) {
			// The same view is passed back each time, as a scrolling list recycles rows, so a
			// number left from the previous contact would show up here.
			reused = tab.m_ContactLayout.getView(i, reused, list);
			numbers.add(((TextView) reused.findViewById(R.id.control_contactlist_phonelist)).getText().toString());
		}
		return numbers;
	}

	@Test
	public void searchRowsShowTheirOwnContactsNumbers() throws Exception {
		PhoneProviders.install().people();
		openTab("A Alice", "L \u674e\u56db", "W \u738b\u4e94", "Z \u5f20\u4e09");
		reused = tab.m_ContactLayout.getView(1, null, list); // 李四, two numbers
		search("94", "\u5f20\u4e09");
		// Drawn into a view that last held a two-number row, the single result must show only its
		// own number.
		assertEquals(List.of("13800138000"), numbers());
		search("li", "\u674e\u56db", "Alice");
		assertEquals(List.of("13912345678|02066668888", "13611112222"), numbers());
		search("\u4e09", "\u5f20\u4e09");
		assertEquals(List.of("13800138000"), numbers());

		// the next search, running on the filter's thread, leaves the shown rows' marks until it is published
		ContactsValue filter = tab.m_ContactLayout.getFilter();
		// The filter keys its marks by the hash code of a row item, so the first shown item's mark
		// is read through that key.
		int shown = tab.m_ContactLayout.getItem(0).hashCode();
		Object mark = filter.getData(shown);
		assertNotNull(mark);
		Method filtering = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		filtering.setAccessible(true);
		// Reflection is needed because performFiltering is protected in Filter; called this way,
		// the search runs without publishResults.
		filtering.invoke(filter, "li");
		// The check is for the same object, not just an equal one.
		assertSame(mark, filter.getData(shown));
	}
}
