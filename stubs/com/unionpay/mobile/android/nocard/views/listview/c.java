// Stand-in for the UnionPay SDK internals (com.unionpay.mobile.android.nocard.views.listview.c): a click on a row's action button in list a.
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class c implements View.OnClickListener {

	c(a.RowAdapter adapter) {
	}

	/** The button's parent is the row, whose parent is the list; the button carries the row position. */
	@Override
	public void onClick(View button) {
		a.access$2100((a) button.getParent().getParent(), button);
	}
}
