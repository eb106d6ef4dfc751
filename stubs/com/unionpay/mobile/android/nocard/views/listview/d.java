// Stand-in for the UnionPay SDK internals (com.unionpay.mobile.android.nocard.views.listview.d): a row of list a: icon, text, action button.
package com.unionpay.mobile.android.nocard.views.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class d extends LinearLayout {

	private final TextView text;
	private final ImageView button;

	d(Context context, Drawable background, Drawable icon, Drawable buttonImage) {
		super(context);
		setBackgroundDrawable(background);
		ImageView iconView = new ImageView(context);
		iconView.setImageDrawable(icon);
		addView(iconView);
		text = new TextView(context);
		addView(text, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		button = new ImageView(context);
		button.setImageDrawable(buttonImage);
		addView(button);
	}

	void a(String s) {
		text.setText(s);
	}

	void a(c listener) {
		button.setOnClickListener(listener);
	}

	/** The row position, which the button's click hands on. */
	void a(int position) {
		button.setTag(Integer.valueOf(position));
	}
}
