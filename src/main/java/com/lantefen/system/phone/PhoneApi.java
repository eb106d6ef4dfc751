/*
 * Provides phone-side helpers for a callback call flow. InstallTelEvent must run first: it
 * registers a call-state listener and reaches the hidden ITelephony object by reflection for
 * hang-up. CallBackManager.g_callbackSstartTime holds the time of a pending callback request. A
 * ring within 15 seconds of that time is answered automatically by simulated headset-button
 * broadcasts, and going off-hook clears the time. Static helpers cache device identifiers,
 * normalize dialed numbers toward a "0086" form and add dashes to numbers for display.
 */
package com.lantefen.system.phone;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.android.internal.telephony.ITelephony;
import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.api.function.StringUtil;
import com.lantefen.callmanager.CallBackManager;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;

import java.lang.reflect.Method;

public class PhoneApi {

	TelephonyManager m_systemTelphonyManager = null;
	/**
	 * Set only when the reflective getITelephony call succeeds; while it stays null,
	 * SysPhoneHangUp returns false.
	 */
	ITelephony m_system_ITelephony = null;

	/**
	 * The listener is registered before the reflective lookup, so a reflection failure does not
	 * undo it; any exception is logged at level 3 and leaves m_system_ITelephony null.
	 */
	public void InstallTelEvent() {
		try {
			m_systemTelphonyManager = (TelephonyManager) GlobalVar.g_Application
					.getSystemService(Context.TELEPHONY_SERVICE);
			m_systemTelphonyManager.listen(new SystemPhoneStateListener(),
					PhoneStateListener.LISTEN_CALL_STATE);
			Class<TelephonyManager> c = TelephonyManager.class;
			Method getITelephonyMethod = c.getDeclaredMethod("getITelephony",
					(Class[]) null);
			getITelephonyMethod.setAccessible(true);
			m_system_ITelephony = (ITelephony) getITelephonyMethod.invoke(
					m_systemTelphonyManager, (Object[]) null);

		} catch (Exception e) {
			m_system_ITelephony = null;
			AppApi.WriteLog(3, e.getMessage());
		}
	}

