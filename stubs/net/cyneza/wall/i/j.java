// Stand-in for the cyneza offer wall SDK (its CPA handler, net.cyneza.wall.i.j): opens an offered app's link for the user to install it.
package net.cyneza.wall.i;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class j {

	private final Context context;

	public j(Context context) {
		this.context = context;
	}

	public void a(String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
