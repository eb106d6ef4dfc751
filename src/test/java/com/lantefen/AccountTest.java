/*
 * Robolectric tests of registration. From the contact and dial tabs, a call without an account
 * opens CheckPhoneDialog. Typing a number and the server's code on its keypad registers the
 * account. A short number or short code is refused before any request. With a SIM number
 * available, a call registers that number itself. The last test checks how HttpInfoRespone.decode
 * reads retVal, msg and type, and what it gives for a body it can't read.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.lantefen.api.net.HttpRequest;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.display.user.CheckPhoneDialog;
import com.lantefen.main.ContactFrom;
import com.lantefen.main.DialFrom;
import com.lantefen.system.manager.GlobalVar;
import com.zenrelin.R;

/** Register / log in: the code dialog opened where a call needs an account, and the registration from the SIM. */
public class AccountTest extends AppTest {
	/**
	 * Keypad button ids indexed by digit, so press looks up '7' as KEYS[7].
	 */
	private static final int[] KEYS = { R.id.PayMoney_dianxin_input_0, R.id.PayMoney_dianxin_input_1, R.id.PayMoney_dianxin_input_2,
			R.id.PayMoney_dianxin_input_3, R.id.PayMoney_dianxin_input_4, R.id.PayMoney_dianxin_input_5, R.id.PayMoney_dianxin_input_6,
			R.id.PayMoney_dianxin_input_7, R.id.PayMoney_dianxin_input_8, R.id.PayMoney_dianxin_input_9 };
	private final Application app = RuntimeEnvironment.getApplication();
	private ApplicationMain main;

	@Before
	public void startApp() {
		main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
	}

	/**
	 * Switches the tab and returns its activity; tab 0 is the dial screen and tab 1 the contacts,
	 * as the casts below use them.
	 */
	private Object tab(int i) {
		main.getTabHost().setCurrentTabByTag("changtong_tab_" + i);
		return main.getLocalActivityManager().getActivity("changtong_tab_" + i);
	}

	/** Presses the dialog's keypad: digits, 'x' for delete. */
	private static void press(CheckPhoneDialog d, String keys) {
		for (char c : keys.toCharArray())
			d.findViewById(c == 'x' ? R.id.Button_Check_Phone_Del : KEYS[c - '0']).performClick();
	}

	private static String label(CheckPhoneDialog d) {
		return d.text_checkphone_label.getText().toString();
	}

	private CheckPhoneDialog openedDialog() {
		// The next started activity must be the dialog; it is then built from that same intent.
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(CheckPhoneDialog.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(CheckPhoneDialog.class, opened).setup().get();
	}

	@Test
	public void aCallWithoutAccountOpensTheCodeDialogThatRegisters() throws Exception {
		// false means the call was not placed and the dialog was opened instead.
		assertFalse(((ContactFrom) tab(1)).CheckRegisterAndCall(new ContactItemInfo(true)));
		openedDialog();
		assertFalse(((DialFrom) tab(0)).CheckRegisterAndCall("13900000000", 0L, ""));
		CheckPhoneDialog d = openedDialog();
		press(d, "13812345678");
		d.button_InputPhone_next.performClick();
		// Waits for the label that says the SMS code was sent to the typed number.
		waitFor(() -> label(d).equals("验证码已经发出，请注意查收您的手机13812345678的短信。"));
		press(d, "1234");
		d.button_InputPhone_next.performClick();
		// "1234" is not the issued code, so the dialog asks for it again.
		waitFor(() -> label(d).equals("验证码错误，请重新输入"));
		// Four deletes clear the wrong digits before the server's real code is typed.
		press(d, "xxxx" + server.codeFor("13812345678"));
		d.button_InputPhone_next.performClick();
		// A finishing dialog means the registration succeeded.
		waitFor(() -> d.isFinishing());

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("13812345678", prefs.getString("username", ""));
		assertTrue(prefs.getBoolean("registered", false));
		assertEquals("13812345678", GlobalVar.phonenum);
		assertEquals(BigDecimal.ZERO, server.balanceOf("13812345678"));
	}

	@Test
	public void theNumberAndCodeChecksStopBeforeTheServer() throws Exception {
		// With the voip code type, the code is delivered by phone call instead of SMS.
		server.setCodeType("voip");
		CheckPhoneDialog d = Robolectric.buildActivity(CheckPhoneDialog.class).setup().get();
		// Ten digits are refused on the device, and the null code shows the server was never
		// asked.
		press(d, "1381234567");
		d.button_InputPhone_next.performClick();
		assertEquals("手机号码输入错误", label(d));
		assertNull(server.codeFor("1381234567"));
		// One more digit makes the 11-digit "13812345678", which is accepted.
		press(d, "8");
		d.button_InputPhone_next.performClick();
		waitFor(() -> label(d).equals("验证码已经发出，请注意接听13812345678的来电。"));
		// A three-digit code is refused with a prompt for the code heard on the call, and the
		// dialog stays open.
		press(d, "123");
		d.button_InputPhone_next.performClick();
		assertEquals("请输入刚才电话中听到的验证码", label(d));
		assertFalse(d.isFinishing());
	}

	@Test
	public void aCallRegistersTheSimNumberItself() {
		// The line number carries the +86 prefix, but the account is stored as the bare 11 digits,
		// and the SIM serial becomes the password.
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+8613812345678");
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("89860012345678901234");
		((DialFrom) tab(0)).CheckRegisterAndCall("13900000000", 0L, "");
		assertEquals(BigDecimal.ZERO, server.balanceOf("13812345678"));
		assertEquals("13812345678", PreferenceManager.getDefaultSharedPreferences(app).getString("username", ""));
		assertEquals("89860012345678901234", GlobalVar.Password);
	}

	@Test
	public void decodeReadsRetValMsgAndTypeBySubstring() {
		// With 3 as the second argument, retVal, msg and type are all read from their tags.
		HttpRequest.HttpInfoRespone r = HttpRequest.HttpInfoRespone.decode("<result><retVal>0</retVal><msg>ok</msg><type>voip</type></result>", 3);
		assertEquals("0", r.m_resultCode);
		assertEquals("ok", r.m_resultMsg);
		assertEquals("voip", r.m_tag1);
		// With 0, type is not read even when it is present.
		assertNull(HttpRequest.HttpInfoRespone.decode("<retVal>0</retVal><type>voip</type>", 0).m_tag1);
		r = HttpRequest.HttpInfoRespone.decode("<html>busy</html>", 0);
		// A body with no retVal decodes as "1" with the network error message.
		assertEquals("1", r.m_resultCode);
		assertEquals(app.getString(R.string.http_network_response), r.m_resultMsg);
	}
}
