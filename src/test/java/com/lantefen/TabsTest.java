/*
 * Builds ApplicationMain under different intents and saved states, and checks both the current
 * hosted tab activity and the marked bottom-bar index, with TABS giving the tab classes in bar
 * order. Other tests check the shortcut broadcast and the service start of a launch, that a button
 * on a page's own bar finishes the page and switches the main screen's tab, and that the back key
 * on a tab starts the home screen instead of finishing. reset() clears the static tab index and
 * service before each test.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import com.lantefen.main.ContactFrom;
import com.lantefen.main.DialFrom;
import com.lantefen.main.MomeyFrom;
import com.lantefen.main.SettingFrom;
import com.lantefen.utils.PreferencesWrapper;
import com.lantefen.views.pay.get_money_main;
import com.lantefen.views.pay.pay_main;
import com.zenrelin.R;

/** The main screen: bottom-bar tabs, which tab opens first, the shortcut, the engine start and the back key. */
public class TabsTest extends AppTest {
	/**
	 * The order matches the bottom bar and the changtong_tab_N ids: 0 is dial, 2 recharge, 4
	 * settings.
	 */
	static final Class<?>[] TABS = { DialFrom.class, ContactFrom.class, pay_main.class, get_money_main.class, SettingFrom.class };
	Application app = RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		ApplicationMain.m_CurentSelectTabIndex = -1;
		ApplicationMain.service = null;
		new PreferencesWrapper(app);
	}

	static void assertTab(ApplicationMain main, int index) {
		// The hosted activity and the bar's LastBarIndex must agree, so a tab switched without
		// marking the bar fails here.
		assertEquals(TABS[index], main.getLocalActivityManager().getCurrentActivity().getClass());
		assertEquals(index, main.m_mainToolBar.LastBarIndex);
	}

	ApplicationMain start(Intent intent, Bundle saved) {
		ActivityController<ApplicationMain> c = Robolectric.buildActivity(ApplicationMain.class, intent);
		// setup(saved) hands the bundle to onCreate, as on recreation.
		return (saved == null ? c.setup() : c.setup(saved)).get();
	}

	@Test
	public void eachBottomButtonOpensAndMarksItsTab() {
		ApplicationMain main = start(null, null);
		int[] buttons = { R.id.tabbuttombar_call, R.id.tabbuttombar_contact, R.id.tabbuttombar_charge,
				R.id.tabbuttombar_getmoney, R.id.tabbuttombar_more };
		// The order starts away from tab 0, so every click changes the tab.
		for (int i : new int[] { 4, 1, 2, 3, 0 }) {
			main.findViewById(buttons[i]).performClick();
			assertTab(main, i);
		}
	}

	@Test
	public void indexExtraBeatsSavedStateAndBadIndexGivesDial() {
		Bundle saved = new Bundle();
		// With no intent, saved index 3 alone opens tab 3.
		saved.putInt(ApplicationMain.mainTableName, 3);
		assertTab(start(null, saved), 3);
		// The previous start set the static index, so it is cleared and only the extra and the
		// bundle decide.
		ApplicationMain.m_CurentSelectTabIndex = -1;
		assertTab(start(new Intent(app, ApplicationMain.class).putExtra("index", 1), saved), 1);
		// Index 7 is out of range for five tabs and falls back to tab 0.
		assertTab(start(new Intent(app, ApplicationMain.class).putExtra("index", 7), null), 0);
	}

	@Test
	public void recreatedScreenKeepsTabAndMark() {
		ActivityController<ApplicationMain> c = Robolectric.buildActivity(ApplicationMain.class).setup();
		c.get().findViewById(R.id.tabbuttombar_more).performClick();
		// After recreation, tab 4 is still current and still marked.
		assertTab(c.recreate().get(), 4);
	}

	@Test
	public void startSendsShortcutAndStartsEngineWithServerParameters() throws Exception {
		signIn("13800000005", "pw5", 1);
		// The server's frequency parameter must end up as remotefrequency in the default
		// preferences.
		server.params.put("frequency", "8000");
		start(null, null);
		// The first broadcast is the launcher's install-shortcut request; duplicate false asks the
		// launcher not to add a second icon.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(app.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertFalse(shortcut.getBooleanExtra("duplicate", true));
		assertEquals("com.lantefen.service.SipService", shadowOf(app).getNextStartedService().getAction());
		waitFor(() -> "8000".equals(PreferenceManager.getDefaultSharedPreferences(app).getString("remotefrequency", "")));
	}

	@Test
	public void aPagesOwnBarClosesItAndKeepsTheTabs() {
		ApplicationMain main = start(null, null);
		main.findViewById(R.id.tabbuttombar_more).performClick();
		Activity setting = main.getLocalActivityManager().getCurrentActivity();
		setting.findViewById(R.id.tableRow_about).performClick();
		// The about row starts a MomeyFrom page, built here from the queued intent.
		MomeyFrom page = Robolectric.buildActivity(MomeyFrom.class, shadowOf(app).getNextStartedActivity()).setup().get();
		page.findViewById(R.id.tabbuttombar_contact).performClick();
		assertTrue(page.isFinishing());
		assertTab(main, 1);
		// true shows that the settings tab was still in FromManager's stack after the page closed.
		assertTrue(FromManager.getInstance().RemoveFromFormStack(setting)); // the kept tab is still tracked
	}

	@Test
	public void backKeyOnATabGoesHome() {
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.example.launcher";
		home.activityInfo.name = "com.example.launcher.Home";
		// A home activity is registered so the back key's home intent resolves to a known
		// component.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		ApplicationMain main = start(null, null);
		main.findViewById(R.id.tabbuttombar_more).performClick();
		while (shadowOf(app).getNextStartedActivity() != null);
		Activity tab = main.getLocalActivityManager().getCurrentActivity();
		tab.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(new ComponentName("com.example.launcher", "com.example.launcher.Home"), started.getComponent());
		// The home screen is started in a new task, and the tab itself is not finishing.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertFalse(tab.isFinishing());
	}
}