	/**
	 * Synchronized, so overlapping auto-answer threads send their broadcasts one after another.
	 * With a wired headset, or on API 15 and later, a single headset-hook key-up ordered broadcast
	 * is sent.
	 */
	public synchronized void SystemPhoneAnswerCall(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		boolean headsetOn = audioManager.isWiredHeadsetOn();
		if (!headsetOn) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				Intent meidaButtonIntent = new Intent(
						Intent.ACTION_MEDIA_BUTTON);
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
				context.sendOrderedBroadcast(meidaButtonIntent, null);
			} else {
				Intent plugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				plugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				plugIntent.putExtra("state", 1);
				plugIntent.putExtra("microphone", 1);
				plugIntent.putExtra("name", "Headset");
				context.sendOrderedBroadcast(plugIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent hookDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent hookDown = new KeyEvent(KeyEvent.ACTION_DOWN,
						KeyEvent.KEYCODE_HEADSETHOOK);
				hookDownIntent.putExtra(Intent.EXTRA_KEY_EVENT,
						hookDown);
				context.sendOrderedBroadcast(hookDownIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent hookUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
				KeyEvent hookUp = new KeyEvent(KeyEvent.ACTION_UP,
						KeyEvent.KEYCODE_HEADSETHOOK);
				hookUpIntent.putExtra(Intent.EXTRA_KEY_EVENT,
						hookUp);
				context.sendOrderedBroadcast(hookUpIntent,
						"android.permission.CALL_PRIVILEGED");
				Intent unplugIntent = new Intent(Intent.ACTION_HEADSET_PLUG);
				unplugIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
				unplugIntent.putExtra("state", 0);
				unplugIntent.putExtra("microphone", 1);
				unplugIntent.putExtra("name", "Headset");
				context.sendOrderedBroadcast(unplugIntent,
						"android.permission.CALL_PRIVILEGED");
			}
		} else {

			Intent meidaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
			KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_UP,
					KeyEvent.KEYCODE_HEADSETHOOK);
			meidaButtonIntent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
			context.sendOrderedBroadcast(meidaButtonIntent, null);

		}

	}

	/**
	 * Runs on the listener's callback thread; it only reads and clears shared static fields and
	 * hands the answer step to a new thread.
	 */
	private class SystemPhoneStateListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumberID) {
			switch (state) {
			// Going off-hook clears the pending request time, so later rings are not
			// auto-answered.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				CallBackManager.g_callbackSstartTime = 0;
				break;
			case TelephonyManager.CALL_STATE_RINGING:

				// auto-answer the incoming callback if it rings shortly after being requested,
				// unless the dial settings remove that listening
				if (!GlobalVar.g_removeListenCall && CallBackManager.g_callbackSstartTime > 0
						&& System.currentTimeMillis() - CallBackManager.g_callbackSstartTime <= 15000) {
					// As an example of the window, a request at 100000 ms followed by a ring at
					// 112000 gives 12000, which is within 15000 and so is answered, while a ring
					// at 116000 gives 16000 and is ignored.
					new Thread() {

						public void run() {
							// The worker quits if GlobalVar.phonenum is empty; otherwise it waits
							// one second and answers only if no off-hook event has cleared the
							// request time meanwhile.
							if (GlobalVar.phonenum == null
									|| GlobalVar.phonenum.equals("")) {
								return;

							}

							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Marks the callback as received, then clears the time so a second
							// ring is not answered.
							if (CallBackManager.g_callbackSstartTime != 0) {
								CallBackManager.g_isCallBackOk = true;
								SystemPhoneAnswerCall(GlobalVar.g_Application);
								CallBackManager.g_callbackSstartTime = 0;
							}
						};

					}.start();
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * Calls endCall on the hidden interface by name; true only means the invocation threw nothing,
	 * not that a call was active.
	 */
	public boolean SysPhoneHangUp() {
		boolean Res = false;
		if (m_system_ITelephony != null)
			try {
				m_system_ITelephony.getClass().getMethod("endCall").invoke(m_system_ITelephony);
				Res = true;
			} catch (Exception e) {
			}
		return Res;
	}

	/**
	 * Process-wide caches filled lazily by GetImei and GetDeviceId; once set, later changes to the
	 * device values are not picked up.
	 */
	static String Imei;
	static String Imsi;// sim卡序列号
	static String deviceId;

	/**
	 * A null device id is stored as "", so the lookup runs only once per process.
	 */
	public static String GetImei() {
		if (Imei != null)
			return Imei;
		TelephonyManager tm = (TelephonyManager) GlobalVar.g_Application
				.getSystemService(Context.TELEPHONY_SERVICE);
		Imei = tm.getDeviceId();
		if (Imei == null)
			Imei = "";
		return Imei;
	}

	/**
	 * Not cached, and it returns whatever TelephonyManager reports, null included.
	 */
	public static String GetSimSerialNumber() {
		TelephonyManager tm = (TelephonyManager) GlobalVar.g_Application
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimSerialNumber();
	}

	/**
	 * Hashes the IMEI followed by the Android ID, when there is one, with MD5; for example, an
	 * IMEI of "" and an Android ID of "abc" hash "abc". The result is cached for the process.
	 */
	public static String GetDeviceId() {
		if (deviceId != null) {
			return deviceId;
		}

		// android Id
		String m_szAndroidID;
		m_szAndroidID = Settings.Secure.getString(
				GlobalVar.g_Application.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String m_imei = GetImei();
		if (m_szAndroidID != null) {
			m_imei += m_szAndroidID;
		}
		deviceId = Md5.MD5(m_imei);

		return deviceId;
	}

	/**
	 * A leading "+86" is stripped, so "+86123" becomes "123"; null becomes "", and a fixed set of
	 * seven numbers is also reported as "".
	 */
	public static String GetSystemPhoneNum() {
		TelephonyManager tm = (TelephonyManager) GlobalVar.g_Application
				.getSystemService(Context.TELEPHONY_SERVICE);
		String TelString = tm.getLine1Number();
		if (TelString != null) {
			if (TelString.startsWith("+86"))
				TelString = TelString.substring(3);
		} else {
			TelString = "";
		}
		if (TelString.equals("13800000001") || TelString.equals("13800000002")
				|| TelString.equals("13800000003")
				|| TelString.equals("13800000004")
				|| TelString.equals("13800000005")
				|| TelString.equals("13800000006")
				|| TelString.equals("13800000007"))
			TelString = "";

		return TelString;
	}

	/**
	 * A leading "+" becomes "00", so "+861234" gives "00861234". A 12-character number starting
	 * "013", "015", "014" or "018" drops its leading zero and returns at once; otherwise the
	 * prefixes "12593" and "17951" are stripped.
	 */
	public static String FormatCallNumber(String Number) {
		String Res = "";
		String tagg;
		String TempStr;
		if (Number == null || "".equals(Number))
			return Res;
		Res = Number.trim();
		if (Res.startsWith("+")) {
			Res = "00" + Res.substring(1);
		} else {
			if (Res.length() == 12) {
				tagg = Res.substring(0, 3);
				if (tagg.equals("013") || tagg.equals("015")
						|| tagg.equals("014") || tagg.equals("018")) {
					TempStr = Res.substring(0, 1);
					if (TempStr.equals("0")) {
						Res = Res.substring(1);
						return Res;
					}
				}
			}
			if (Res.startsWith("12593") || Res.startsWith("17951")) {
				Res = Res.substring(5);
			}
		}
		return Res;
	}

	/**
	 * Inputs shorter than 3 characters give "". Numbers accepted by GlobalVar.checkIsSystemPhone
	 * become "88888", and forms with "00+", "+00" or "++" give "". Numbers of up to five
	 * characters must be all digits, apart from an optional leading "+", and are kept as typed.
	 * Longer numbers go through Insert0086ToPhoneNumber, with a "9" prefix when shownum is set.
	 */
	public static String CaluDialogNumber(String strPhoneNumber,boolean shownum) {
		if (strPhoneNumber == "" || strPhoneNumber.length() < 3) {
			return "";
		}

		if (GlobalVar.checkIsSystemPhone(strPhoneNumber)) {
			strPhoneNumber = "88888";
		} else if (strPhoneNumber.startsWith("00+")
				|| strPhoneNumber.startsWith("+00")
				|| strPhoneNumber.indexOf("++") > -1) {
			return "";
		} else if (strPhoneNumber.length() <= 5) {
			if (strPhoneNumber.startsWith("+")) {
				if (!StringUtil.isNumber(strPhoneNumber.substring(1))) {
					strPhoneNumber = "";
				}
			} else {
				if (!StringUtil.isNumber(strPhoneNumber)) {
					strPhoneNumber = "";
				}
			}
		} else {
			if(shownum){
				strPhoneNumber = "9"+Insert0086ToPhoneNumber(strPhoneNumber);
			}else{
				strPhoneNumber = Insert0086ToPhoneNumber(strPhoneNumber);
			}
			
		}
		return strPhoneNumber;
	}

	public static String Insert0086ToPhoneNumber(String strPhoneNumber) {
		String strResult = "";

		if (strPhoneNumber == "") {
			return strResult;
		}

		if (strPhoneNumber == "88888") {
			strResult = "88888";
			return strResult;
		}

		// Removes plus signs, dashes, brackets, dots, commas, colons and spaces, full-width forms
		// included.
		strResult = strPhoneNumber.replace("+", "").replace("-", "")
				.replace("(", "").replace(")", "").replace(".", "")
				.replace(",", "").replace(":", "").replace("：", "")
				.replace("（", "").replace("）", "").replace(" ", "")
				.replace("　", "");
		strResult = strResult.trim();
		// A result starting "86" gets "00" in front, so "86123456" becomes "0086123456".
		if (strResult.getBytes().length >= 2
				&& strResult.getBytes()[0] == (byte) '8'
				&& strResult.getBytes()[1] == (byte) '6') {
			strResult = "00" + strResult;
		}

		int iLen = strResult.length();
		// Results under 4 characters give "" and 4 or 5 characters return without a digit check;
		// longer results must be all ASCII digits, or "" is returned.
		if (iLen < 4) {
			strResult = "";
		} else if (iLen > 5) {
			for (int i = 0; i < iLen; i++) {
				if (strResult.getBytes()[i] >= '0'
						&& strResult.getBytes()[i] <= '9') {
					continue;
				} else {
					return "";
				}
			}

			// count leading zeros
			int z = 0;

			for (int i = 0; i < iLen; i++) {
				if (strResult.getBytes()[i] == '0') {
					z++;
				} else {
					break;
				}
			}

			// More than two leading zeros are cut to two: "000861234" has z=3 and becomes
			// "00861234". With no zero, "1234567" becomes "00861234567"; with one zero, "0101234"
			// becomes "0086101234".
			if (z > 2) {
				strResult = strResult.substring(z - 2);
			}

			if (z == 0) {
				strResult = "0086" + strResult;
				return strResult;
			} else if (z == 1) {
				strResult = strResult.substring(1);
				strResult = "0086" + strResult;
				return strResult;
			}

			// With two leading zeros and at least seven characters, a "0" right after "0086" is
			// removed, so "00860101234" becomes "0086101234"; shorter results give "".
			if (strResult.length() >= 7) {
				if (strResult.getBytes()[2] == '8'
						&& strResult.getBytes()[3] == '6'
						&& strResult.getBytes()[4] == '0') {
					return "0086" + strResult.substring(5);
				}
			} else {
				return "";
			}

		}

		return strResult;

	}
	
	
	/**
	 * A number starting with "1" is split as 1-3-3-rest, so "12345678" becomes "1-234-567-8".
	 * Other input is split as 3-3-rest, so "0101234567" becomes "010-123-4567". Shorter input gets
	 * as many groups as it fills, and one or up to three characters stay unchanged.
	 */
	public static String GetDisplayPhoneNumber(String input) {
		if (input.startsWith("1")) {
			if(input.length()==1){
			
			}else if (input.length() > 1&&input.length()<5) {
				input = input.substring(0, 1) + "-" + input.substring(1, input.length()); 
			} else if (input.length() >= 5&&input.length()<8) {
				input = input.substring(0, 1) + "-" + input.substring(1,  4) + "-" + input.substring(4,  input.length()); 
			} else if (input.length() >= 8) { 
				input = input.substring(0, 1) + "-" + input.substring(1, 4) + "-" + input.substring(4, 7) + "-" + input.substring(7, input.length()); 
			} 
			else{
				input="";
			}
		} else {
			if (input.length() <= 3) {
			} else if (input.length() > 3&&input.length()<7) {
				input = input.substring(0, 3) + "-" + input.substring(3, input.length());
			} else if (input.length() >=7) {
				input = input.substring(0, 3) + "-" + input.substring(3, 6) + "-" + input.substring(6, input.length()); 
			} 
			else{
				input="";
			}
		}
		return input;
	}

}
