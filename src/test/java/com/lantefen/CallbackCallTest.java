package com.lantefen;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.TextView;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import com.lantefen.api.net.ServerIp;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.callmanager.CallBackManager;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.ui.incall.CallbackActivity;
import com.lantefen.views.pay.pay_main;
import com.zenrelin.R;

/** Callback calls: the UDP request and its answer, the cancel, and the auto-answer of the callback's ring. */
public class CallbackCallTest extends AppTest {
	static final String ME = "13800138000";

	@Before
	public void reset() {
		// Statics survive between tests in one process; a start time of 0 leaves a ring
		// unanswered, so a leftover value could make a ring in another test get answered.
		CallBackManager.g_callbackSstartTime = 0;
		GlobalVar.g_UserCity = "";
		ApplicationMain.m_CurentSelectTabIndex = -1;
	}

	@Test
	public void callbackIsRequestedAndHangingUpCancelsIt() throws Exception {
		signIn(ME, "pw", 10);
		CallbackActivity cb = dial().get();
		waitFor(() -> status(cb).startsWith("回拨请求成功"));
		// The dialed 13912345678 reaches the server as 0086 followed by the number.
		assertEquals("008613912345678", server.calls(ME).get(0).to);
		// The hang-up is sent as an ACTION_UP touch; the screen finishes at once, while the cancel
		// reaches the server later, hence the wait below.
		cb.findViewById(R.id.incall_callend).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertTrue(cb.isFinishing());
		waitFor(() -> server.calls(ME).get(0).cancelled);
	}

	@Test
	public void theCallbackRingIsAnsweredAndTheScreenLeaves() throws Exception {
		signIn(ME, "pw", 10);
		ActivityController<CallbackActivity> c = dial();
		waitFor(() -> status(c.get()).startsWith("回拨请求成功"));
		ring();
		waitFor(() -> answers() == 1 && CallBackManager.g_callbackSstartTime == 0); // answered, request done
		c.pause().resume(); // the phone's call screen covered it
		// Three seconds of main-looper time let the delayed close run after the resume.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(c.get().isFinishing());
	}

	@Test
	public void onlyARingWithin15sOfTheRequestIsAnswered() throws Exception {
		GlobalVar.phonenum = ME;
		// Three rings in turn: one 16 s after a request, one with no request (0), and one 14 s
		// after a request. Only the last falls within the 15 s window, so exactly one answer must
		// come.
		CallBackManager.g_callbackSstartTime = System.currentTimeMillis() - 16000;
		ring();
		CallBackManager.g_callbackSstartTime = 0;
		ring();
		CallBackManager.g_callbackSstartTime = System.currentTimeMillis() - 14000;
		ring();
		waitFor(() -> answers() == 1);
		// The extra wait gives a late answer to one of the first two rings time to show up before
		// the count is checked again.
		Thread.sleep(300);
		assertEquals(1, answers());
	}

