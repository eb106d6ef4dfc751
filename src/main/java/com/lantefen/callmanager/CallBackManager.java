/*
 * Starts a server callback call: the shared instance records the requested number in a static
 * field and launches CallbackActivity with that number as an extra and as a "sip" URI.
 */
package com.lantefen.callmanager;

import android.app.Activity;
import android.content.Intent;

import com.lantefen.api.SipUri;
import com.lantefen.ui.incall.CallbackActivity;

/**
 * 回拨呼叫管理器
 */
public class CallBackManager {
	private static CallBackManager g_instance=null;
	public  static String m_serverCallPhoneStr="";
	public  static long g_callbackSstartTime=0;
	public  static boolean g_isCallBackOk=false;//回拨是否成功，这个是标识，到外面后是否继续拨打的依据
	
	/**
	 * The instance is created on first use and reused afterwards.
	 */
	public static CallBackManager getInstance(){
		if (g_instance == null) {
			g_instance = new CallBackManager();
		}

		return g_instance;
	}
	
	/**
	 * 更新回拨电话前设置数据
	 *
	 * @param context
	 * @param callingPhoneStr
	 */
	public void updateSetToCallBackCall(Activity context, String callingPhoneStr) {
		m_serverCallPhoneStr = callingPhoneStr;
		Intent callbackIntent = new Intent(context, CallbackActivity.class);
		callbackIntent.putExtra("phonenum", callingPhoneStr);
		callbackIntent.setData(SipUri.forgeSipUri("sip", callingPhoneStr));
		// Request code 1 returns the activity's result to the calling activity's onActivityResult.
		context.startActivityForResult(callbackIntent, 1);
	}
}
