// Stand-in for the WiYun offer SDK's internal broadcast handler (com.wiyun.offer.r): notes installed packages.
package com.wiyun.offer;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

class r {

	/** Packages installed while the wall ran (an offer done). */
	static final List<String> installed = new ArrayList<String>();

	static void access$1300(Intent intent) {
		if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction()) && intent.getData() != null) {
			synchronized (installed) {
				installed.add(intent.getData().getSchemeSpecificPart());
			}
		}
	}
}
