/*
 * Passes each received intent to r on a new daemon thread, so onReceive returns at once. Any
 * exception there is dropped.
 */
package com.wiyun.offer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class OfferBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context ctx, final Intent intent) {
		Thread t = new Thread() {
			@Override
			public void run() {
				try {
					r.access$1300(intent);
				} catch (Exception e) {
				}
			}
		};
		t.setDaemon(true);
		t.start();
	}
}
