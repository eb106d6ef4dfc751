/*
 * Shows HelpListItemInfo entries as HelpItemListChild rows in this TableLayout, the same way
 * GetMoneyItemList does for its items, with the list's click callback given to each row.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.lantefen.event.SimpleCallBack;

import java.util.ArrayList;

public class HelpItemList extends TableLayout{

	public HelpItemList(Context context) {
		super(context);
		this.context = context;
	}
	
	public HelpItemList(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
	}
	
	/**
	 * Must be set before SetItems, because each row gets a copy of the reference when it is built.
	 */
	public SimpleCallBack m_itemClickCallBack = null;

	public Context context;
	
	public ArrayList<HelpItemListChild> m_items= null;
	
	public void SetItems(ArrayList<HelpListItemInfo> settingItemList)
	{
		if (m_items !=null && m_items.size() >0)
		{
			removeAllViews();
		}
		if (settingItemList !=null)
		{
			// m_items is replaced by a fresh list holding only the new rows.
			m_items = new ArrayList<HelpItemListChild>();
			for (int i = 0; i <settingItemList.size(); i++)
			{
				HelpListItemInfo itemInfo = settingItemList.get(i);
				HelpItemListChild item = new HelpItemListChild(context,itemInfo);
				m_items.add(item);
				item.m_itemClickCallBack = m_itemClickCallBack;
				addView(item, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.FILL_PARENT));
			}
		}
		
	}
}
