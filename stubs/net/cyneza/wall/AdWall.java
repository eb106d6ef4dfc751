// Stand-in for the cyneza offer wall SDK (net.cyneza.wall.AdWall): shows the offers held in memory in AdWallActivity, with the user parameter.
package net.cyneza.wall;

import android.content.Intent;
import android.net.Uri;

import net.cyneza.wall.i.r;

public class AdWall {

	public static void setUserParam(String userParam) {
		r.a().userParam = userParam;
	}

	public static void showAppOffers(IAdWallShowAppsNotifier notifier) {
		r wall = r.a();
		wall.e = notifier;
		StringBuilder html = new StringBuilder("<html><body><p>").append(wall.userParam).append("</p><ul>");
		for (String offer : wall.offers)
			html.append("<li>").append(offer).append("</li>");
		html.append("</ul></body></html>");
		Intent intent = new Intent(wall.context, AdWallActivity.class);
		intent.putExtra("launchType", 2);
		intent.setData(Uri.parse("data:text/html;charset=utf-8," + Uri.encode(html.toString())));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		wall.context.startActivity(intent);
	}
}
