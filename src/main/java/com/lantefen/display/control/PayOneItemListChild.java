/*
 * A clickable row with a text and an icon, inflated from pay_one_item. On a click it passes its
 * integer id with code 1 to m_itemClickCallBack. GetRowHeightParam sets the row heights by
 * choosing a pixel height from bands of WindowsApi.screenHeight and adding a small offset.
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

public class PayOneItemListChild extends LinearLayout {

	public int item_id = -1;
	public SimpleCallBack m_itemClickCallBack = null;

	View.OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {
			if (m_itemClickCallBack != null)
				m_itemClickCallBack.SimpleCallBack(1, item_id);
		}

	};


	public PayOneItemListChild(Context context, String ItemText, int ItemLogoID,
			int ItemType) {
		super(context);
		// The ItemType argument becomes the value reported by the click callback.
		item_id = ItemType;
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View currentView = layoutInflater.inflate(R.layout.pay_one_item,
				this, true);

		LinearLayout pay_one_item_view = (LinearLayout) currentView
		.findViewById(R.id.pay_one_item_view);
		TableRow tableRow = (TableRow) currentView
				.findViewById(R.id.setting_item_tablerow);
		TextView itemText = (TextView) currentView
				.findViewById(R.id.setting_item_des_text);
		ImageView itemIcon = (ImageView) currentView
				.findViewById(R.id.setting_item_icon);
		tableRow.setLayoutParams(GetRowHeightParam(tableRow ,0));
	
		pay_one_item_view.setLayoutParams(GetRowHeightParam(pay_one_item_view ,2));
		
		
		tableRow.setLayoutParams(GetRowHeightParam(tableRow ,1));
		tableRow.setOnClickListener(onclick);

		itemText.setText(ItemText);

		itemIcon.setImageResource(ItemLogoID);
		

	}

	
	/*
	 * Returns the view's layout params with a row height based on the screen height plus add
	 */
	ViewGroup.LayoutParams GetRowHeightParam(View buttonview, int add) {
		android.view.ViewGroup.LayoutParams parmes;
		parmes = buttonview.getLayoutParams();
		// Params created here fall back to WRAP_CONTENT height, which stays in place if no band
		// below matches.
		if (parmes == null)
			parmes = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Bands are checked from the top down and the first match wins, so a screen height of 1300
		// gets 110 plus add. Below 480 no branch matches and the height is left unchanged.
		if (WindowsApi.screenHeight >= 1920) {
			parmes.height = 180 + add;
		} else if (WindowsApi.screenHeight >= 1500) { 
			parmes.height = 140 + add;
		} else if (WindowsApi.screenHeight >= 1280) {
			parmes.height = 110 + add;
		} else if (WindowsApi.screenHeight >= 1208) {
			parmes.height = 100 + add;
		} else if (WindowsApi.screenHeight >= 1184) {
			parmes.height = 98 + add;

		} else if (WindowsApi.screenHeight >= 1024) {
			parmes.height = 90 + add;
		} else if (WindowsApi.screenHeight >= 854) {
			parmes.height = 80 + add;
		} else if (WindowsApi.screenHeight >= 800) {
			parmes.height = 76 + add;

		} else if (WindowsApi.screenHeight >= 782) {
			parmes.height = 74 + add;

		} else if (WindowsApi.screenHeight >= 480) {
			parmes.height = 50 + add;
		}
		return parmes;
	}

}
