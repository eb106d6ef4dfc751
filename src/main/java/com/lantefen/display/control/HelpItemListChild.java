/*
 * Builds one help row by inflating R.layout.help_item into itself and showing the item's title and
 * description. A tap on its table row sends code 1 with the item info to m_itemClickCallBack, if
 * one is set.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lantefen.event.SimpleCallBack;
import com.zenrelin.R;

public class HelpItemListChild extends LinearLayout {

	public HelpItemListChild(Context context,HelpListItemInfo item) {
		super(context);
		
		m_item = item;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// The layout is attached to this view, so the ids are looked up in its own content.
		View currentView  = layoutInflater.inflate(R.layout.help_item, this,true);
		TableRow tableRow = (TableRow)currentView.findViewById(R.id.help_item_tablerow);
		TextView titleText = (TextView)currentView.findViewById(R.id.help_item_title_text);
		TextView descText = (TextView)currentView.findViewById(R.id.help_item_des_text);
        tableRow.setOnClickListener(onclick);
		titleText.setText(m_item.m_title);
		descText.setText(m_item.m_desc);
	}
	
	/**
	 * Looked up at tap time, so assigning it after construction, as HelpItemList does, still takes
	 * effect.
	 */
	public SimpleCallBack m_itemClickCallBack=null;
	
	public int item_id = -1;
	
	private HelpListItemInfo m_item = null;
	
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
