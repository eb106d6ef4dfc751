/*
 * Wraps SipEngine for SipService. It builds sip: addresses at the VoIP server, registers the saved
 * account, passes the stored media settings to the engine and starts calls. The engine reports
 * back through onCallState, which keeps one SipCallSessionImpl for each call id in UAReceiver,
 * marks the call log row as answered and broadcasts a change. MediaManager drives the AudioManager
 * and broadcasts after each routing change. The static fields are replaced by every new
 * PjSipService, so the binder reaches the most recent one.
 */
package com.lantefen.pjsip;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.preference.PreferenceManager;

import com.lantefen.api.MediaState;
import com.lantefen.api.net.ServerIp;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.display.calllog.CallRecordValue;
import com.lantefen.pjsip.engine.SipEngine;
import com.lantefen.service.SipService;
import com.lantefen.service.impl.SipCallSessionImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Drives the SIP/media engine for SipService and keeps what it reports: the current call id, the
 * sessions by call id, and the audio of the call.
 */
public class PjSipService implements SipEngine.Callback {
	/**
	 * Id that the engine returned for the last call started here; -1 before any call.
	 */
	public static int sipcallid = -1;
	public static UAReceiver userAgentReceiver = null;
	public static MediaManager mediaManager = null;

	public final SipEngine engine;
	private final Context context;

	public PjSipService(Context context) {
		this.context = context;
		engine = new SipEngine(this);
		userAgentReceiver = new UAReceiver();
		mediaManager = new MediaManager(context);
	}

	/** The number (or user) at the VoIP server. */
	public static String sipUri(String number) {
		// For example "13800000000" becomes "sip:13800000000@" followed by the current server
		// address.
		return "sip:" + number + "@" + ServerIp.voipip;
	}

	/** Registers the stored account, if there is one, with the VoIP server. */
	public void addAllAccounts() {
		String username = PreferenceManager.getDefaultSharedPreferences(context).getString("username", "");
		// With no stored username, null is passed instead of a sip address.
		engine.register(username.equals("") ? null : sipUri(username));
	}

	/**
	 * Hands the system parameters that ApplicationMain.GetSysParmByWeb stored to the engine's media
	 * configuration; an empty one leaves the engine's own default.
	 */
	public void setMediaConfig() {
		for (String key : new String[] { "remotefrequency", "needWebRTC", "shouldSetupAudioBeforeInit", "remote_UseModeApi",
				"remote_Snd_Speaker_level", "remote_Snd_Mic_level", "remote_echo_cancellation_tail" }) {
			engine.setMediaConfig(key, PreferenceManager.getDefaultSharedPreferences(context).getString(key, ""));
		}
	}

	public void makeCall(String number) {
		sipcallid = engine.makeCall(sipUri(number));
	}

	@Override
	public void onCallState(int callId, int state, int statusCode, int mediaStatus) {
		// The first report for an id creates its session, so calls started elsewhere, incoming
		// ones included, get a session too.
		SipCallSessionImpl info = userAgentReceiver.callInfos.get(callId);
		if (info == null) {
			info = new SipCallSessionImpl(callId);
			userAgentReceiver.callInfos.put(callId, info);
		}
		// update is true only on the first move into the confirmed state, so the call log row for
		// BaseCallManager.calllogid is rewritten once a call.
		if (info.update(state, statusCode, mediaStatus)) {
			// Answered: the record voipOneCall wrote as missed (2) becomes outgoing (0).
			CallRecordValue.SetCallStateToDB(BaseCallManager.calllogid, 0);
		}
		// Sent after every report, whether or not anything changed.
		context.sendBroadcast(new Intent("com.lantefen.service.CALL_CHANGED"));
	}

	/** The sessions of the calls, by call id. */
	public static class UAReceiver {
		/**
		 * A concurrent map, so screens can read it while onCallState adds sessions, without a
		 * lock.
		 */
		final Map<Integer, SipCallSessionImpl> callInfos = new ConcurrentHashMap<Integer, SipCallSessionImpl>();

		public SipCallSessionImpl getCallInfo(int callId) {
			return callInfos.get(callId);
		}

		public void removeCallInfos(int callId) throws SipService.SameThreadException {
			callInfos.remove(callId);
		}
	}

	/** Key tones, and the call's microphone, speaker and volume on the AudioManager. */
	public static class MediaManager {
		private final Context context;
		private final AudioManager audio;
		private ToneGenerator tones;

		MediaManager(Context context) {
			this.context = context;
			audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		}

		/** Key tone: 0-9 the digits, 10 star, 11 pound (ToneGenerator's DTMF tones). */
		public void PlaySystemSound(int key) {
			// Created on the first key press, on the DTMF stream at volume 80, and then reused.
			if (tones == null) {
				tones = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
			}
			// Each press plays a 150 ms tone.
			tones.startTone(key, 150);
		}

		public MediaState getMediaState() {
			// A fresh snapshot of the AudioManager on each call.
			MediaState state = new MediaState();
			state.isMicrophoneMute = audio.isMicrophoneMute();
			state.isSpeakerphoneOn = audio.isSpeakerphoneOn();
			return state;
		}

		public void setMicrophoneMute(boolean on) {
			audio.setMicrophoneMute(on);
			changed();
		}

		public void setSpeakerphoneOn(boolean on) {
			audio.setSpeakerphoneOn(on);
			changed();
		}

		public void setBluetoothOn(boolean on) {
			audio.setBluetoothScoOn(on);
			changed();
		}

		public void adjustVolume(int direction, int flags) {
			audio.adjustStreamVolume(AudioManager.STREAM_VOICE_CALL, direction, flags);
		}

		/**
		 * Sent after mute, speaker and Bluetooth changes, but not after volume changes.
		 */
		private void changed() {
			context.sendBroadcast(new Intent("com.lantefen.service.MEDIA_CHANGED"));
		}
	}
}
