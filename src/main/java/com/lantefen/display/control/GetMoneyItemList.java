/*
 * Shows a list of GetMoneyListItemInfo entries as one GetMoneyItemListChild row each in this
 * TableLayout, handing every row the list's click callback.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.lantefen.event.SimpleCallBack;

import java.util.ArrayList;

public class GetMoneyItemList extends TableLayout{

	public GetMoneyItemList(Context context) {
		super(context);
		this.context = context;
	}
	
	public GetMoneyItemList(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
	}
	
	/**
	 * Copied into each child when SetItems builds it, so set it before calling SetItems; later
	 * changes do not reach rows already built.
	 */
	public SimpleCallBack m_itemClickCallBack = null;

	public Context context;
	
	public ArrayList<GetMoneyItemListChild> m_items= null;
	
	public void SetItems(ArrayList<GetMoneyListItemInfo> settingItemList)
	{
		if (m_items !=null && m_items.size() >0)
		{
			// Old rows are cleared before the new list is built so they are not shown twice.
			removeAllViews();
		}
		if (settingItemList !=null)
		{
			m_items = new ArrayList<GetMoneyItemListChild>();
			for (int i = 0; i <settingItemList.size(); i++)
			{
				GetMoneyListItemInfo itemInfo = settingItemList.get(i);
				GetMoneyItemListChild item = new GetMoneyItemListChild(context,itemInfo);
				m_items.add(item);
				item.m_itemClickCallBack = m_itemClickCallBack;
				addView(item, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.FILL_PARENT));
			}
		}
		
	}
}
