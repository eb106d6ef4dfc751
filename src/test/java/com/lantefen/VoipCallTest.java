/*
 * Exercises call placement, from BaseCallManager.genCall to the screens it opens, with SipService
 * bound inside Robolectric and a SipEngine whose timing and endings the tests steer. start binds
 * the service both by component and by action intent, resets static state left by earlier tests,
 * and signs in. genCall then idles the main looper, so dialogs and started intents can be read at
 * once. Dialled numbers are compared as sipUri of the expected string, and call endings are driven
 * with SipEngine.remoteEnds and a status code. Small helpers read the next started intent, build
 * InCallActivity from it, send a bare ACTION_UP and read the resource behind an ImageView.
 */
package com.lantefen;

import static com.lantefen.pjsip.PjSipService.sipUri;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToneGenerator;

import com.lantefen.api.ISipService;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.display.calllog.CallRecordValue;
import com.lantefen.main.DialFrom;
import com.lantefen.pjsip.PjSipService;
import com.lantefen.pjsip.engine.SipEngine;
import com.lantefen.service.SipService;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.ui.incall.BlackFrom;
import com.lantefen.ui.incall.CallbackActivity;
import com.lantefen.ui.incall.InCallActivity;
import com.lantefen.views.pay.pay_main;
import com.zenrelin.R;

