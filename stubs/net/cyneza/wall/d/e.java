// Stand-in for the cyneza offer wall SDK (its show record, net.cyneza.wall.d.e): notes when the app list was last shown.
package net.cyneza.wall.d;

import android.app.Activity;

import net.cyneza.wall.i.o;

public class e {

	public static void a(Activity activity) {
		o.b(activity, "lastShow", String.valueOf(System.currentTimeMillis()));
	}
}
