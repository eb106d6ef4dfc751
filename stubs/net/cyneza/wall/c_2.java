// Stand-in for the cyneza offer wall SDK (its WebChromeClient for AdWallActivity): shows the page's loading progress.
package net.cyneza.wall;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class c_2 extends WebChromeClient {

	private final AdWallActivity activity;

	c_2(AdWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
	}
}
