/*
 * Builds one tappable row for a GetMoneyListItemInfo by inflating R.layout.get_money_item into
 * itself, showing the item's title and icon resource. The row and its outer view get heights
 * chosen from WindowsApi.screenHeight. A tap on the table row sends code 1 with the item info to
 * m_itemClickCallBack.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantefen.event.SimpleCallBack;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

public class GetMoneyItemListChild extends LinearLayout {

	public GetMoneyItemListChild(Context context,GetMoneyListItemInfo item) {
		super(context);
		
		m_item = item;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// With attachToRoot true the layout becomes this view's content and the returned view is
		// this object, so the lookups below search it.
		View currentView  = layoutInflater.inflate(R.layout.get_money_item, this,true);
		LinearLayout get_money_item_view = (LinearLayout) currentView.findViewById(R.id.get_money_item_view);
		TableRow tableRow = (TableRow)currentView.findViewById(R.id.get_money_item_tablerow);
		TextView titleText = (TextView)currentView.findViewById(R.id.get_money_item_title_text);
		ImageView itemIcon = (ImageView)currentView.findViewById(R.id.get_money_item_icon);
		tableRow.setLayoutParams(GetRowHeightParam(tableRow,0));
		// The outer view gets the same base height plus 2 px.
		get_money_item_view.setLayoutParams(GetRowHeightParam(get_money_item_view,2));
		tableRow.setOnClickListener(onclick);
		titleText.setText(m_item.m_title);
		itemIcon.setImageResource(m_item.m_image);
	}
	
	/**
	 * Read at tap time, so it can be assigned after construction, as GetMoneyItemList does right
	 * after creating each row.
	 */
	public SimpleCallBack m_itemClickCallBack=null;
	
	public int item_id = -1;
	
	private GetMoneyListItemInfo m_item = null;
	
	
	/**
	 * Adds add to a base height taken from the first screenHeight threshold met, tallest first;
	 * e.g. screenHeight 1500 gives 140, so the row is 140 and the outer view 142. Existing params
	 * are changed in place; new LinearLayout params are made only when the view has none.
	 */
	ViewGroup.LayoutParams GetRowHeightParam(View buttonview,int add) {
		ViewGroup.LayoutParams parmes = buttonview.getLayoutParams();
		if (parmes ==null)
		{
			parmes = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
					       LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if (WindowsApi.screenHeight >= 1920) {
			parmes.height = add + 180;
		} else if (WindowsApi.screenHeight >= 1500) {
			parmes.height = add + 140;
		} else if (WindowsApi.screenHeight >= 1280) {
			parmes.height =add + 110;
		} else if (WindowsApi.screenHeight >= 1208) {
			parmes.height = add + 100;
		} else if (WindowsApi.screenHeight >= 1184) {
			parmes.height = add + 90;
		} else if (WindowsApi.screenHeight >= 1024) {
			parmes.height = add + 85;
		} else if (WindowsApi.screenHeight >= 960) {
			parmes.height = add + 80;
		} else if (WindowsApi.screenHeight >= 854) {
			parmes.height = add + 70;
		} else if (WindowsApi.screenHeight >= 800) {
			parmes.height = add + 68;
		} else if (WindowsApi.screenHeight >= 782) {
			parmes.height = add + 65;
		} else {
			parmes.height = add + 60;
		}

		return parmes;
	}
	
	View.OnClickListener onclick = new View.OnClickListener()
    {
         public void onClick(View v)
         {
        	 if (m_itemClickCallBack !=null)
        	 {
        		 m_itemClickCallBack.SimpleCallBack(1, m_item);  
        	 };
         }
    };
		

}
