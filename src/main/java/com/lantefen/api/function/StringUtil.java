/*
 * Static helpers that turn strings into numbers, lists and substrings, test their shape, and read
 * or write the system clipboard through the application held in GlobalVar. Most helpers catch
 * their own exceptions and return a default, null or false rather than throwing.
 */
package com.lantefen.api.function;

import android.content.Context;
import android.text.ClipboardManager;

import com.lantefen.system.manager.GlobalVar;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static boolean isEmpty(String aData) {
		return (null == aData) || ("".equals(aData));
	}

	public static long StringToLong(String obj, long rej) {
		long result = rej;
		try {
			if (null == obj || "".equals(obj))
				return result;
			// isNumber accepts digits only, so "-5" or "1.5" returns rej; a digit string too long
			// for a long throws and is caught, which also gives rej.
			if (isNumber(obj)) {
				result = Long.valueOf(obj).longValue();
			}
		} catch (Exception e) {

		}
		return result;
	}

	public static Integer StroInt(String str, Integer dufault) {
		Integer result = dufault;

		try {
			if (null == str)
				return result;
			str = str.trim();
			if (str.length() == 0)
				return result;

			if (isNumber(str)) {
				result = Integer.parseInt(str);
			}
		} catch (Exception e) {

		}
		return result;
	}

	public static ArrayList<String> SplitString(String obj, String SpliteChar) {
		ArrayList<String> list = null;
		try {
			if (StringUtil.isEmpty(obj)) {
				return list;
			}

			// The separator is a regular expression, so "." or "|" must be escaped; trailing empty
			// pieces are dropped, so "a,,b,," with "," gives a, an empty string, b.
			String[] list1 = obj.split(SpliteChar);

			if (list1 != null && list1.length > 0) {
				list = new ArrayList<String>(list1.length);
				for (String item : list1) {
					list.add(item);
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

	public static boolean setClipboardData(String str) {
		boolean issuccess = false;
		try {
			ClipboardManager clipboard = (ClipboardManager) GlobalVar.g_Application
					.getSystemService(Context.CLIPBOARD_SERVICE);

			clipboard.setText(str);
			issuccess = true;
		} catch (Exception e) {

		}

		return issuccess;
	}

	public static CharSequence getClipboardData() {
		CharSequence resuult = null;
		try {

			ClipboardManager clipboard = (ClipboardManager) GlobalVar.g_Application
					.getSystemService(Context.CLIPBOARD_SERVICE);
			resuult = clipboard.getText();
		} catch (Exception e) {

		}
		return resuult;
	}

	/**
	 * if any argument is null return null, if srcString is "" return "",
	 * if the substring is not found return null
	 */
	public static String getSubString(String srcString, String startString,
			String endString) {
		// endString is searched after startString; "a[b]c" with "[" and "]" gives "b".
		try {
			if (srcString == null || startString == null || endString == null)
				return null;

			if ("".equals(srcString))
				return "";

			int sindex = srcString.indexOf(startString);
			if (sindex > -1) {
				sindex += startString.length();

				// The end is searched only after the start marker, so "]a[b]" with "[" and "]"
				// still gives "b".
				int eindex = srcString.indexOf(endString, sindex);

				if (sindex == eindex) {
					return "";
				}
				if (eindex > -1 && eindex > sindex) {
					return srcString.substring(sindex, eindex);
				}

			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean isEmail(String email) {
		String regex = "\\w+\\@\\w+\\.\\w{2,}";
		if (regex != null && regex.trim().length() > 0) {
			 Pattern pattern = Pattern.compile(regex);  
			Matcher matcher = pattern.matcher(email);
			return matcher.matches();
		}
		return false;
	}

	public static boolean isAtoZ(String str) {

		if ((str == null) || ("".equals(str)))
			return false;
		return str.matches("[a-zA-Z]+");

	}

	/**
	 * 判断是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {

		if ((str == null) || ("".equals(str)))
			return false;
		// The empty string was rejected above, so this accepts one or more ASCII digits and
		// nothing else.
		return str.matches("\\d*");

	}

}
