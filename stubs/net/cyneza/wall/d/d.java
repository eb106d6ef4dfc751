// Stand-in for the cyneza offer wall SDK (its WebView setup, net.cyneza.wall.d.d): downloads of offered apps go to the CPA handler.
package net.cyneza.wall.d;

import android.webkit.DownloadListener;
import android.webkit.WebView;

import net.cyneza.wall.i.j;

public class d {

	public static void a(final WebView webView) {
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
					long contentLength) {
				new j(webView.getContext()).a(url);
			}
		});
	}
}
