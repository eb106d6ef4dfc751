/*
 * Declares the call and audio operations that SipService's binder carries out and that screens
 * call after binding. A screen passes the IBinder it received to Stub.asInterface. That method
 * hands back the Stub object itself, so every call below is a plain method call that runs on the
 * caller's thread.
 */
package com.lantefen.api;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.lantefen.service.impl.SipCallSessionImpl;

/**
 * What the SIP service offers to the screens that bind it. The service runs in the app's own
 * process, so the binder is a local one.
 */
public interface ISipService {

	public static abstract class Stub extends Binder implements ISipService {
		/**
		 * The service behind the binder that onServiceConnected got, or null without one.
		 */
		public static ISipService asInterface(IBinder binder) {
			// Only a Stub is accepted; any other binder, or null, yields null, so callers have to
			// check before use.
			return binder instanceof Stub ? (Stub) binder : null;
		}
	}

	void addAllAccounts() throws RemoteException;
	void askThreadedRestart() throws RemoteException;
	void makeCall(String number, int accountId) throws RemoteException;
	void answer(int callId, int statusCode) throws RemoteException;
	void hangup(int callId, int statusCode) throws RemoteException;
	/**
	 * keyCode is an Android KeyEvent code, not a character; SipService turns it into the digit,
	 * '*' or '#' it sends.
	 */
	void sendDtmf(int callId, int keyCode) throws RemoteException;
	void hold(int callId) throws RemoteException;
	void reinvite(int callId, boolean unhold) throws RemoteException;
	void xfer(int callId, String callee) throws RemoteException;
	void updateCallOptions(int callId, Bundle options) throws RemoteException;
	void zrtpSASVerified(int callId) throws RemoteException;
	void zrtpSASRevoke(int callId) throws RemoteException;
	/**
	 * way is handed to the engine unchanged as its recording setting; stopRecording sets that
	 * setting to 0.
	 */
	void startRecording(int callId, int way) throws RemoteException;
	void stopRecording(int callId) throws RemoteException;
	/**
	 * Returns the engine's text description of the call for display.
	 */
	String showCallInfosDialog(int callId) throws RemoteException;
	MediaState getCurrentMediaState() throws RemoteException;
	void setMicrophoneMute(boolean on) throws RemoteException;
	void setSpeakerphoneOn(boolean on) throws RemoteException;
	void setBluetoothOn(boolean on) throws RemoteException;
	void adjustVolume(SipCallSessionImpl callInfo, int direction, int flags) throws RemoteException;
}
