/*
 * Lays out PayMainListItemInfo entries as PayMainItemListChild rows that share the screen height
 * left after a reserved height, each with a fixed background and the list's click callback.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

import com.lantefen.event.SimpleCallBack;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

import java.util.ArrayList;

public class PayMainItemList extends TableLayout{

	public PayMainItemList(Context context) {
		super(context);
		this.context = context;
	}
	
	public PayMainItemList(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
	}
	
	public SimpleCallBack m_itemClickCallBack = null;

	public Context context;
	
	/**
	 * Builds TableLayout params of full width and the given fixed pixel height, used for every
	 * row.
	 */
	TableLayout.LayoutParams GetLinearLayoutHeightParam(int height) {
		TableLayout.LayoutParams parmes = new LayoutParams(
				LayoutParams.FILL_PARENT,height);
		return parmes;
	}
	
	public ArrayList<PayMainItemListChild> m_items= null;
	
	public void SetItems(ArrayList<PayMainListItemInfo> settingItemList)
	{
		if (m_items !=null && m_items.size() >0)
		{
			removeAllViews();
		}
		// An empty list is skipped here, which also keeps the division below from dividing by
		// zero.
		if (settingItemList !=null && settingItemList.size() >0)
		{
			m_items = new ArrayList<PayMainItemListChild>();
			// The reserved height comes from the first screenHeight threshold met, tallest first.
			int titleheight = 0;
			if (WindowsApi.screenHeight >= 1920) {
				titleheight = 620;
			} else if (WindowsApi.screenHeight >= 1500) {
				titleheight = 560;
			} else if (WindowsApi.screenHeight >= 1280) {
				titleheight = 410;
			} else if (WindowsApi.screenHeight >= 1208) {
				titleheight = 390;
			} else if (WindowsApi.screenHeight >= 1184) {
				titleheight = 387;
			} else if (WindowsApi.screenHeight >= 1184) {
				titleheight = 380;
			} else if (WindowsApi.screenHeight >= 1024) {
				titleheight = 350;
			} else if (WindowsApi.screenHeight >= 960) {
				titleheight = 330;
			} else if (WindowsApi.screenHeight >= 854) {
				titleheight = 310;
			} else if (WindowsApi.screenHeight >= 800) {
				titleheight = 300;
			} else if (WindowsApi.screenHeight >= 782) {
				titleheight = 300;
			} else if (WindowsApi.screenHeight >= 480) {
				titleheight = 195;
			} else {
				titleheight = 195;
			}
			// 剩余高度平均分给每一项
			int itemcount = settingItemList.size();
			// Integer division drops any remainder; e.g. screenHeight 1280 reserves 410, and 3
			// items get (1280 − 410) / 3 = 290 px each.
			int height = (WindowsApi.screenHeight - titleheight)/itemcount;
			for (int i = 0; i <itemcount; i++)
			{
				PayMainListItemInfo itemInfo = settingItemList.get(i);
				PayMainItemListChild item = new PayMainItemListChild(context,itemInfo,height);
				item.setBackgroundResource(R.drawable.pay_money_background);
				m_items.add(item);
				// The callback is copied at creation, so it must be set before SetItems.
				item.m_itemClickCallBack = m_itemClickCallBack;
				addView(item, GetLinearLayoutHeightParam(height));
			}
		}
		
	}
}
