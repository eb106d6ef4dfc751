/*
 * Exercises the dial tab's pad on a started app, with PhoneProviders installed and SipService set
 * up first. press clicks views by id in order, and number reads the digits shown. menu
 * long-presses the number and picks a row from the dialog that opens, so each cut, paste and copy
 * step depends on the clipboard state the previous step left.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import com.lantefen.main.DialFrom;
import com.lantefen.service.SipService;
import com.zenrelin.R;

/** The dial pad as a user types on it: keys, tones, delete, the cap, the number's menu, add contact, the call tab. */
public class DialPadTest extends AppTest {
	private ApplicationMain main;
	private DialFrom dial;

	@Before
	public void start() {
		PhoneProviders.install();
		Robolectric.setupService(SipService.class);
		main = PhoneProviders.startApp();
		dial = (DialFrom) main.getLocalActivityManager().getActivity("changtong_tab_0");
	}

	private void press(int... ids) {
		for (int id : ids)
			dial.findViewById(id).performClick();
	}

	private String number() {
		return ((TextView) dial.findViewById(R.id.dailnumber)).getText().toString();
	}

	/** Long-presses the number and picks the menu row with this text. */
	private void menu(String item) {
		dial.findViewById(R.id.dailnumber).performLongClick();
		PhoneProviders.pick(item);
	}

	@Test
	public void keysTonesDeleteCapMenuAddContactAndKeypadToggle() {
		press(R.id.dial_input_1, R.id.dial_input_3, R.id.dial_input_8, R.id.dial_input_left, R.id.dial_input_right);
		// A long press on 0 adds '+' without a tone: six characters give only five tones.
		dial.findViewById(R.id.dial_input_0).performLongClick();
		assertEquals("138*#+", number());
		List<Integer> tones = new ArrayList<>();
		for (ShadowToneGenerator.Tone t : ShadowToneGenerator.getPlayedTones())
			tones.add(t.type());
		// Keys 1, 3 and 8 play tones of their own digit; the left and right keys, which type '*'
		// and '#', play types 10 and 11.
		assertEquals(List.of(1, 3, 8, 10, 11), tones);
		press(R.id.dialframe_title_delnum);
		assertEquals("138*#", number());
		// Thirty presses stop at 22 characters, "138*#" plus 17 nines, so the number has a length
		// cap.
		for (int i = 0; i < 30; i++)
			press(R.id.dial_input_9);
		assertEquals("138*#99999999999999999", number());

		ClipboardManager clip = (ClipboardManager) main.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
		menu("\u526a\u5207"); // cut
		assertEquals("", number());
		assertEquals("138*#99999999999999999", clip.getText().toString());
		// Paste brings the text back and empties the clipboard, so the copy below is checked
		// against an empty clipboard.
		menu("\u7c98\u8d34"); // paste
		assertEquals("138*#99999999999999999", number());
		assertEquals("", clip.getText().toString());
		menu("\u590d\u5236"); // copy
		assertEquals("138*#99999999999999999", clip.getText().toString());

		// Add contact starts an insert on the contacts URI, with the current number in the phone
		// extra.
		press(R.id.dial_input_add_contact);
		Intent insert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, insert.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, insert.getData());
		assertEquals("138*#99999999999999999", insert.getStringExtra("phone"));

		View keypad = dial.findViewById(R.id.dial_panel_number);
		// A tap on the call tab while it is shown hides the keypad, and a second tap shows it
		// again.
		main.findViewById(R.id.tabbuttombar_call).performClick();
		assertEquals(View.GONE, keypad.getVisibility());
		main.findViewById(R.id.tabbuttombar_call).performClick();
		assertEquals(View.VISIBLE, keypad.getVisibility());
	}
}
