/*
 * Static helpers for showing dates, reading streams and resources, popping a message dialog and
 * changing file modes. Resource lookups go through the application in GlobalVar and return a fixed
 * fallback on failure: -1 for a color, black for a color list, an empty string for text.
 * FormatTime relies on calcDaysByDate, which counts calendar days, to pick a relative label.
 */
package com.lantefen.api.function;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Color;

import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.publicActivity.DlgEnum;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SystemUtil {

	/**
	 *  比较时间
	 */
	public static boolean Equals(Date date1,Date date2)
	{
		// Two nulls count as equal; otherwise the dates are equal when year, month and day of
		// month match in the local time zone, whatever the time of day.
		if(date1==null&& date2==null)
		{
			return true;
		}else if(date1==null&& date2!=null)
		{
			return false;
		}else if(date1!=null&& date2==null)
		{
			return false;
		}else if(date1.getYear()==date2.getYear())
		{
			if(date1.getMonth()==date2.getMonth())
			{
				if(date1.getDate()==date2.getDate())
				{
					return true;
				}else
				{
					return false;
				}
			}else
			{
				return false;
			}
		}else
		{
			return false;
		}
		
		
	}
	

	public static String FormatTime(Date data,Date ComDate)
	{
		String s="";
		if(data!=null)
		{
			String returnStr="";
			String FormatDate="HH:mm";
			// days is positive when data is before ComDate: 0 shows the time as HH:mm, 1 and 2
			// return a fixed yesterday or day-before label with no time, and anything else,
			// including a date after ComDate, shows MM-dd.
			int days=calcDaysByDate(data,ComDate);
			if(days==0)
			{
				
			}else if(days==1)
			{
				return "昨天 ";
			}
			else if(days==2){
				return "前天 ";
			}
			else{
				FormatDate="MM-dd";
			}
		
			String returnEnd=new SimpleDateFormat(FormatDate).format(data);
			s=returnStr+returnEnd;
		}
		
		return s;
	}
	

	
	/**返回两个时期之间的天数
	 * @param early 起始的时期
	 * @param late  结束的时期
	 * @return
	 */
	@SuppressWarnings("deprecation")
    public static final int calcDaysByDate(Date early,Date late) { 
        Calendar calst = Calendar.getInstance(); 
        Calendar caled = Calendar.getInstance(); 
        calst.setTime(early);
        caled.setTime(late);
        // Moving both times to midnight counts day boundaries, not elapsed 24-hour spans: 23:00 on
        // the 3rd to 08:00 on the 4th gives 1. The span is rounded to whole days, so a 23- or 25-hour
        // day at a daylight-saving change still counts as one.
        calst.set(Calendar.HOUR_OF_DAY, 0); 
        calst.set(Calendar.MINUTE, 0); 
        calst.set(Calendar.SECOND, 0); 
        caled.set(Calendar.HOUR_OF_DAY, 0); 
        caled.set(Calendar.MINUTE, 0); 
        caled.set(Calendar.SECOND, 0); 
        //得到两个日期相差的天数 
        int days = (int) Math.round((caled.getTime().getTime() - calst.getTime().getTime()) / (1000.0 * 3600 * 24)); 
        return days; 
       } 

	/**
	 * 读出数据流中的数据为字符串
	 * 
	 * @param stream
	 *            :数据流
	 * @param Encod
	 *            :编码格式
	 * @return
	 */
	public static String ReadFileData(InputStream stream, String Encod) {
		String result = null;
		if (null == stream) {
			return result;
		}
		if (null == Encod || Encod.equals("")) {
			Encod = GlobalVar.g_charCode;
		}

		ByteArrayOutputStream outStream=null;
		try {
			outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			// The whole stream is buffered in memory before decoding; the input stream is left
			// open for the caller.
			while ((len = stream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}

			// An unknown encoding name throws here, and the method returns null.
			result = new String(outStream.toByteArray(), Encod);

		} catch (Exception e) {
		} finally {
			if(null!=outStream){
				try{
					outStream.close();
				}catch(Exception ee){
				}
			}
		}

		return result;
	}

	/**
	 * 根据资源ID 返回颜色
	 * 
	 * @param ColorId
	 * @return
	 */
	public static int GetColorByResId(int ColorId) {

		int color = -1;
		// -1 is both the "no resource" input and the result when no application is set or the id
		// is missing.
		if (ColorId == -1 || GlobalVar.g_Application == null) {
			return color;
		}
		try {
			Resources res = GlobalVar.g_Application.getResources();
			color = res.getColor(ColorId);
		} catch (android.content.res.Resources.NotFoundException e) {
		}
		return color;
	}

	/**
	 *    根据资源ID 返回颜色列表
	 * @param ResourceId
	 * @return
	 */
	public static ColorStateList GetColorsByResId(int ResourceId) {
		ColorStateList cl = null;
		try {
			XmlResourceParser xpp = GlobalVar.g_Application.getResources()
					.getXml(ResourceId);
			cl = ColorStateList.createFromXml(GlobalVar.g_Application
					.getResources(), xpp);
			xpp.close();
		} catch (Exception e) {
			// Any failure, including a missing application, falls back to black.
			cl = ColorStateList.valueOf(Color.BLACK);
		}
		return cl;
	}

	public static String GetStringByResid(int StringID) {
		String result = "";
		if (StringID == -1) {
			return result;
		}
		if (null != GlobalVar.g_Application) {
			try {
				result = GlobalVar.g_Application.getResources().getString(
						StringID);

			} catch (android.content.res.Resources.NotFoundException e) {
			}
		}
		return result;
	}
	
	public static void showMessageDialog(Context context, String strText) {
		UserDialog AreaPopup = new UserDialog(context);
		AreaPopup
				.setTitle(R.string.diao_title_string);
		AreaPopup.setMessageByString(strText);
		AreaPopup.AddButton(DlgEnum.ButtonType.ok, null);
		AreaPopup.show();

	}
	
	/*
	 * 修改文件权限
	 * @param permission
	 * @param path
	 */
	public static void changeFileMod(String permission,String path)
	{
		try {
			// The arguments go straight to exec as an array, with no shell, so a path with spaces
			// stays one argument; the process is not waited on and its exit status is not checked.
			String[] command = { "chmod", permission, path };
			Runtime runtime = Runtime.getRuntime();
			runtime.exec(command);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
