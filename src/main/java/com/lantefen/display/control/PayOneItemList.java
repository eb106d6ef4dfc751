/*
 * A TableLayout that rebuilds its rows from a list of PayOneListItemInfo. Each SetItems call
 * clears all child views, creates one PayOneItemListChild per entry from its title, icon and id,
 * keeps the children in m_items, and adds them at full width. The click callback is copied into
 * each child as it is built, so m_itemClickCallBack must be set before SetItems; a later change
 * does not reach existing rows.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.lantefen.event.SimpleCallBack;

import java.util.ArrayList;

public class PayOneItemList extends TableLayout {
	/**
	 * 菜单项目（所有）
	 */
	public ArrayList<PayOneItemListChild> m_items = null;
	public SimpleCallBack m_itemClickCallBack = null;
	public Context context;
	public PayOneItemList(Context context) {
		super(context);
		this.context=context;
	}

	public PayOneItemList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
	}
	
	 /**
     * 设置每行
     * @param SettingItemList
     */
	public void SetItems(ArrayList<PayOneListItemInfo> SettingItemList) {
		// Views are removed even when the argument is null, but m_items is then left holding the
		// previous children.
		removeAllViews(); 
		if (SettingItemList != null) {
			// A fresh list is made on every call; an empty input gives an empty m_items and no
			// rows.
			m_items = new ArrayList<PayOneItemListChild>();
			PayOneListItemInfo ItemInfo = null;
			PayOneItemListChild item = null;
 			for (int i = 0; i < SettingItemList.size(); i++) {
				ItemInfo = SettingItemList.get(i);
				item = new PayOneItemListChild(this.context,
						ItemInfo.m_ItemTitle, ItemInfo.m_ItemIcon, ItemInfo.m_Itemid);
				m_items.add(item);
				item.m_itemClickCallBack = m_itemClickCallBack;
				addView(item, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
		}  
	} 
}
