/*
 * Builds one clickable payment row from a PayMainListItemInfo. It inflates pay_main_item into
 * itself and sets the row to the height passed in. It then sizes two title texts and three
 * description texts, either from that height or from fixed pixel values picked by
 * WindowsApi.screenHeight. A click on the table row passes the whole item object to
 * m_itemClickCallBack with code 1. The callback field is read at click time, so it may be assigned
 * after construction.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.TypedValue;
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

public class PayMainItemListChild extends LinearLayout {
	public int item_id = -1;
	/**
	 * The item shown by this row; the same object is handed to the click callback.
	 */
	private PayMainListItemInfo m_item = null;
	public SimpleCallBack m_itemClickCallBack = null;

	View.OnClickListener onclick = new OnClickListener() {
		public void onClick(View v) {

			// Clicks that happen before a callback is assigned do nothing.
			if (m_itemClickCallBack != null)
				m_itemClickCallBack.SimpleCallBack(1, m_item);

		}

	};

	public PayMainItemListChild(Context context, PayMainListItemInfo item,
			int height) {
		super(context);
		m_item = item;

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// With attachToRoot true, the layout becomes a child of this LinearLayout, so the
		// findViewById calls below search the inflated content.
		View currentView = layoutInflater.inflate(R.layout.pay_main_item, this,
				true);

		TableRow tableRow = (TableRow) currentView
				.findViewById(R.id.pay_main_item_tablerow);

		tableRow.setLayoutParams(GetViewHeightParam(tableRow, height));

		int develpment = height;

		int title1Height;
		int fontSize_title1;
		// By default, each of the two title lines gets half of the height minus 20 px, and its
		// font is 7/12 of that line height. With integer division, a height of 140 gives
		// title1Height 60 and font 35, and desHeight 40 and font 23.
		title1Height = (develpment - 20) / 2;
		fontSize_title1 = title1Height * 7 / 12;

		int desHeight;
		int fontSize_des;
		desHeight = (develpment - 20) / 3;
		fontSize_des = desHeight * 7 / 12;

		// fixed sizes for known screen heights
		if (WindowsApi.screenHeight == 1920) {
			fontSize_title1 = 75;
			fontSize_des = 48;
			desHeight = 78;

		} else if (WindowsApi.screenHeight == 1280) {
			fontSize_title1 = 42;
			fontSize_des = 30;
			desHeight = 46;

		} else if (WindowsApi.screenHeight == 1184) {
			fontSize_title1 = 42;
			fontSize_des = 30;
			desHeight = 44;

		} else if (WindowsApi.screenHeight < 1024) {
			// From 782 up to 1023 only the font sizes change and the line heights keep their
			// computed values. Below 782 the heights are fixed as well, and both lower branches
			// set the same numbers. Screen heights of 1024 or more other than 1920, 1280 and 1184
			// keep every computed value.
			if (WindowsApi.screenHeight >= 854) {
				fontSize_title1 = 32;
				fontSize_des = 20;

			} else if (WindowsApi.screenHeight >= 800) {
				fontSize_title1 = 32;
				fontSize_des = 20;

			} else if (WindowsApi.screenHeight >= 782) {
				fontSize_title1 = 32;
				fontSize_des = 20;

			} else if (WindowsApi.screenHeight >= 480) {
				title1Height = 25;
				fontSize_title1 = 18;

				desHeight = 16;
				fontSize_des = 13;
			} else {
				title1Height = 25;
				fontSize_title1 = 18;

				desHeight = 16;
				fontSize_des = 13;
			}
		}

		TextView PayMainItemTitleText1 = (TextView) currentView
				.findViewById(R.id.pay_main_item_title_text1);
		TextView PayMainItemTitleText2 = (TextView) currentView
				.findViewById(R.id.pay_main_item_title_text2);
		TextView PayMainItemDesText1 = (TextView) currentView
				.findViewById(R.id.pay_main_item_desc_text1);
		TextView PayMainItemDesText2 = (TextView) currentView
				.findViewById(R.id.pay_main_item_desc_text2);
		TextView PayMainItemDesText3 = (TextView) currentView
				.findViewById(R.id.pay_main_item_desc_text3);
		ImageView settingItemImageView = (ImageView) currentView
				.findViewById(R.id.setting_item_icon);

		// The listener sits on the table row, so only taps inside that row reach the callback.
		tableRow.setOnClickListener(onclick);

		PayMainItemTitleText1.setText(m_item.m_title1);
		// The first title gets 5 px more than the computed line height and the second gets 2 px
		// less; with title1Height 25 that gives 30 and 23.
		PayMainItemTitleText1.setLayoutParams(GetViewHeightParam(
				PayMainItemTitleText1, title1Height + 5));
		// COMPLEX_UNIT_PX makes these sizes raw pixels, not scaled by display density.
		PayMainItemTitleText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSize_title1);

		PayMainItemTitleText2.setText(m_item.m_title2);
		PayMainItemTitleText2.setLayoutParams(GetViewHeightParam(
				PayMainItemTitleText2, title1Height - 2));
		PayMainItemTitleText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSize_title1);

		PayMainItemDesText1.setText(m_item.m_desc1);
		PayMainItemDesText1.setLayoutParams(GetViewHeightParam(
				PayMainItemDesText1, desHeight));
		PayMainItemDesText1.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSize_des);

		PayMainItemDesText2.setText(m_item.m_desc2);
		PayMainItemDesText2.setLayoutParams(GetViewHeightParam(
				PayMainItemDesText2, desHeight));
		PayMainItemDesText2.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSize_des);

		PayMainItemDesText3.setText(m_item.m_desc3);
		PayMainItemDesText3.setLayoutParams(GetViewHeightParam(
				PayMainItemDesText3, desHeight));
		PayMainItemDesText3.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				fontSize_des);

		// The image is set only for a positive resource id; 0, the field's default, leaves
		// whatever image the layout defines.
		if (m_item.m_image > 0) {
			settingItemImageView.setImageResource(m_item.m_image);
		}
	}

	/*
	 * Returns the view's layout params with the given height
	 */
	ViewGroup.LayoutParams GetViewHeightParam(View buttonview, int height) {
		android.view.ViewGroup.LayoutParams parmes;
		parmes = buttonview.getLayoutParams();
		// A view without params yet gets new LinearLayout params with full width. The height is
		// overwritten on the next line in either case, and existing params are changed in place.
		if (parmes == null)
			parmes = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					height);
		parmes.height = height;
		return parmes;
	}

}
