/*
 * Checks that invitations go out through SmsManager only after OK on the confirmation dialog, that
 * an invitation sent from the web page's againinvite link is reported to the server, and that
 * starting the main activity with an account fetches the invitation text from the server. The last
 * test builds a real SMS_RECEIVED broadcast and checks that the open CheckPhoneDialog receives the
 * code's digits, then sends a second SMS after the dialog is destroyed. newListener() runs first
 * in every test.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.webkit.WebView;
import android.widget.EditText;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;

import com.lantefen.display.user.CheckPhoneDialog;
import com.lantefen.main.MomeyFrom;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.phone.SMSApi;
import com.zenrelin.R;

/** SMS: invitations to friends, and a verification code read from an incoming SMS. */
public class SmsTest extends AppTest {

	@Before
	public void newListener() throws Exception {
		// SMSApi registers its receiver once per process; each test has a new application
		Field f = SMSApi.class.getDeclaredField("instance");
		// The field is private. With access opened, null is written into the static field, passing
		// null as the target object.
		f.setAccessible(true);
		f.set(null, null);
	}

	@Test
	public void inviteSendsTheInvitationAfterOk() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		AppApi.SendSmsToFriend(true, a, new ArrayList<String>(Arrays.asList("13900000001")), "王五", false);
		// No SMS is sent until OK is clicked on the confirmation dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.user_dialog_button_ok).performClick();
		ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals("13900000001", sms.getDestinationAddress());
		// A long text is split into parts, so the joined parts must equal invitation message 0.
		assertEquals(AppSettingApi.getInvertMessage(0), String.join("", sms.getParts()));
		// This path sends no report to the server.
		assertTrue(server.invites.isEmpty());
	}

	@Test
	public void againInviteSendsTheSmsAndReportsIt() throws Exception {
		signIn("13800138000", "pw", 10);
		MomeyFrom m = Robolectric.buildActivity(MomeyFrom.class).setup().get();
		WebView web = m.findViewById(R.id.webView);
		// The page's link is handed straight to its WebViewClient, as if the page had asked to
		// load it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "changtong:/againinvite|13900000002");
		ShadowDialog.getLatestDialog().findViewById(R.id.user_dialog_button_ok).performClick();
		assertEquals("13900000002", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getDestinationAddress());
		// The report goes out in the background, so the test polls until the server has it.
		waitFor(() -> server.invites.size() == 1);
		assertEquals("13900000002", server.invites.get(0).get("to"));
	}

	@Test
	public void theInviteTextComesFromTheServerOnceStartedWithAnAccount() throws Exception {
		signIn("13800138000", "pw", 10);
		Robolectric.buildActivity(ApplicationMain.class).setup();
		// After start, the stored invitation text is replaced by the server's, which ends with the
		// download link for the signed-in number.
		waitFor(() -> AppSettingApi.getInvertMessage(0).endsWith("downpkg.jsp?user=13800138000"));
		AppApi.SendSmsToFriend(true, Robolectric.buildActivity(Activity.class).setup().get(),
				new ArrayList<String>(Arrays.asList("13900000003")), "赵六", false);
		ShadowDialog.getLatestDialog().findViewById(R.id.user_dialog_button_ok).performClick();
		String sent = String.join("", shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams().getParts());
		assertEquals(AppSettingApi.getInvertMessage(0), sent);
	}

	@Test
	public void smsCodeFillsTheOpenVerificationScreen() {
		Robolectric.buildActivity(ApplicationMain.class).setup();
		ActivityController<CheckPhoneDialog> c = Robolectric.buildActivity(CheckPhoneDialog.class).setup();
		// The six digits in the text must land in edit_checknum.
		receiveSms("【微通】您的验证码是 483920，5分钟内有效");
		assertEquals("483920", c.get().edit_checknum.getText().toString());
		c.pause().stop().destroy();
		// Destroying the dialog clears the static checkdia, so the next SMS has no screen to fill.
		assertNull(CheckPhoneDialog.checkdia);
		// Must be delivered without failing while no verification screen is open.
		receiveSms("验证码 111111");
	}

	private static void receiveSms(String text) {
		SmsMessage.SubmitPdu pdu = SmsMessage.getSubmitPdu(null, "10690000", text, false);
		// raw[0] stays 0, the length byte of an empty service-centre address that a received PDU
		// starts with and a submit PDU lacks.
		byte[] raw = new byte[pdu.encodedMessage.length + 1]; // no service centre address
		System.arraycopy(pdu.encodedMessage, 0, raw, 1, pdu.encodedMessage.length);
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] { raw });
		sms.putExtra("format", "3gpp");
		RuntimeEnvironment.getApplication().sendBroadcast(sms);
		// Runs the receivers queued on the main looper before the assertions.
		ShadowLooper.idleMainLooper();
	}
}
