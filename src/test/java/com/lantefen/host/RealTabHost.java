/*
 * Declares Robolectric shadows with no methods for TabHost, TabActivity and TabHost.TabSpec, so
 * the framework's own methods run in place of Robolectric's shadow versions of them. A fourth
 * shadow replaces one static check in a class that is not part of the public SDK.
 */
package com.lantefen.host;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabActivity and TabHost shadows hand out a detached TabHost that starts no
 * tab activity; these empty shadows (robolectric.properties) let the framework's real code run,
 * as on a device.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** The tab activities that LocalActivityManager starts are the app's own, never an SDK sandbox's. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Because this answers false for every context and intent, the framework starts each
			// intent as an ordinary activity.
			return false;
		}
	}
}
