// Stand-in for the UnionPay SDK internals (com.unionpay.mobile.android.nocard.views.listview.b): a click on a row of list a.
package com.unionpay.mobile.android.nocard.views.listview;

import android.view.View;

final class b implements View.OnClickListener {

	private final a list;

	b(a list) {
		this.list = list;
	}

	@Override
	public void onClick(View view) {
		a.access$1900(list, view);
	}
}
