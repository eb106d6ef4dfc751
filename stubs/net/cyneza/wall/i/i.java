// Stand-in for the cyneza offer wall SDK (its intent reader, net.cyneza.wall.i.i): the launch type (1 web page, 2 app list, 3 CPA).
package net.cyneza.wall.i;

import android.content.Intent;

public class i {

	public static int a(Intent intent) {
		return intent.getIntExtra("launchType", 0);
	}
}
