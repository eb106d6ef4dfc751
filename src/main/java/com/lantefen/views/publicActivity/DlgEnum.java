/*
 * Enums for dialog button layouts and click results.
 */
package com.lantefen.views.publicActivity;

public class DlgEnum
{
	public enum ButtonClickType
	{
		ok,cancel,retry,set;
		
		public static ButtonClickType valueOfObject(Object obj)
		{
			ButtonClickType objType=null;
			try
			{
				// The name match is case-sensitive: "ok" gives ok, while "OK", an unknown name or
				// null give null.
				if(obj!=null)objType=valueOf(obj.toString()); 
			}
			catch(Exception e){}
			return objType;
		}
	}
	public enum ButtonType 
	{ 
		ok, cancel, ok_cancel,ok_cancel_retry,None; 
	}
}
