/*
 * Acts as a process-wide crash handler: init installs this object as the default handler. While
 * IsOkExt is false, a crash is reported through HttpRequest, the handler waits three seconds, and
 * it then asks the application to exit; otherwise it exits at once.
 */
package com.lantefen.system.manager;

import android.content.Context;
import android.os.SystemClock;

import com.lantefen.api.net.HttpRequest;

public class ExceptionUpToServer implements Thread.UncaughtExceptionHandler {

	public static ExceptionUpToServer INSTANCE = null;
	public boolean IsOkExt = false;


	
	
	public void init(Context ctx) { 

		Thread.setDefaultUncaughtExceptionHandler(this); 
		IsOkExt =false;
	} 

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if(IsOkExt){
			System.exit(0);  
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else {
			HttpRequest.SendDebugMsgToServer(0, ex);
			SystemClock.sleep(3*1000);
			GlobalVar.g_Application.ExitApp(false);
		} 

	}


	public static ExceptionUpToServer getInstance() {
		if(INSTANCE == null)
			INSTANCE = new ExceptionUpToServer();

		return INSTANCE;
	}


}
