// Stand-in for the cyneza offer wall SDK (its internal state, net.cyneza.wall.i.r): the settings, user parameter, offers and pending notifier.
package net.cyneza.wall.i;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import net.cyneza.wall.IAdWallShowAppsNotifier;

public class r {

	private static final r instance = new r();

	/** Notifier for the next app list shown; AdWallActivity takes it. */
	public IAdWallShowAppsNotifier e;
	public Context context;
	public String appId;
	public String appSecret;
	public boolean testMode;
	public String userParam;
	/** The offers to list, held in memory. */
	public final List<String> offers = new ArrayList<String>();

	public static r a() {
		return instance;
	}

	public void a(Context context, String appId, String appSecret, boolean testMode) {
		this.context = context.getApplicationContext();
		this.appId = appId;
		this.appSecret = appSecret;
		this.testMode = testMode;
	}

	/** The app id; null until the wall is initialised. */
	public String b() {
		return appId;
	}
}
