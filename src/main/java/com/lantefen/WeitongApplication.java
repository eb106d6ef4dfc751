/*
 * Sets up process-wide services when the application starts and offers ways to leave it. onCreate
 * initialises GlobalVar first and starts a background thread for the SDK level, the storage path
 * and contact-change listening. It then installs the phone state listener, registers the push
 * client and installs a crash handler. ExitApp closes the call record database before ending the
 * process, and Desktop brings the home screen forward.
 */
package com.lantefen;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.igexin.sdk.PushManager;
import com.lantefen.db.entity.Contacts;
import com.lantefen.display.calllog.CallRecordValue;
import com.lantefen.system.manager.ExceptionUpToServer;
import com.lantefen.system.manager.FileApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.PhoneApi;

/**
 * Application的重载类，用来获取上下文的context
 */
public class WeitongApplication extends Application
{

    /**
     * Created in onCreate, so it is null before startup has run.
     */
    public PhoneApi systemPhone = null;

    /*
     * 全局初始化
     */
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Runs before the thread and the other services below are started.
        GlobalVar.init(this);
        // This work runs alongside the rest of onCreate, so values it sets, such as g_sdkVersion,
        // may not be set yet when onCreate returns.
        Thread thread = new Thread("app")
        {
            @Override
            public void run()
            {
                // Build.VERSION.SDK holds the API level as text, so "19" becomes 19 here.
                GlobalVar.g_sdkVersion = Integer.valueOf(Build.VERSION.SDK);
                FileApi.InitWeitongPath();
                Contacts.RegisterContactsChangeEvent();
            }
        };
        thread.start();

        // 初始化变量
        systemPhone = new PhoneApi();

        // 安装系统电话状态事件
        systemPhone.InstallTelEvent();

        // 注册个推接口
        PushManager.getInstance().initialize(this.getApplicationContext());

        // 拦截异常
        CachException();
    }

    /**
     * Any failure while installing the crash handler is swallowed so startup still finishes.
     */
    private void CachException()
    {
        try
        {
            ExceptionUpToServer crashHandler = ExceptionUpToServer
                    .getInstance();
            crashHandler.init(getApplicationContext());
        }
        catch (Exception e1)
        {
        }
    }

    public void ExitApp()
    {
        ExitApp(true);
    }

    /**
     * Sets the exiting flag before closing the database, and ignores a failed close so the exit
     * still happens; the status is 0 when IsOkEixt is true and 2 otherwise, and ExitApp() passes
     * true.
     */
    public void ExitApp(boolean IsOkEixt)
    {
        GlobalVar.g_programExitIng = true;
        try
        {
            CallRecordValue.getCallRecordDataBase().CloseDatabase();
        }
        catch (Exception e)
        {
        }
        System.exit(IsOkEixt ? 0 : 2);

        int pId = android.os.Process.myPid();
        android.os.Process.killProcess(pId);
    }

    @Override
    public void onLowMemory()
    {
        // System.gc only asks for a collection; it does not wait for memory to be freed.
        System.gc();
        super.onLowMemory();
    }

    /**
     * 关闭客户端，返回桌面
     */
    public void Desktop()
    {
        try
        {
            // Asks the package manager which activity answers the home intent and starts that
            // component; NEW_TASK is needed because it is started from the application context
            // rather than an Activity, and if nothing resolves, the null homeInfo throws and is
            // swallowed like any other failure.
            PackageManager pm = getPackageManager();
            ResolveInfo homeInfo = pm.resolveActivity(
                    new Intent(Intent.ACTION_MAIN).addCategory(
                            Intent.CATEGORY_HOME), 0);
            ActivityInfo ai = homeInfo.activityInfo;
            Intent startIntent = new Intent(Intent.ACTION_MAIN);
            startIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            startIntent.setComponent(new ComponentName(ai.packageName, ai.name));
            startIntent
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startIntent);

        }
        catch (Exception e)
        {
        }
    }
}
