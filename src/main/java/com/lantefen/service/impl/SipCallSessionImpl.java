/*
 * Holds a call's last reported state, status code and media status, plus the time it was first
 * confirmed. PjSipService.onCallState feeds it through update, whose return value marks the moment
 * the call is answered.
 */
package com.lantefen.service.impl;

import android.os.SystemClock;

/**
 * What the service knows of one SIP call. callState: 0 null, 1 calling, 2 incoming, 3 early,
 * 4 connecting, 5 confirmed, 6 disconnected. mediaStatus: 0 none, 1 active, 2 local hold.
 */
public class SipCallSessionImpl {
	int callId;
	int callState = 0;
	int lastStatusCode = 0;
	int mediaStatus = 0;
	long connectStart = 0;

	public SipCallSessionImpl(int callId) {
		this.callId = callId;
	}

	/**
	 * Takes the state the engine reported; the connect time is taken, on the Chronometer's
	 * clock, when the call is first confirmed. True when this report answered the call.
	 */
	public boolean update(int state, int statusCode, int media) {
		// Calling (1) to confirmed (5) gives true; a repeated 5 gives false, so connectStart keeps
		// the first time.
		boolean answered = state == 5 && callState != 5;
		if (answered) {
			// elapsedRealtime counts from boot, sleep included, which is the base a Chronometer
			// uses.
			connectStart = SystemClock.elapsedRealtime();
		}
		callState = state;
		lastStatusCode = statusCode;
		mediaStatus = media;
		return answered;
	}

	public int getCallId() {
		return callId;
	}

	public int getCallState() {
		return callState;
	}

	public int getLastStatusCode() {
		return lastStatusCode;
	}

	public int getMediaStatus() {
		return mediaStatus;
	}

	public boolean isLocalHeld() {
		return mediaStatus == 2;
	}

	public long getConnectStart() {
		return connectStart;
	}
}