/** Placing calls (BaseCallManager.genCall) and VoIP calls through SipService to the in-call screen. */
public class VoipCallTest extends AppTest {
	/**
	 * INCALL is the action that VoIP calls open the in-call screen with. Callback calls name
	 * CallbackActivity instead, and started() tells the two apart.
	 */
	static final String MOBILE = "13912345678", INCALL = "com.lantefen.phone.action.INCALL";
	Application app;
	ApplicationMain main;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// Robolectric does not start services on bindService. Mapping both the component and the
		// action intent to the same binder lets either form of binding reach this one SipService.
		ComponentName sip = new ComponentName(app, SipService.class);
		IBinder binder = Robolectric.setupService(SipService.class).onBind(null);
		shadowOf(app).setComponentNameAndServiceForBindService(sip, binder);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.lantefen.service.SipService").setPackage(app.getPackageName()), sip, binder);
		// These statics outlive a test. Resetting them keeps a tab index, call id or black-screen
		// intent from an earlier test out of this one.
		ApplicationMain.m_CurentSelectTabIndex = -1;
		PjSipService.sipcallid = -1;
		InCallActivity.m_intent_black_Activity = null;
		SipEngine.setDelays(0, -1);
		signIn("13800138000", "pw1", 5);
		main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Style 1 places calls straight as VoIP, as callModeDecidesVoipOrCallback shows. An empty
		// city means no area code is known.
		GlobalVar.g_CallStyle = 1;
		GlobalVar.g_UserCity = "";
	}

	void genCall(String number) {
		BaseCallManager.genCall(main, number, 0L, null, -1, ApplicationMain.service);
		// Runs whatever genCall left queued on the main looper, so the dialog or started intent it
		// causes can be read right after.
		ShadowLooper.idleMainLooper();
	}

	/** The action or class of the screen the last call opened. */
	String started() {
		Intent next = shadowOf(app).getNextStartedActivity();
		// Explicit intents yield their class name and implicit ones their action, so one string
		// can be compared with either INCALL or a class name.
		return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
	}

	InCallActivity inCall() {
		return Robolectric.buildActivity(InCallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	static void touch(View v) {
		// A lone ACTION_UP at 0,0, with no DOWN before it, is what the in-call controls respond to
		// here.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	static int image(InCallActivity call, int id) {
		// getCreatedFromResId returns the resource the drawable was loaded from, so a test can
		// check which icon a button shows.
		return shadowOf(((ImageView) call.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theServersSystemParametersReachTheEngine() throws Exception {
		// The server's system parameters reach the default shared preferences after startup, and a
		// remotefrequency of 16000 shows they have arrived.
		waitFor(() -> "16000".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("remotefrequency", "")));
		server.params.put("snd_mic_level", "2.5");
		// The second build restarts the engine, so the changed snd_mic_level is read again and
		// appears in the info as remote_Snd_Mic_level.
		Robolectric.buildActivity(ApplicationMain.class).setup(); // started again: the engine restarts with them
		waitFor(() -> mediaConfig(ApplicationMain.service).contains("remote_Snd_Mic_level=2.5"));
		assertTrue(mediaConfig(ApplicationMain.service).contains("remotefrequency=16000"));
		// a service started anew hands the stored values to its engine
		assertTrue(mediaConfig(ISipService.Stub.asInterface(Robolectric.setupService(SipService.class).onBind(null)))
				.contains("remote_Snd_Mic_level=2.5"));
	}

	/** The engine's media configuration, as its info shows it. */
	static String mediaConfig(ISipService service) {
		try {
			// RemoteException is checked, so it is rethrown as an AssertionError and callers need
			// not declare it. The returned string is searched for key=value pairs.
			return service.showCallInfosDialog(-1);
		} catch (RemoteException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void shortNumberErrorAndLocalNumbersGetTheAreaCode() {
		// Two digits are too short: an error dialog shows and no call reaches the engine.
		genCall("12");
		assertTrue(dialogText().contains("12号码错误，请输入正确号码"));
		assertNull(SipEngine.lastCall());

		GlobalVar.g_UserCity = "010";
		// With city code 010, the 8-digit 12345678 gets 0086 plus the code without its 0, giving
		// 00861012345678. 88888 goes as typed. 01234567 loses its own leading 0 after 0086. A
		// mobile number only gets 0086.
		String[][] cases = { { "12345678", "00861012345678" }, { "88888", "88888" }, { "01234567", "00861234567" },
				{ MOBILE, "0086" + MOBILE } };
		for (String[] c : cases) {
			genCall(c[0]);
			assertEquals(c[0], sipUri(c[1]), SipEngine.lastCall().uri);
		}

		GlobalVar.g_UserCity = "";
		// With no city known, a 7-digit number prompts for the area code. The answer 021 is saved
		// as cityCode and used at once: 1234567 becomes 0086211234567.
		genCall("1234567");
		Dialog ask = ShadowDialog.getLatestDialog();
		((EditText) ask.findViewById(R.id.edt_public_view_input)).setText("021");
		ask.findViewById(R.id.user_dialog_button_ok).performClick();
		assertEquals("021", AppSettingApi.getStringSharedData("cityCode", ""));
		assertEquals(sipUri("0086211234567"), SipEngine.lastCall().uri);
	}

	@Test
	public void callModeDecidesVoipOrCallback() {
		GlobalVar.g_CallStyle = 0;
		// Style 0 asks on every call. Item 0 places VoIP, item 1 places a callback, and item 2
		// opens settings, leaving a dialog whose manual-choice button is checked.
		for (int item = 0; item < 3; item++) {
			genCall(MOBILE);
			Dialog ask = ShadowDialog.getLatestDialog();
			// Runs of "|" are collapsed, so empty views between the texts do not affect the
			// comparison.
			assertEquals("请选择拨打方式|网络电话|回拨电话|设置|取消|", texts(ask.getWindow().getDecorView()).replaceAll("\\|+", "|"));
			((ListView) ask.findViewById(R.id.dialogmenu_list)).performItemClick(null, item, item);
			if (item < 2) assertEquals(item == 0 ? INCALL : CallbackActivity.class.getName(), started());
		}
		assertTrue(((RadioButton) ShadowDialog.getLatestDialog().findViewById(R.id.radioButton_manualChoose)).isChecked());

		GlobalVar.g_CallStyle = 1;
		genCall(MOBILE);
		assertEquals(INCALL, started());
		// The default active network is not Wi-Fi, so this call goes to callback. After Wi-Fi is
		// made active, the same number goes VoIP.
		GlobalVar.g_CallStyle = 3; // by network: mobile data calls back, Wi-Fi calls by VoIP
		genCall(MOBILE);
		assertEquals(CallbackActivity.class.getName(), started());
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		genCall(MOBILE);
		assertEquals(INCALL, started());
	}

	@Test
	public void voipCallFromTheDialPad() throws Exception {
		// With these delays, the status reads calling at first and waiting for answer at 500 ms.
		// At 1500 ms it hides and the elapsed time shows.
		SipEngine.setDelays(500, 1500);
		DialFrom dial = (DialFrom) main.getLocalActivityManager().getActivity("changtong_tab_0");
		// Each digit's button is found by reflection on the R.id field named dial_input_ plus that
		// digit.
		for (char c : MOBILE.toCharArray()) dial.findViewById(R.id.class.getField("dial_input_" + c).getInt(null)).performClick();
		dial.findViewById(R.id.dial_input_sys_call).performClick();
		Intent next = shadowOf(app).peekNextStartedActivity();
		// The intent is implicit, so it is resolved to check that it lands on InCallActivity. peek
		// leaves it queued for inCall() to build.
		assertEquals(InCallActivity.class.getName(), app.getPackageManager().resolveActivity(next, 0).activityInfo.name);
		InCallActivity call = inCall();
		TextView stat = call.findViewById(R.id.incall_stat);
		assertEquals(sipUri("0086" + MOBILE), SipEngine.lastCall().uri);
		ShadowLooper.idleMainLooper();
		assertEquals("正在呼叫", stat.getText().toString());
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals("等待对方接听", stat.getText().toString());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, stat.getVisibility());
		assertEquals(View.VISIBLE, call.findViewById(R.id.incall_elapsedTime).getVisibility());

		// The left and right keys send * and #: pressing 1, *, # and 0 gives DTMF "1*#0" and tone
		// types 1, 10, 11 and 0.
		for (int id : new int[] { R.id.dial_input_1, R.id.dial_input_left, R.id.dial_input_right, R.id.dial_input_0 }) {
			call.findViewById(id).performClick();
		}
		assertEquals("1*#0", SipEngine.lastCall().dtmf.toString());
		String tones = ShadowToneGenerator.getPlayedTones().stream().map(t -> t.type() + ",").reduce("", String::concat);
		assertTrue(tones, tones.endsWith("1,10,11,0,"));

		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		touch(call.findViewById(R.id.incall_quiet));
		touch(call.findViewById(R.id.incall_carry));
		// The two touches mute the microphone and turn the speaker on. Turning the speaker off
		// through the service must also change the icon, so the screen follows the service and not
		// only its own touches.
		assertTrue(audio.isMicrophoneMute() && audio.isSpeakerphoneOn());
		assertEquals(R.drawable.micro_off, image(call, R.id.quiet_image));
		assertEquals(R.drawable.speaker_on, image(call, R.id.carry_image));
		ApplicationMain.service.setSpeakerphoneOn(false);
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.speaker_off, image(call, R.id.carry_image));

		// Volume down is handled on the in-call screen, returning true, and lowers the voice-call
		// stream from 3 to 2.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		assertTrue(call.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));

		// Hanging up disconnects the call, finishes the screen and broadcasts the dial tab notice
		// with app_broadcast 2, the same broadcast CallRecordsTest uses to reload the call list.
		touch(call.findViewById(R.id.incall_callend));
		ShadowLooper.idleMainLooper();
		assertEquals(SipEngine.DISCONNECTED, SipEngine.lastCall().state);
		assertTrue(call.isFinishing());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> DialFrom.DIALFROM_NOTFINCE_ACTION
				.equals(i.getAction()) && i.getIntExtra("app_broadcast", -1) == 2));
	}

	@Test
	public void endingsShowTheirTextAndRedial() throws Exception {
		genCall(MOBILE);
		InCallActivity call = inCall();
		TextView stat = call.findViewById(R.id.incall_stat);
		// 480 and 503 each bring one automatic redial to the same URI, so the wait is for a new
		// Call object.
		for (int code : new int[] { 480, 503 }) {
			genCall(MOBILE);
			SipEngine.Call ended = SipEngine.lastCall();
			SipEngine.remoteEnds(code);
			waitFor(() -> SipEngine.lastCall() != ended);
			assertEquals(ended.uri, SipEngine.lastCall().uri);
		}
		// A second 503 brings no further call. Even after the looper is idled around a 300 ms
		// sleep, the last call is still this one.
		SipEngine.Call redial = SipEngine.lastCall(); // ending with 503 again: no further call
		SipEngine.remoteEnds(503);
		ShadowLooper.idleMainLooper();
		Thread.sleep(300);
		ShadowLooper.idleMainLooper();
		assertSame(redial, SipEngine.lastCall());
		String[][] endings = { { "200", "对方挂断" }, { "486", "对方正忙，请稍后再拨" }, { "487", "通话结束" },
				{ "408", "网络异常，请检查网络" }, { "480", "对方无人接听" }, { "410", "您的余额不足，请充值" } };
		for (String[] e : endings) {
			if (e[0].equals("480")) { // 40 s after the screen opened: no answer, and no redial
				// starttime is private and is moved back by 41000 ms. After this, 480 reads as no
				// answer instead of leading to a redial.
				Field start = InCallActivity.class.getDeclaredField("starttime");
				start.setAccessible(true);
				start.setLong(call, start.getLong(call) - 41000);
			}
			genCall(MOBILE);
			SipEngine.Call placed = SipEngine.lastCall();
			if (e[0].equals("200")) SipEngine.remoteEnds(200);
			SipEngine.remoteEnds(Integer.parseInt(e[0]));
			ShadowLooper.idleMainLooper();
			// The code is the assertion message, and the call placed must still be the last one,
			// so none of these endings redials.
			assertEquals(e[0], e[1], stat.getText().toString());
			assertEquals(placed, SipEngine.lastCall());
		}
		// After the last ending, 410, hanging up leaves pay_main as the main host's current
		// activity.
		touch(call.findViewById(R.id.incall_callend));
		ShadowLooper.idleMainLooper();
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof pay_main);
	}

	@Test
	public void proximityCoversTheScreenAndUncovers() {
		// A reading of 0 covers the sensor and opens BlackFrom. A reading of 5 uncovers it,
		// finishing BlackFrom and clearing m_intent_black_Activity.
		Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
		ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
		sensors.addSensor(proximity);
		genCall(MOBILE);
		inCall();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 0 }).build());
		assertEquals(BlackFrom.class.getName(), started());
		ActivityController<BlackFrom> black = Robolectric.buildActivity(BlackFrom.class).setup();
		// The stop and restart cycle checks that BlackFrom still finishes on uncover after the
		// screen has gone off and on.
		black.pause().stop().restart().start().resume(); // the screen went off and on again
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] { 5 }).build());
		assertTrue(black.get().isFinishing());
		assertNull(InCallActivity.m_intent_black_Activity);
		BlackFrom again = Robolectric.buildActivity(BlackFrom.class).setup().pause().stop().restart().start().resume().get();
		// CloseActivity must also finish a BlackFrom that the sensor never closed.
		BlackFrom.CloseActivity(); // the call ended
		assertTrue(again.isFinishing());
	}

	@Test
	public void callRecordIsOutgoingOnceAnsweredAndMissedWhenNot() {
		// The record is written when the call is placed, with typeInOut 2. The call is answered at
		// 1500 ms and the record becomes 0. A call ended by 487 before it is answered keeps 2.
		SipEngine.setDelays(500, 1500);
		genCall(MOBILE);
		CallRecordValue.CallRecordInfo record = CallRecordValue.GetAllCallRecord(null, 0).get(0);
		assertEquals(MOBILE + " 2", record.callphoneNumber + " " + record.typeInOut);
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		assertEquals(0, CallRecordValue.GetAllCallRecord(null, 0).get(0).typeInOut);

		genCall("13700000000");
		SipEngine.remoteEnds(487);
		ShadowLooper.idleMainLooper();
		record = CallRecordValue.GetAllCallRecord(null, 0).get(0);
		assertEquals("13700000000 2", record.callphoneNumber + " " + record.typeInOut);
	}
}
