/*
 * Stand-in for the native SIP/media engine (the SIP user agent library with its audio) that
 * com.lantefen.pjsip.PjSipService drives. It contacts no address: it keeps the account it was
 * given and the calls it was asked to make, and reports each call's state back through its
 * Callback on the main Looper: calling at once, ringing (180) after the ring delay, answered (200)
 * after the answer delay, and the code of the hang-up when the app ends the call. Any other
 * ending comes only from a test's own call (remoteEnds). It keeps the media configuration the app
 * hands it, and info() shows it.
 */
package com.lantefen.pjsip.engine;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class SipEngine {
	// Invite session states and media states, as SipCallSessionImpl numbers them.
	public static final int CALLING = 1, INCOMING = 2, EARLY = 3, CONFIRMED = 5, DISCONNECTED = 6;
	public static final int MEDIA_NONE = 0, MEDIA_ACTIVE = 1, MEDIA_LOCAL_HOLD = 2;

	public interface Callback {
		void onCallState(int callId, int state, int statusCode, int mediaStatus);
	}

	/** One call: the uri it went to, its state, the DTMF digits it carried and its settings. */
	public static class Call {
		public final int id;
		public final String uri;
		public int state = CALLING, statusCode = 0, media = MEDIA_NONE;
		public final StringBuilder dtmf = new StringBuilder();
		public final Map<String, Object> settings = new HashMap<String, Object>();

		Call(int id, String uri) {
			this.id = id;
			this.uri = uri;
		}
	}

	private static SipEngine current;
	private static long ringDelay = 500, answerDelay = 1500;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Callback callback;
	private final Map<Integer, Call> calls = new HashMap<Integer, Call>();
	private Call last;
	private String account;
	private final Map<String, String> mediaConfig = new TreeMap<String, String>(); // set values; a missing key has the default

	public SipEngine(Callback callback) {
		this.callback = callback;
		current = this;
	}

	/** Test hook: the remote end rings after ringMs and answers after answerMs (never if < 0). */
	public static void setDelays(long ringMs, long answerMs) {
		ringDelay = ringMs;
		answerDelay = answerMs;
	}

	/** Test hook: the remote end of the last call answers it (200 before it is up) or ends it with code. */
	public static void remoteEnds(int code) {
		synchronized (current) {
			Call c = current.last;
			if (c != null && c.state != DISCONNECTED) {
				boolean answer = code == 200 && c.state < CONFIRMED;
				current.report(c, answer ? CONFIRMED : DISCONNECTED, code, answer ? MEDIA_ACTIVE : MEDIA_NONE);
			}
		}
	}

	/** Test hook: the last call made (its uri, state, DTMF digits), or null. */
	public static Call lastCall() {
		return current == null ? null : current.last;
	}

	/** Test hook: the account uri registered, or null. */
	public static String account() {
		return current == null ? null : current.account;
	}

	/** Registers the account uri with the registrar; null unregisters. */
	public synchronized void register(String accountUri) {
		account = accountUri;
	}

	/** Sets a media parameter (sample rate, audio setup, sound levels, echo tail); an empty value restores the default. */
	public synchronized void setMediaConfig(String key, String value) {
		if (value == null || value.isEmpty()) {
			mediaConfig.remove(key);
		} else {
			mediaConfig.put(key, value);
		}
	}

	public synchronized int makeCall(String uri) {
		Call c = new Call(calls.size(), uri);
		calls.put(c.id, c);
		last = c;
		report(c, CALLING, 0, MEDIA_NONE);
		later(ringDelay, c, EARLY, 180, MEDIA_NONE);
		if (answerDelay >= 0) {
			later(answerDelay, c, CONFIRMED, 200, MEDIA_ACTIVE);
		}
		return c.id;
	}

	public synchronized void answer(int callId, int code) {
		Call c = calls.get(callId);
		if (c != null && c.state == INCOMING) {
			report(c, code < 300 ? CONFIRMED : DISCONNECTED, code, code < 300 ? MEDIA_ACTIVE : MEDIA_NONE);
		}
	}

	public synchronized void hangup(int callId, int code) {
		Call c = calls.get(callId);
		if (c != null && c.state != DISCONNECTED) {
			report(c, DISCONNECTED, code, MEDIA_NONE);
		}
	}

	/** Sends a DTMF digit in the call's audio; only a call with active media carries it. */
	public synchronized void sendDtmf(int callId, char digit) {
		Call c = calls.get(callId);
		if (c != null && c.media == MEDIA_ACTIVE) {
			// The digit is only kept for lastCall() to read; unlike a real SIP engine, no tone or
			// DTMF event goes out.
			c.dtmf.append(digit);
		}
	}

	public synchronized void hold(int callId) {
		Call c = calls.get(callId);
		if (c != null && c.state == CONFIRMED) {
			// A real SIP hold sends a re-INVITE and changes the media only once the remote side
			// answers; here the media turns to local hold at once, and nothing goes to the remote
			// side.
			report(c, CONFIRMED, c.statusCode, MEDIA_LOCAL_HOLD);
		}
	}

	/** Offers the media again; with unhold a held call becomes active. */
	public synchronized void reinvite(int callId, boolean unhold) {
		Call c = calls.get(callId);
		if (c != null && c.state == CONFIRMED) {
			report(c, CONFIRMED, c.statusCode, unhold ? MEDIA_ACTIVE : c.media);
		}
	}

	/** Hands the remote party on to uri; this side's leg then ends. */
	public synchronized void xfer(int callId, String uri) {
		Call c = calls.get(callId);
		if (c != null && c.state == CONFIRMED) {
			c.settings.put("xfer", uri);
			report(c, DISCONNECTED, 200, MEDIA_NONE);
		}
	}

	/** Keeps a setting the app gave the call (video, SAS verified, recording). */
	public synchronized void callSetting(int callId, String key, Object value) {
		Call c = calls.get(callId);
		if (c != null) {
			c.settings.put(key, value);
		}
	}

	public synchronized String info(int callId) {
		Call c = calls.get(callId);
		return (c == null ? "" : c.uri + "\nstate " + c.state + " (" + c.statusCode + ") media " + c.media
				+ "\ndtmf " + c.dtmf + "\n" + c.settings + "\n") + "media config " + mediaConfig;
	}

	private void later(long delay, final Call c, final int state, final int code, final int media) {
		handler.postDelayed(() -> {
			synchronized (SipEngine.this) {
				if (c.state < state) {
					report(c, state, code, media);
				}
			}
		}, delay);
	}

	private void report(Call c, final int state, final int code, final int media) {
		c.state = state;
		c.statusCode = code;
		c.media = media;
		final int id = c.id;
		handler.post(() -> callback.onCallState(id, state, code, media));
	}
}
