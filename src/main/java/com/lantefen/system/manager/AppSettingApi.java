/*
 * Wraps one private SharedPreferences file, named by GlobalVar.applicationParam and opened through
 * GlobalVar.g_Application, as typed get and set helpers for int, boolean, float, string and long
 * values. Each accessor reopens the file on every call, so the file itself is the only state they
 * share, and GlobalVar.g_Application must be set before any of them except the Context overload
 * runs. Setters write with a synchronous commit and return its result, while getters fall back to
 * the caller's default. The share-message and share-link readers add built-in fallbacks when the
 * stored text is empty.
 */
package com.lantefen.system.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.ServerIp;
import com.zenrelin.R;

public class AppSettingApi {

	/**
	 * Writes with a blocking commit, so the return value tells whether the write reached disk; if
	 * no preferences object comes back, it reports true without writing anything.
	 */
	public static boolean setIntegerSharedData(String key,int data) {

		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			SharedPreferences.Editor edit = m_sharedata.edit();
			edit.putInt(key, data);
            return edit.commit();
		}else{
			return true;
		}

	}

	/**
	 * Returns defalutValue both when the key is absent and when no preferences object is
	 * available.
	 */
	public static int getIntegerSharedData(String key,int defalutValue) {
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			return m_sharedata.getInt(key, defalutValue);
		}else{
			return defalutValue;
		}
	}



	/**
	 * Uses the same commit-and-report pattern as the int setter, this time for a boolean.
	 */
	public static boolean setBooleanSharedData(String key,boolean status){
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			SharedPreferences.Editor edit = m_sharedata.edit();
			edit.putBoolean(key, status);
			return edit.commit();
		}else{
			return true;
		}
	}

	/**
	 * A value stored here must be read back as a float, since SharedPreferences typed getters
	 * throw ClassCastException when the key holds another type.
	 */
	public static boolean setFloatSharedData(String key,float newvalue){
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			SharedPreferences.Editor edit = m_sharedata.edit();
			edit.putFloat(key, newvalue);
			return edit.commit();
		}else{
			return true;
		}
	}

	public static boolean getBooleanSharedData(String key,boolean defalutValue){
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			return m_sharedata.getBoolean(key, defalutValue);
		}else{
			return defalutValue;
		}
	}

	public static String getStringSharedData(String key, String defalutValue) {

		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			return m_sharedata.getString(key, defalutValue);
		}else{
			return defalutValue;
		}
	}
	
	/**
	 * Takes an explicit Context instead of the global application, so it works before
	 * GlobalVar.g_Application is set, yet it reads the same file name.
	 */
	public static String getStringSharedData(Context context,String key, String defalutValue) {

		SharedPreferences m_sharedata = context
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			return m_sharedata.getString(key, defalutValue);
		}else{
			return defalutValue;
		}
	}

	public static boolean setStringSharedData(String key, String status) {
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			SharedPreferences.Editor edit = m_sharedata.edit();
			edit.putString(key, status);
			return edit.commit();
		}else{
			return true;
		}
	}

	/**
	 * Keys are built as "shareinfo" followed by the type, so type 3 reads the key "shareinfo3".
	 */
	public static String getInvertMessage(int type) {
		String msg = null;
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if (m_sharedata != null)
			msg = m_sharedata.getString("shareinfo"+type, null);

		// An empty or missing stored message picks a fallback by type: 3 gives a built-in slogan
		// text, 4 gives a built-in image address, and any other type gives the invite_send_info
		// string resource.
		if (StringUtil.isEmpty(msg)) {
			if (type == 3)
				return "微话费，通天下";
			else if(type == 4){
				return "http://www.img-host.example:8080/api/images/icon.png";
			}else{
				msg = SystemUtil.GetStringByResid(R.string.invite_send_info);
				return msg;
			}
		}
		return msg;
	}

	/**
	 * Writes the same "shareinfo"+type key that getInvertMessage reads; the commit result is
	 * dropped, so a failed write goes unnoticed.
	 */
	public static void SetInvertMessage(int type,String message) {
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if (m_sharedata != null) {
			SharedPreferences.Editor edit = m_sharedata.edit();
			edit.putString("shareinfo"+type, message);
			edit.commit();
		}
	}

	public static String getInvertUrl() {
		String msg = null;
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if (m_sharedata != null)
			msg = m_sharedata.getString("share_link", null);

		// Without a stored "share_link", this falls back to the address from
		// ServerIp.GetDownPkgURL().
		if (StringUtil.isEmpty(msg)) {
			msg = ServerIp.GetDownPkgURL();
		}
		return msg;

	}
	
	
	
	/**
	 * Package-private, so the long helpers are reachable only from this package.
	 */
	static boolean setLongData(String key,long data) {

		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			SharedPreferences.Editor edit = m_sharedata.edit();
			edit.putLong(key, data);
            return edit.commit();
		}else{
			return true;
		}

	}

	static long getLongData(String key,long defalutValue) {
		SharedPreferences m_sharedata = GlobalVar.g_Application
				.getSharedPreferences(GlobalVar.applicationParam,
						Context.MODE_PRIVATE);
		if(m_sharedata!=null){
			return m_sharedata.getLong(key, defalutValue);
		}else{
			return defalutValue;
		}
	}

}
