/*
 * Static helpers shared across the app. They read the installed package's version data, start
 * activities, show a network-error dialog and an SMS invitation dialog, and build device strings
 * from Build fields. They also switch the main tab, turn drawables and bitmaps into PNG bytes,
 * share a web page through IWXAPI, and append debug log lines. The image helpers form a chain:
 * GetResourcesDrawable feeds drawableToBitmap, whose result goes to ImageToByteArray, which can
 * recycle the bitmap once it is compressed. The only state kept here is the date formatter that
 * WriteLog creates on its first call and then reuses.
 */
package com.lantefen.system.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.lantefen.ApplicationMain;
import com.lantefen.FromManager;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.system.phone.SMSApi;
import com.lantefen.views.publicActivity.DlgEnum;
import com.lantefen.views.publicActivity.MessageDialog;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppApi {

	/*
	 * 获取weitong版本号
	 */
	public static String getWeitongVersion(boolean GetPlatormName)
	{
		// Stays empty when the package lookup throws, for example when GlobalVar.g_Application is
		// null and a NullPointerException is swallowed.
		String versionname = "";
		try{
			  PackageManager pm = GlobalVar.g_Application.getPackageManager();
			  PackageInfo pi = pm.getPackageInfo(GlobalVar.g_Application.getPackageName(), 0);
			  versionname = pi.versionName;
			}catch(Exception e){}
		// With the flag set, "1.2" becomes "android(1.2)", and a failed lookup gives "android()".
		if(GetPlatormName)
			versionname = "android(" + versionname + ")";
		return versionname;
	}
	
	public static int getVersionCode()
	{
		// Stays 0 when the lookup throws, so callers cannot tell a failure from a real code of 0.
		int code = 0;
		try{
			  PackageManager pm = GlobalVar.g_Application.getPackageManager();
			  PackageInfo pi = pm.getPackageInfo(GlobalVar.g_Application.getPackageName(), 0);
			  code = pi.versionCode;
			}catch(Exception e){}
		return code;
	}
	
	public static String getPackageName()
	{
		// Empty when the lookup throws.
		String code = "";
		try{
			  PackageManager pm = GlobalVar.g_Application.getPackageManager();
			  PackageInfo pi = pm.getPackageInfo(GlobalVar.g_Application.getPackageName(), 0);
			  code = pi.packageName;
			}catch(Exception e){}
		return code;
	}
	
	//打开指定界面
	public static void OpenFrom(Context srcClass,Class<?> descClass,Intent parmes)
	{
		// Passing -1 means no flags are set, because the four-argument overload applies only
		// values above zero.
		OpenFrom(srcClass,descClass,parmes,-1);
	}
	
	public static void OpenFrom(Context srcClass,Class<?> descClass,Intent intent,int ActivityFlat)
	{
		// A null source falls back to the application context for both setClass and startActivity,
		// and the intent itself must not be null.
		intent.setClass((srcClass==null)?GlobalVar.g_Application:srcClass, descClass);
		// setFlags replaces any flags already on the intent, while zero or negative values leave
		// them untouched.
		if(ActivityFlat>0)
			intent.setFlags(ActivityFlat);
		((srcClass==null)?GlobalVar.g_Application:srcClass).startActivity(intent);
	}
	
	/**
	 * Created lazily by WriteLog and reused on later calls.
	 */
	private static SimpleDateFormat SimpDataFullForamat = null;
	
	public static UserDialog ShowNetError(final Activity context)
	{
		// Pressing ok opens the wireless settings screen with request code 0, so the calling
		// activity gets onActivityResult with code 0. The dialog is returned after it is shown.
		UserDialog dialog =  new UserDialog(context);
		dialog.setTitle(R.string.diao_title_string);
		dialog.setMessageByString("网络连接失败,是否设置网络？");
		dialog.AddButton(DlgEnum.ButtonType.ok_cancel, new UserDialog.ICallBack()
								{
									@Override
									public void EventActivated(DlgEnum.ButtonClickType pickType, UserDialog thisDialogs, Object Tag1, Object Tag2) {
										if(DlgEnum.ButtonClickType.ok.equals(pickType))
										{
											context.startActivityForResult(new Intent(Settings.ACTION_WIRELESS_SETTINGS), 0);
										}
									}
						});
		dialog.setButtonText("确定","取消",null);
		dialog.show();
		return dialog;
	}
	
	public static void setViewBackgroundImag(View v,int drawableId,Context act)
	{
		v.setBackgroundResource(drawableId);
	}
	
    public static void SetButtonTextColor(View target,int colorId,Context act)
    {
    	// target must be a TextView or the cast throws ClassCastException, and colorId is a color
    	// resource resolved through act.
    	TextView view = (TextView)target;
    	view.setTextColor(act.getResources().getColor(colorId));
    }
    
	/*
	 * 群发短信
	 */
	public static void SendSmsToFriend(Boolean isShowDialog,
			final Context context,
			final ArrayList<String> phoneList, 
			String contactName, //联系人
			final boolean IsMoneyInvite)  //是否金钱模式推荐
	{
		// Any exception from building the dialog or sending is caught and reported with a short
		// failure toast.
		try {
			if(phoneList!=null&&phoneList.size()>0)
			{
				// When isShowDialog is true, sending waits for the ok button; otherwise the list
				// goes to SMSApi at once. A null isShowDialog throws on unboxing, and the catch
				// turns that into the failure toast.
				if(isShowDialog)
				{
					UserDialog dialoge = new UserDialog(context);
					dialoge.setTitle(R.string.diao_title_string);
					String message = ( "邀请" + contactName + "加入微通省钱电话，"
							+ contactName + "成功注册后，您将获取30通币.\n\n" +
							"点确定将使用您的手机发出短信");
					dialoge.setMessageByString(message);
					dialoge.setCancelable(true);
					dialoge.AddButton(DlgEnum.ButtonType.ok_cancel, new UserDialog.ICallBack()
											{
												@Override
												public void EventActivated(DlgEnum.ButtonClickType pickType, UserDialog thisDialogs, Object Tag1, Object Tag2) {
													if(pickType.equals(DlgEnum.ButtonClickType.ok))
													{
														SMSApi.getInstance().SendSms(phoneList,IsMoneyInvite,null);
														MessageDialog myToast = new MessageDialog(context,false);
														myToast.SetShowText("邀请短信发送成功，感谢您的邀请！");
														myToast.ShowBySecnds(1);
													}
												}});
					dialoge.show();
				}
				else
				{
					SMSApi.getInstance().SendSms(phoneList,IsMoneyInvite,null);
					MessageDialog myToast = new MessageDialog(context,false);
					myToast.SetShowText("邀请短信发送成功，感谢您的邀请！");
					myToast.ShowBySecnds(1);
				}
			}
			else
				Toast.makeText(context, "你发送邀请短信的号码无效", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(context, "邀请短信发送失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	public static StringBuilder GetSystemInfo()
	{
		// Builds "MANUFACTURER-p:PRODUCT-m:MODEL", with hyphens stripped from product and model so
		// the "-" separators stay distinct. For example, "Acme", "a-b" and "X-1" give
		// "Acme-p:ab-m:X1", and an empty product or model falls back to Build.BOARD.
		StringBuilder sb = new StringBuilder();
		String manufString  = Build.MANUFACTURER;
		sb.append(manufString);
		String product = Build.PRODUCT;
		if(product==null || "".equals(product))
			product= Build.BOARD;
		sb.append("-p:").append(product.replace("-", ""));
		String model =  Build.MODEL;
		if(model==null ||"".equals(model))
			model=Build.BOARD;
		sb.append("-m:").append(model.replace("-", ""));
		String display = Build.DISPLAY;
		if(display==null || "".equals(display))
			display = Build.ID;
		
		return  sb;
	}
	
	/*
	 * 获取设备名称
	 */
	public static String GetPhoneDevice()
	{
		// Lowercases and turns spaces into underscores, so "Nexus 5" becomes "nexus_5".
		return  Build.DEVICE.toLowerCase().replace(" ", "_");
	}
	public static String GetPhoneProduct()
	{
		return Build.PRODUCT.toLowerCase().replace(" ", "_");
	}
	public static String GetPhoneModel()
	{
		return Build.MODEL.toLowerCase().replace(" ", "_");
	}
	
	public static void ShowMainTabIndex(int index)
	{
		// With no main toolbar holder, ApplicationMain is started in a new task with the "index"
		// extra. Otherwise the tab is selected and its click callback fired directly, and in both
		// cases FromManager.RemoveFrom(false) runs afterwards.
		if(GlobalVar.g_MainToolBar==null)
		{
			Intent newMain = new Intent();
			newMain.setClass(GlobalVar.g_Application, ApplicationMain.class);
			newMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			newMain.putExtra("index", index);
			GlobalVar.g_Application.startActivity(newMain);
		}
		else
		{
			if(GlobalVar.g_MainToolBar!=null && 
					GlobalVar.g_MainToolBar.m_mainToolBar!=null)
			{
				GlobalVar.g_MainToolBar.m_mainToolBar.SetSelectTabIndex(index);
				if(GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack!=null)
					GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack.SimpleCallBack(index, null);
			}
		}
		FromManager.getInstance().RemoveFrom(false);
	}
	
	/*
	 * 判断图片是否为空或已回收
	 */
    public static boolean checkBitmapIsNULL(Object bit){
    	// Null, any object whose class is not exactly Bitmap, and an already recycled bitmap all
    	// count as empty.
    	if(null == bit || bit.getClass() != Bitmap.class || ((Bitmap)bit).isRecycled())
    		return true;
    	return false;
    }
    
    /*
     * 释放图片内存
     */
    public static void BitmapRecycle(Bitmap bit){
    	// The check means recycle runs only on a live, non-null bitmap, so calling this twice does
    	// no harm.
    	if(!checkBitmapIsNULL(bit))
    		bit.recycle();
    }
    
    //Drawable 转换成Bitmap
    public static Bitmap drawableToBitmap(Drawable drawable) 	{  
        Bitmap bitmap;  
        if(null == drawable)
        {
        	bitmap = null;
        }
        else
        {
        	// Bitmap.createBitmap throws IllegalArgumentException when the intrinsic width or
        	// height is zero or negative, as with drawables that report -1.
        	int width = drawable.getIntrinsicWidth();  
            int height = drawable.getIntrinsicHeight();  
            // A non-opaque drawable gets ARGB_8888 so alpha survives at 4 bytes per pixel, and an
            // opaque one uses RGB_565 at 2 bytes per pixel.
            bitmap = Bitmap.createBitmap(  
                    width,  
                    height,  
                    drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888  
                            : Bitmap.Config.RGB_565);  
            Canvas canvas = new Canvas(bitmap);  
            drawable.setBounds(0, 0, width, height);  
            drawable.draw(canvas);  
        }   
        return bitmap;  
    }  
    
    /*获取资源ID的图片*/
    public static Drawable GetResourcesDrawable(int DrawableID)
    {
    	Drawable drawable = null;
    	// -1 means no image, and a missing resource also yields null instead of an exception.
    	if(DrawableID!=-1 && GlobalVar.g_Application!=null)
    	{
    		try {
				 drawable =GlobalVar.g_Application.getResources().getDrawable(DrawableID); 
			} catch (Resources.NotFoundException e) {
				//got error 
			}
    	}
    	return drawable;
    }
    
    public static byte[] ImageToByteArray(int imageResId)
    {
    	Drawable imaggDable = AppApi.GetResourcesDrawable(imageResId);
    	Bitmap bmp = AppApi.drawableToBitmap(imaggDable);
    	// The bitmap is created here, so it is recycled right after compression; a null drawable
    	// or bitmap returns null.
    	return (!checkBitmapIsNULL(bmp))?  ImageToByteArray(bmp,true) : null;
    }
    
    //图片转换成byte[]
    public static byte[] ImageToByteArray(Bitmap bmp,boolean needRecycle)   {  
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
        // Recycling before toByteArray is fine because the encoded bytes already live in the
        // stream, but the caller must not use bmp afterwards.
        if (needRecycle)  	{  
                AppApi.BitmapRecycle(bmp);  
        }  
        byte[] result = output.toByteArray();  
        try {  
        	output.close();  
        } 
        catch (Exception e)   {  
        	e.printStackTrace();   
        }
        return result;  
    }
    
    /**
     * 微信分享
     */
    public static void ShareWeixin(Context context,int type,String webpageUrl,String title,String description,String appid){
		final IWXAPI api;
		// Creates and registers the API with appid on every call.
		api = WXAPIFactory.createWXAPI(context, appid,false); 
		api.registerApp(appid);
		try {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			// The thumbnail is the icon_32 resource as PNG bytes, or null if it cannot be turned
			// into a bitmap.
			msg.thumbData = AppApi.ImageToByteArray(R.drawable.icon_32);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// "webpage" plus the current time in milliseconds tags this request.
			req.transaction = "webpage" + System.currentTimeMillis();
			req.message = msg;
			// type is passed straight through as the scene value of the request.
			req.scene = type;
			// When sendReq returns false a message dialog is shown, which requires context to be
			// an Activity, otherwise the cast throws and the exception is printed.
			if (!api.sendReq(req)) {
				SystemUtil.showMessageDialog((Activity)context, "你还没有安装微信哦!");
			}
		}catch (Exception E){
			System.out.println(E.getMessage());
		}
	}
    
	public static String getLogDir(){
		// Every log line goes to this single file under FileApi.m_logDir.
		return FileApi.m_logDir+"/log.txt";
	}
    
    public static void WriteLog(int logLevel,String data)
    {
     // Logging happens only in debug mode with non-null data, and any failure is ignored.
     if(GlobalVar.g_IsDebug&&data!=null)
     {
        FileOutputStream fosto = null;
        try {
			if(SimpDataFullForamat==null)
			   SimpDataFullForamat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// The true argument opens in append mode, so earlier lines are kept.
			fosto = new FileOutputStream(new File(getLogDir()), true);
			StringBuilder sb = new StringBuilder();
			// Each line reads as "yyyy-MM-dd HH:mm:ss", two spaces, the level, a colon, the data
			// and CRLF, so level 3 with "x" ends in "  3:x\r\n".
			sb.append(SimpDataFullForamat.format(new Date()))
			  .append("  ")
			  .append(logLevel)
			  .append(":")
			  .append(data)
			  .append("\r\n");
			fosto.write(sb.toString().getBytes("UTF-8"));
			fosto.flush();
		} catch (Exception e) {
			//got error
		} finally {
			// Closing in finally releases the file handle even when the write throws.
			try { if (fosto != null) fosto.close(); } catch (Exception e) {}
		}
     }
    }
}
