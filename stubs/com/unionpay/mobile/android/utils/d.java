// Stand-in for the UnionPay SDK internals (com.unionpay.mobile.android.utils.d): row backgrounds.
package com.unionpay.mobile.android.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

public class d {

	private static final float RADIUS = 8f;

	/** A single row's background, rounded on all corners: true the touched colour, false the focused one. */
	public static Drawable a(boolean touched) {
		return b(touched ? -787971 : -12607521, 15);
	}

	/** A background of the colour, rounded on the corners set in the mask: 1 top left, 2 top right, 4 bottom right, 8 bottom left. */
	public static Drawable b(int color, int corners) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		float[] radii = new float[8];
		for (int k = 0; k < 4; k++)
			if ((corners & (1 << k)) != 0)
				radii[2 * k] = radii[2 * k + 1] = RADIUS;
		drawable.setCornerRadii(radii);
		return drawable;
	}

	/** The touched background while pressed, the focused one while focused. */
	public static Drawable a(Drawable touched, Drawable focused) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[] { android.R.attr.state_pressed }, touched);
		drawable.addState(new int[] { android.R.attr.state_focused }, focused);
		return drawable;
	}
}
