// Stand-in for the cyneza offer wall SDK (its WebViewClient for AdWallActivity): hides the progress bar once the page has loaded.
package net.cyneza.wall;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class a_2 extends WebViewClient {

	private final AdWallActivity activity;

	a_2(AdWallActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
	}
}
