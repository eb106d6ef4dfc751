/*
 * Holds process-wide screen measurements and opens screens as activities. initFrameSize fills the
 * static fields once from the application's display metrics; until it runs, Density stays 1.0 and
 * GetScreenSize passes sizes through unchanged. getFrameSize caches the status bar height.
 * OpenFrame tags an intent with a FrameType name and starts the activity class that
 * getViewClassByType picks.
 */
package com.lantefen.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.lantefen.ContainerFrom;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.GlobalVar;

import java.lang.reflect.Field;

public class WindowsApi {

    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static ViewGroup.LayoutParams g_FillFrameParms = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    public static int screenStateHiehgt = 0;
    public static float Density = 1.0f;

    public static void initFrameSize(Context context) {

        if (screenWidth <= 0 || screenHeight <= 0) {
            DisplayMetrics viewMEtrics = GlobalVar.g_Application.getResources().getDisplayMetrics();
            // Stores portrait orientation so width is the shorter side; for example, 1920x1080
            // metrics give width 1080 and height 1920.
            if (viewMEtrics.widthPixels < viewMEtrics.heightPixels) {
                screenWidth = viewMEtrics.widthPixels;
                screenHeight = viewMEtrics.heightPixels;
            } else {
                screenWidth = viewMEtrics.heightPixels;
                screenHeight = viewMEtrics.widthPixels;
            }
            Density = viewMEtrics.density;
        }
    }

    public static int GetScreenSize(int viewSize){

        // Truncates after adding 0.2. With Density 2.0, 10 gives 20; with 1.5, 7 gives (int)10.7 =
        // 10.
        return (Density!=1.0f) ? (int)(viewSize*Density + 0.2f) : viewSize;
    }

    //获得状态栏的高度
    public static int getFrameSize() {

        // A cached zero is not treated as a result, so a zero height is recomputed on every call.
        if (screenStateHiehgt > 0) {

            return screenStateHiehgt;
        }
        int statusHeight = 0;
        try {
            // Reads the internal dimen id by reflection; any failure leaves 0, which falls through
            // to the drawable height.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int temp = Integer.parseInt(field.get(obj).toString());
            statusHeight = GlobalVar.g_Application.getResources().getDimensionPixelSize(temp);
        } catch (Exception exception) {
        }
        if (statusHeight <= 0) {
            Drawable dra = GlobalVar.g_Application.getResources().getDrawable(android.R.drawable.stat_sys_phone_call);
            statusHeight = dra.getIntrinsicHeight();
        }
        screenStateHiehgt = statusHeight;
        return screenStateHiehgt;
    }

    public static Class<?> getViewClassByType(FrameType viewTag) {
        Class<?> clssTarget = null;
        try {
            switch (viewTag) {
                case Activity_UpdateChild:
                    clssTarget = ChildFrom.class;
                    break;
                // Every other tag, NONE included, opens ContainerFrom.
                default:
                    clssTarget = ContainerFrom.class;
                    break;
            }
        } catch (Exception mx) {
            mx.printStackTrace();
        }
        return clssTarget;
    }

    //打开窗口
    public static void OpenFrame(FrameType viewTab, Context cx, Intent it){
        if (cx != null) {
            if(it == null)
                it = new Intent();
            // The screen name travels as the "CreateFromEvent" extra; a null context opens
            // nothing.
            it.putExtra("CreateFromEvent", viewTab.toString());
            it.setClass(cx, getViewClassByType(viewTab));
            cx.startActivity(it);
        }
    }
}
