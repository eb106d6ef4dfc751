// Stand-in for the Getui push SDK (com.igexin.sdk.PushManager); it contacts no server.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	/** The context handed to initialize; null until the app has started push. */
	public Context context;

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
		// Only keeps the context; unlike Getui, no push service starts.
		this.context = context;
	}
}
