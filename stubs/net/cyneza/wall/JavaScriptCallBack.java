// Stand-in for the cyneza offer wall SDK (net.cyneza.wall.JavaScriptCallBack): the object the wall's page reaches as androidCallBack.
package net.cyneza.wall;

import android.webkit.WebView;

public class JavaScriptCallBack {

	final WebView webView;

	public JavaScriptCallBack(WebView webView) {
		this.webView = webView;
	}
}
