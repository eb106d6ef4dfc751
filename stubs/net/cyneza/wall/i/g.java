// Stand-in for the cyneza offer wall SDK (its logger, net.cyneza.wall.i.g).
package net.cyneza.wall.i;

import android.util.Log;

public class g {

	public static void c(String tag, String msg) {
		Log.i(tag, msg);
	}
}
