/*
 * Drives the settings tab of a signed-in app against the test server. Each test starts from the
 * tab that openSettings opens, clicks a row, and waits for the dialog or activity the click
 * produces. The update tests follow the check through the download progress dialog to the install
 * intent, and compare the file it names with what the server serves as the package. The page test
 * passes intents to pageOf, which opens MomeyFrom and confirms that the URL its WebView loads is
 * an HTML page from the same server.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.lantefen.api.net.HttpRequest;
import com.lantefen.main.MomeyFrom;
import com.lantefen.main.SettingFrom;
import com.lantefen.system.manager.FileApi;
import com.zenrelin.R;

/** The settings tab's update check, download and install prompt, and the web pages (about, pay help, ...). */
public class UpdateTest extends AppTest {
	ApplicationMain main;
	SettingFrom setting;

	/**
	 * Runs before each test, so every test starts from a freshly built ApplicationMain showing the
	 * settings tab.
	 */
	@Before
	public void openSettings() {
		signIn("13812345678", "secret", 5);
		main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		// The tab is made current first, so the host has started its activity by the time
		// getActivity looks it up under the same tag.
		main.getTabHost().setCurrentTabByTag("changtong_tab_4");
		setting = (SettingFrom) main.getLocalActivityManager().getActivity("changtong_tab_4");
	}

	@Test
	public void theLatestVersionIsSaid() throws Exception {
		setting.findViewById(R.id.tableRow_update).performClick();
		// No newer version is set on the server here, so the check ends in the up-to-date message.
		// The answer is not there yet when performClick returns, so waitFor polls for it.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("当前已是最新版本"));
	}

	@Test
	public void aNewerVersionIsDownloadedWithProgressAndOfferedForInstall() throws Exception {
		// Storage must report mounted before FileApi.InitWeitongPath runs, so the paths it sets up
		// see an SD card.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone with an SD card
		FileApi.InitWeitongPath();
		// The notes are one string with "||" between items, and the dialog shows them one per
		// line, as the wait below checks.
		server.setLatestVersion("2.0", "回拨更稳定||资费更低");
		setting.findViewById(R.id.tableRow_update).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && dialogText().contains("回拨更稳定\n资费更低"));
		// Accepting starts the download. The install prompt appears only after it finishes, and by
		// then the progress text must read 100%.
		ShadowDialog.getLatestDialog().findViewById(R.id.user_dialog_button_ok).performClick();
		waitFor(() -> dialogText().contains("确定要安装最新版本的微通省钱电话?"));
		assertEquals("已下载 100%...", ((TextView) setting.GetShowProgreeDialogs().findViewById(R.id.control_progress_dialog_Text)).getText());

		ShadowDialog.getLatestDialog().findViewById(R.id.user_dialog_button_ok).performClick();
		// Confirming the install starts a VIEW intent typed as an APK, and its data path is the
		// downloaded file.
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file's length must equal the number of bytes the server serves at downpkg.jsp, so a
		// truncated download fails here.
		try (InputStream in = new URL(server.baseUrl() + "downpkg.jsp").openStream()) {
			assertEquals(in.readAllBytes().length, apk.length());
		}
	}

	/** Opens MomeyFrom as the intent says and returns the URL its WebView loads, after checking the server serves it as a page. */
	String pageOf(Intent intent) {
		MomeyFrom page = Robolectric.buildActivity(MomeyFrom.class, intent).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith(server.baseUrl()));
		HttpRequest.httpSimpRespone got = new HttpRequest().PostHttpRequest(url);
		assertTrue(url, got.Request && got.strMsg.startsWith("<html>"));
		return url;
	}

	@Test
	public void aboutAndTheOtherWebPagesComeFromTheServer() {
		setting.findViewById(R.id.tableRow_about).performClick();
		assertTrue(pageOf(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).contains("/about.jsp?username=13812345678"));
		// The type extra picks the page: 9, 2 and 1 give PayHelp, UserSearchMoney and UserPayBig.
		// The about row's intent carries the signed-in number as username.
		assertTrue(pageOf(new Intent().putExtra("type", 9)).contains("/PayHelp.jsp?"));
		assertTrue(pageOf(new Intent().putExtra("type", 2)).contains("/UserSearchMoney.jsp?"));
		assertTrue(pageOf(new Intent().putExtra("type", 1)).contains("/UserPayBig.jsp?"));
	}
}