	@Test
	public void theAnswerCodeDecidesTheScreen() throws Exception {
		// Counted before any screen is built, so the final check only sees workers this test left
		// behind.
		long before = looping(CallbackActivity.class);
		// Accepted answers: plain 0, 200, and 0 with a '#' suffix followed by a message line; each
		// keeps the screen open.
		for (String ok : new String[] { "ret:0\r\n", "ret:200\r\n", "ret:0#7\r\nmessage:x\r\n" }) {
			CallbackActivity a = answeredWith(ok);
			waitFor(() -> status(a).startsWith("回拨请求成功"));
			assertFalse(a.isFinishing());
		}
		// 403 puts the server's message line into the status.
		CallbackActivity refused = answeredWith("ret:403\r\nmessage:密码错误\r\n");
		waitFor(() -> status(refused).equals("密码错误"));
		assertFalse(refused.isFinishing()); // the error stays readable for a while
		// After three seconds of looper time, the refused screen has closed itself.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(refused.isFinishing());
		// A main activity is built so that the switch to the pay tab in the 410 case can be seen
		// on its activity manager.
		ApplicationMain main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		CallbackActivity poor = answeredWith("ret:410\r\nmessage:x\r\n");
		// 410 shows a fixed status text instead of the server's message "x".
		waitFor(() -> status(poor).equals("您的余额不足，请充值"));
		assertFalse(main.getLocalActivityManager().getCurrentActivity() instanceof pay_main); // the UI thread is not held up
		// The pay tab opens only after 2.5 s, and the screen closes 0.5 s later, at 3 s, the same
		// delay as in the refused case.
		ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof pay_main);
		assertFalse(poor.isFinishing());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(poor.isFinishing());
		// Every answer's worker must have left its looper by now.
		assertNoWorkerLeft(CallbackActivity.class, before);
	}

	@Test
	public void aCancelBeforeTheAnswerIsStillRepeatedAfterIt() throws Exception {
		GlobalVar.phonenum = ME;
		// Binding port 0 lets the system pick a free port, and the app is then given that port
		// through ServerIp.g_callbackport.
		try (DatagramSocket fake = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			ServerIp.g_callbackport = fake.getLocalPort();
			fake.setSoTimeout(5000);
			CallbackActivity cb = Robolectric.buildActivity(CallbackActivity.class).setup().get();
			DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
			// The first packet is the callback request, and its source address is where the answer
			// must go.
			fake.receive(p);
			SocketAddress requester = p.getSocketAddress();
			cb.findViewById(R.id.incall_callend).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			// Packets are read until a cancel arrives; anything else in between is skipped.
			do fake.receive(p); while (!isCancel(p));
			byte[] answer = "ret:0\r\nmessage:ok\r\n".getBytes(UTF_8);
			fake.send(new DatagramPacket(answer, answer.length, requester)); // the request's answer comes after the cancel
			int cancels = 0;
			// A short timeout lets the loop check its 1.5 s deadline often instead of blocking for
			// the earlier 5 s.
			fake.setSoTimeout(100);
			for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end;) {
				try {
					fake.receive(p);
					cancels += isCancel(p) ? 1 : 0;
				} catch (SocketTimeoutException e) {
					// none yet
				}
			}
			// At least three cancels within 1.5 s after the answer show that the cancel keeps
			// being sent once the request is answered.
			assertTrue("cancels after the answer: " + cancels, cancels >= 3);
		}
	}

	private static boolean isCancel(DatagramPacket p) {
		// A cancel is recognized by a to field of 0 on its own CRLF-ended line.
		return new String(p.getData(), 0, p.getLength(), UTF_8).contains("to:0\r\n");
	}

	@Test
	public void getParamValueReadsALineEndedField() {
		String s = "ret:0#12\r\nmessage: 已受理 \r\n";
		// getParamValue takes the text after "key:" up to the next CRLF, trimmed, so "0#12" keeps
		// its suffix and the padded message loses its spaces. An absent key, or a value with no
		// line end, gives the empty string.
		assertEquals("0#12", CallbackActivity.getParamValue(s, "ret"));
		assertEquals("已受理", CallbackActivity.getParamValue(s, "message"));
		assertEquals("", CallbackActivity.getParamValue(s, "key"));
		assertEquals("", CallbackActivity.getParamValue("ret:0", "ret"));
	}

	/** Dials from the dial tab with the call mode set to callback; returns the screen it opens. */
	private ActivityController<CallbackActivity> dial() {
		ApplicationMain main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		// The dial tab's activity is looked up by its id and passed to genCall as the context it
		// dials from.
		Activity dialTab = main.getLocalActivityManager().getActivity("changtong_tab_0");
		// Style 2 is the mode in which genCall starts CallbackActivity, as the assertion below
		// checks.
		GlobalVar.g_CallStyle = 2;
		BaseCallManager.genCall(dialTab, "13912345678", 0L, "李四", -1, null);
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(CallbackActivity.class.getName(), i.getComponent().getClassName());
		// The screen is built from the very intent genCall sent, so that intent's extras reach it.
		return Robolectric.buildActivity(CallbackActivity.class, i).setup();
	}

	/** A callback screen whose request gets this answer from a one-shot UDP server. */
	private CallbackActivity answeredWith(String answer) throws Exception {
		DatagramSocket fake = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		// The port must be set before the screen is built, because building the screen already
		// sends the request.
		ServerIp.g_callbackport = fake.getLocalPort();
		new Thread(() -> {
			// Try-with-resources on the existing socket closes it after its single reply; a failed
			// receive or send is dropped, which leaves the screen without an answer.
			try (fake) {
				DatagramPacket p = new DatagramPacket(new byte[4096], 4096);
				fake.receive(p);
				fake.send(new DatagramPacket(answer.getBytes(UTF_8), answer.getBytes(UTF_8).length, p.getSocketAddress()));
			} catch (Exception e) {
			}
		}).start();
		return Robolectric.buildActivity(CallbackActivity.class).setup().get();
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.incall_stat)).getText().toString();
	}

	static void ring() {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// Reports ringing, with this incoming number, to the call-state listeners registered with
		// the shadow TelephonyManager.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "02088886666");
	}

	/** Answers sent by PhoneApi: headset-hook presses. */
	static long answers() {
		// Every ACTION_MEDIA_BUTTON broadcast counts as one answer, and the count covers the whole
		// test, not just the last ring.
		return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> Intent.ACTION_MEDIA_BUTTON.equals(i.getAction())).count();
	}
}
