/*
 * A static holder for app-wide state: the application, the main screen, the account number and
 * password, and a few settings. init must run with the application before other code reads
 * g_Application. It loads the call style, city and listen option through AppSettingApi, and the
 * account from the default preferences.
 */
package com.lantefen.system.manager;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantefen.ApplicationMain;
import com.lantefen.WeitongApplication;

/**
 * Process-wide state. init fills it from what the app saved: the settings written through
 * AppSettingApi and the account in the default shared preferences.
 */
public class GlobalVar {
	public static WeitongApplication g_Application = null;
	public static ApplicationMain g_MainToolBar = null;
	// name of the private preferences file that AppSettingApi uses
	public static String applicationParam = "weitong_setting";
	public static String phonenum = "";
	public static String Password = "";
	// 0 asks, 1 VoIP, 2 callback, 3 chooses by network
	public static int g_CallStyle = 0;
	public static String g_UserCity = "";
	public static boolean g_removeListenCall = false;
	public static String g_charCode = "UTF-8";
	public static boolean g_IsDebug = false;
	public static int g_sdkVersion = 0;
	public static boolean g_programExitIng = false;

	public static void init(WeitongApplication app) {
		g_Application = app;
		g_CallStyle = AppSettingApi.getIntegerSharedData("dialStyle", 0);
		g_UserCity = AppSettingApi.getStringSharedData("cityCode", "");
		g_removeListenCall = AppSettingApi.getBooleanSharedData("removeListenCall", false);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The "username" key that SipService.WebRegisterUser writes after a successful
		// registration.
		phonenum = prefs.getString("username", "");
		Password = prefs.getString("password", "");
	}

	public static String getVersionName(boolean GetPlatormName) {
		return AppApi.getWeitongVersion(GetPlatormName);
	}

	/**
	 * The operator's own service number, which is dialled as "88888".
	 */
	public static boolean checkIsSystemPhone(String phone) {
		// Dashes are removed, then the ends are trimmed, so "888-88 " and "8888-8" both match; a
		// space inside the number does not.
		return phone != null && phone.replace("-", "").trim().equals("88888");
	}
}
