/*
 * Base dialog that keeps the creating context and its window. Callers can attach one arbitrary
 * object through the chainable setData. setProperty applies window layout parameters to the stored
 * window. The single-argument constructor uses the weidongdialog style.
 */
package com.lantefen.views.publicActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.zenrelin.R;

public class BaseDia extends Dialog
{
	protected Context m_context = null;
	protected Window m_dialog=null;
	protected Object m_objectdata=null;
	
	public BaseDia(Context context)
	{
		super(context,R.style.weidongdialog);
		m_context=context;
		// The window is cached so setProperty can change its attributes without fetching it again.
		m_dialog=getWindow();
	}
	public BaseDia(Context context, int theme)
	{
		super(context, theme);
		m_context=context;
		m_dialog=getWindow();
	}
	
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public Object getData()
	{
		return m_objectdata;
	}
	public BaseDia setData(Object data)
	{
		m_objectdata=data;
		return this;
	}

	public Context getSuperContext() {
		return m_context;
	}
	

	public void setProperty(WindowManager.LayoutParams p)
	{
		m_dialog.setAttributes(p);
	}
}
