/*
 * Shows an ad page in a full-screen WebView, or hands a CPA link to j, depending on the launch
 * type read from the starting intent. onCreate first sets up r from stored values if needed. It
 * then builds a WebView with JavaScript, a JavaScript interface named androidCallBack and a
 * centered progress bar, and loads the intent's data URL. For the app-list type, a one-shot
 * notifier from r is told when the page opens and when the activity is destroyed. The back key
 * walks the page history, and the current URL survives a saved and restored instance state.
 */
package net.cyneza.wall;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import net.cyneza.wall.d.d;
import net.cyneza.wall.d.e;
import net.cyneza.wall.i.g;
import net.cyneza.wall.i.i;
import net.cyneza.wall.i.j;
import net.cyneza.wall.i.o;
import net.cyneza.wall.i.r;

public class AdWallActivity extends Activity {

	static final String TAG = "----->";

	// 视图
	ProgressBar progressBar = null;

	// 应用列表显示回调接口
	private IAdWallShowAppsNotifier appsNotifier = null;

	// webview
	private WebView webView;
	
	// URL
	private String dataString;
	
	// 广告类型
	private int launchType;
	
	// JavaScriptCallBack
	private JavaScriptCallBack androidCallBack;

	private WebViewClient webViewClient = new a_2(this);
	
	private WebChromeClient webChromeClient = new c_2(this);

	/**
	 * 展示应用列表广告
	 */
	private void showAppsWebView(Intent intent) {

		// The notifier is taken from r and the slot cleared, so only one activity uses it.
		appsNotifier = r.a().e;
		r.a().e = null;
		if (appsNotifier != null)
			appsNotifier.onShowApps();

		e.a(this);

		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		webView.getSettings().setJavaScriptEnabled(true);  

		webView.getSettings().setBuiltInZoomControls(false);

		webView.getSettings().setSupportMultipleWindows(true);

		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(webViewClient);	

		mainLayout.addView(webView);

		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		// Same id and 0 to 100 range as in showWebView.
		progressBar.setId(5000);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(progressBar, lp);

		setContentView(mainLayout);

		dataString = intent.getDataString();
		
		// Registered before loadUrl so that scripts on the first page can reach it.
		androidCallBack = new JavaScriptCallBack(webView);
		
		webView.addJavascriptInterface(androidCallBack, "androidCallBack");
		
		d.a(webView);
		
		webView.loadUrl(dataString);
	}

	/**
	 * 在WebView中展示广告页面
	 */
	private void showWebView(Intent intent) {
		RelativeLayout mainLayout = new RelativeLayout(this);
		mainLayout.setBackgroundColor(Color.WHITE);

		webView = new WebView(this);

		webView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);

		webView.getSettings().setBuiltInZoomControls(false);

		webView.getSettings().setSupportMultipleWindows(true);

		webView.setWebChromeClient(webChromeClient);

		webView.setWebViewClient(webViewClient);

		mainLayout.addView(webView);

		progressBar = new ProgressBar(this, null,
				android.R.attr.progressBarStyleLarge);
		progressBar.setId(5000);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setSecondaryProgress(0);

		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		mainLayout.addView(progressBar, lp);

		setContentView(mainLayout);
				
		dataString = intent.getDataString();
		
		androidCallBack = new JavaScriptCallBack(webView);

		webView.addJavascriptInterface(androidCallBack, "androidCallBack");

		d.a(webView);
		
		webView.loadUrl(dataString);
	}
	
	/**
	 * 处理CPA
	 */
	private void handleCpaIntent(Intent intent) {
		intent.getStringExtra("cpaPackageName");

		// With a null data string j is skipped, and the activity still finishes at once.
		dataString = intent.getDataString();

		if (dataString != null) {
			j cpaManager = new j(this);
			cpaManager.a(dataString);
		}

		finish();
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		

		// Runs only when b() gives null. A stored adActivity entry is passed on before r is set up
		// from values read through o.
		if (r.a().b() == null) {			
			String userActivity = o.a(this, "adActivity", "");
			if (userActivity != null && userActivity.length() > 0) {	
				g.c(TAG, "[AdPushActivity] onReceive() user_activity="
						+ userActivity);
				AdWallManager.setUserActivity(this, userActivity);
			}
			
			// 初始化
			r.a().a(this, o.d(this), o.e(this), o.f(this));
		}

		// Must come before any setContentView, which the show methods call next.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 根据启动类型选择展示方式
		launchType = i.a(getIntent());

		// 1 shows a plain page, 2 the app-list page with its notifier and 3 handles CPA. Any other
		// type closes the activity at once.
		switch (launchType) {
		case 1:
			showWebView(getIntent());
			break;
		case 2:
			showAppsWebView(getIntent());
			break;
		case 3:
			handleCpaIntent(getIntent());
			break;
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Only the app-list launch told the notifier about showing, so only it is told about
		// dismissal.
		if (launchType == 2 && appsNotifier != null)
			appsNotifier.onDismissApps();
		if (webView != null)
			webView.destroy();

		super.onDestroy();
	}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the page history first and leaves the activity only when there is
		// none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack(); 
			return true;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// The saved URL is loaded over the one loaded in onCreate.
		String url = savedInstanceState.getString("url");
		if (url != null)
			webView.loadUrl(url);
	}

	@Override
	protected void onSaveInstanceState(Bundle b) {
		super.onSaveInstanceState(b);
		// Saves the page now shown, which may differ from the intent's URL after navigation.
		if (webView.getUrl() != null)
			b.putString("url", webView.getUrl());
	}
}
