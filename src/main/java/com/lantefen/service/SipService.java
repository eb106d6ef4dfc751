/*
 * An Android Service that, when created, builds PjSipService, applies the media settings and
 * registers the account. It then serves the binder calls from screens by passing them to the
 * engine or to the media manager. WebRegisterUser, a separate path, posts the pending registration
 * to the web server and on success saves the number as the account.
 */
package com.lantefen.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.lantefen.ApplicationMain;
import com.lantefen.api.ISipService;
import com.lantefen.api.MediaState;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.pjsip.PjSipService;
import com.lantefen.service.impl.SipCallSessionImpl;
import com.lantefen.system.manager.GlobalVar;

/**
 * The SIP service: it starts the engine when created and lets the bound screens place and
 * control calls.
 */
public class SipService extends Service {

	public static class SameThreadException extends Exception {
	}

	private PjSipService pjService;

	/**
	 * The main screen fetches the system parameters and starts and binds this service.
	 */
	public static void StartEngine() {
		// Does nothing while the main screen doesn't exist.
		if (ApplicationMain.mainActivity != null) ApplicationMain.mainActivity.StartPjService();
	}

	/**
	 * Registers the stored "tempusername" / "password" / "regmode" with the server. On retVal 0
	 * the number becomes the account ("username", "registered") and true is returned.
	 */
	public static boolean WebRegisterUser() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(GlobalVar.g_Application);
		String username = pref.getString("tempusername", "");
		String password = pref.getString("password", "");
		HttpRequest.httpSimpRespone info = new HttpRequest().PostHttpRequest(
				ServerIp.UserRegister(username, password, pref.getString("regmode", "0")));
		// Fails when the request fails or the decoded retVal isn't "0". A body that can't be read
		// decodes to "1", as AccountTest shows.
		if (!info.Request || !"0".equals(HttpRequest.HttpInfoRespone.decode(info.strMsg, 0).m_resultCode)) {
			return false;
		}
		// commit writes before returning, so the account is on disk before GlobalVar changes.
		pref.edit().putString("username", username).putBoolean("registered", true).commit();
		GlobalVar.phonenum = username;
		GlobalVar.Password = password;
		return true;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		pjService = new PjSipService(this);
		// The media settings are applied before the account registers.
		pjService.setMediaConfig();
		pjService.addAllAccounts();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Every client gets the same local binder.
		return binder;
	}

	private final ISipService.Stub binder = new ISipService.Stub() {
		public void addAllAccounts() {
			pjService.addAllAccounts();
		}

		// Runs on a new thread so the caller isn't held. It registers null first, then reapplies
		// the settings and registers the account again.
		public void askThreadedRestart() {
			new Thread() {
				@Override
				public void run() {
					pjService.engine.register(null);
					pjService.setMediaConfig();
					pjService.addAllAccounts();
				}
			}.start();
		}

		public void makeCall(String number, int accountId) {
			pjService.makeCall(number);
		}

		public void answer(int callId, int statusCode) {
			pjService.engine.answer(callId, statusCode);
		}

		public void hangup(int callId, int statusCode) {
			pjService.engine.hangup(callId, statusCode);
		}

		public void sendDtmf(int callId, int keyCode) {
			// Digit codes map by offset from KEYCODE_0 (7), so KEYCODE_5 (12) gives '0' + 12 - 7 =
			// '5'.
			char digit = keyCode == KeyEvent.KEYCODE_STAR ? '*' : keyCode == KeyEvent.KEYCODE_POUND ? '#'
					: (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
			pjService.engine.sendDtmf(callId, digit);
		}

		public void hold(int callId) {
			pjService.engine.hold(callId);
		}

		public void reinvite(int callId, boolean unhold) {
			pjService.engine.reinvite(callId, unhold);
		}

		public void xfer(int callId, String callee) {
			// The transfer target is turned into a sip address at the server, just as makeCall
			// does.
			pjService.engine.xfer(callId, PjSipService.sipUri(callee));
		}

		public void updateCallOptions(int callId, Bundle options) {
			// options must not be null; a missing "opt_call_video" reads as false.
			pjService.engine.callSetting(callId, "video", options.getBoolean("opt_call_video"));
		}

		public void zrtpSASVerified(int callId) {
			pjService.engine.callSetting(callId, "sas_verified", true);
		}

		public void zrtpSASRevoke(int callId) {
			pjService.engine.callSetting(callId, "sas_verified", false);
		}

		public void startRecording(int callId, int way) {
			pjService.engine.callSetting(callId, "recording", way);
		}

		public void stopRecording(int callId) {
			pjService.engine.callSetting(callId, "recording", 0);
		}

		public String showCallInfosDialog(int callId) {
			return pjService.engine.info(callId);
		}

		public MediaState getCurrentMediaState() {
			// Reads the static media manager of the latest PjSipService.
			return PjSipService.mediaManager.getMediaState();
		}

		public void setMicrophoneMute(boolean on) {
			PjSipService.mediaManager.setMicrophoneMute(on);
		}

		public void setSpeakerphoneOn(boolean on) {
			PjSipService.mediaManager.setSpeakerphoneOn(on);
		}

		public void setBluetoothOn(boolean on) {
			PjSipService.mediaManager.setBluetoothOn(on);
		}

		public void adjustVolume(SipCallSessionImpl callInfo, int direction, int flags) {
			// Only direction and flags reach AudioManager, which applies them to the voice-call
			// stream.
			PjSipService.mediaManager.adjustVolume(direction, flags);
		}
	};
}
