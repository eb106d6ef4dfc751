/*
 * Walks from the settings tab into the dial and general pages, changes radio buttons, the
 * remove-listen checkbox and the area code, and saves. restart() then resets the GlobalVar fields
 * and runs the application's onCreate again, and the tests check that the saved values come back
 * both into GlobalVar and into the reopened pages. Pages are ChildFrom activities built from the
 * intents the tab started, located by open(). One test rings a callback call and counts answers,
 * and the last saves through BaseCallManager's dialogs instead of the pages.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.callmanager.CallBackManager;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.zenrelin.R;

/** The settings tab: dial and general settings, saved and read back when the app starts again. */
public class SettingsTest extends AppTest {
	/**
	 * Tab rows start their pages through the application, so its shadow queues the intents that
	 * open() reads.
	 */
	WeitongApplication app = (WeitongApplication) RuntimeEnvironment.getApplication();

	@Before
	public void reset() {
		// Both fields are static on ApplicationMain and outlive an activity, so each test clears
		// them.
		ApplicationMain.m_CurentSelectTabIndex = -1;
		ApplicationMain.service = null;
	}

	static ApplicationMain settingsTab() {
		ApplicationMain main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		main.findViewById(R.id.tabbuttombar_more).performClick();
		return main;
	}

	/** Taps a row of the settings tab and opens the page it starts. */
	ChildFrom open(ApplicationMain main, int row) {
		main.getLocalActivityManager().getCurrentActivity().findViewById(row).performClick();
		Intent intent;
		// Skips queued starts of other activities until a ChildFrom intent comes up.
		do intent = shadowOf(app).getNextStartedActivity();
		while (!ChildFrom.class.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(ChildFrom.class, intent).setup().get();
	}

	static boolean checked(Activity page, int id) {
		return ((CompoundButton) page.findViewById(id)).isChecked();
	}

	/** Starts the app again: a new process has the defaults until onCreate reads the saved values. */
	void restart() {
		// Each field reset here must be refilled by onCreate from storage, so a value that comes
		// back proves it was saved.
		GlobalVar.g_CallStyle = 0;
		GlobalVar.g_UserCity = "";
		GlobalVar.g_removeListenCall = false;
		GlobalVar.phonenum = "";
		app.onCreate();
	}

	@Test
	public void settingsAreStillThereAfterTheAppStartsAgain() {
		signIn("13800000007", "pw7", 1);
		ApplicationMain main = settingsTab();
		ChildFrom dial = open(main, R.id.tableRow_dialConfig);
		((CompoundButton) dial.findViewById(R.id.radioButton_backDial)).setChecked(true);
		((CompoundButton) dial.findViewById(R.id.checkButton_removeListenCall)).setChecked(true);
		dial.findViewById(R.id.btn_edittongyong_Save).performClick();
		// The page finishes on save only when its input is accepted.
		assertTrue(dial.isFinishing());
		ChildFrom general = open(main, R.id.tableRow_tongyong);
		((TextView) general.findViewById(R.id.editText_citycode_setdial)).setText("0755");
		general.findViewById(R.id.btn_edittongyong_Save).performClick();
		assertTrue(general.isFinishing());

		restart();
		assertEquals("13800000007", GlobalVar.phonenum);
		// The back-dial radio is stored as call style 2.
		assertEquals(2, GlobalVar.g_CallStyle);
		main = settingsTab();
		dial = open(main, R.id.tableRow_dialConfig);
		assertTrue(checked(dial, R.id.radioButton_backDial) && checked(dial, R.id.checkButton_removeListenCall));
		general = open(main, R.id.tableRow_tongyong);
		assertEquals("0755", ((TextView) general.findViewById(R.id.editText_citycode_setdial)).getText().toString());
	}

	@Test
	public void aTickedRemoveListenBoxLeavesTheCallbackRingAlone() throws Exception {
		signIn("13800000008", "pw8", 1);
		ApplicationMain main = settingsTab();
		// The first pass is unticked and the second ticked. The ticked pass restarts the app, so
		// the value is read back from storage before the ring.
		for (boolean remove : new boolean[] { false, true }) {
			ChildFrom dial = open(main, R.id.tableRow_dialConfig);
			((CompoundButton) dial.findViewById(R.id.checkButton_removeListenCall)).setChecked(remove);
			dial.findViewById(R.id.btn_edittongyong_Save).performClick();
			if (remove) restart();
			CallBackManager.g_callbackSstartTime = System.currentTimeMillis(); // a callback was just requested
			CallbackCallTest.ring();
			// Gives the app time to handle the ring before the answers are counted.
			Thread.sleep(1500);
			assertEquals(1, CallbackCallTest.answers()); // answered while unticked, left alone once ticked
		}
	}

	@Test
	public void eachCallModeIsSavedAsItsCodeAndShownAgain() {
		ApplicationMain main = settingsTab();
		// The array is indexed by the code saved under dialStyle: 0 manual choose, 1 direct dial,
		// 2 back dial, 3 auto choose. The codes are visited out of order so that each save changes
		// the stored value.
		int[] radios = { R.id.radioButton_manualChoose, R.id.radioButton_directDial, R.id.radioButton_backDial,
				R.id.radioButton_autoChoose };
		for (int code : new int[] { 1, 3, 0, 2 }) {
			ChildFrom dial = open(main, R.id.tableRow_dialConfig);
			((CompoundButton) dial.findViewById(radios[code])).setChecked(true);
			dial.findViewById(R.id.btn_edittongyong_Save).performClick();
			assertEquals(code, AppSettingApi.getIntegerSharedData("dialStyle", -1));
			// Reopening the page shows the saved code's radio button checked.
			assertTrue(checked(open(main, R.id.tableRow_dialConfig), radios[code]));
		}
	}

	@Test
	public void areaCodeIsEmptyOrThreeToFourDigitsWithOneLeadingZero() {
		GlobalVar.g_UserCity = "0755";
		AppSettingApi.setStringSharedData("cityCode", "0755");
		ApplicationMain main = settingsTab();
		ChildFrom general = open(main, R.id.tableRow_tongyong);
		TextView code = (TextView) general.findViewById(R.id.editText_citycode_setdial);
		// Each of these keeps the page open: 10 has no leading zero, 01 has two digits, 0010 has
		// two leading zeros, and 0a1 holds a letter.
		for (String bad : new String[] { "10", "01", "0010", "0a1" }) {
			code.setText(bad);
			general.findViewById(R.id.btn_edittongyong_Save).performClick();
			assertFalse(bad, general.isFinishing());
		}
		// None of the rejected codes reached storage.
		assertEquals("0755", AppSettingApi.getStringSharedData("cityCode", null));
		code.setText("010");
		general.findViewById(R.id.btn_edittongyong_Save).performClick();
		assertTrue(general.isFinishing());
		assertEquals("010", AppSettingApi.getStringSharedData("cityCode", null));
		general = open(main, R.id.tableRow_tongyong);
		((TextView) general.findViewById(R.id.editText_citycode_setdial)).setText("");
		general.findViewById(R.id.btn_edittongyong_Save).performClick();
		assertEquals("", AppSettingApi.getStringSharedData("cityCode", null));
	}

	@Test
	public void callDialogsSaveWhatTheStartReads() {
		Activity main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		// The dial dialog's direct-dial choice must be stored as code 1, and the city dialog must
		// store 020. restart() shows both were saved, not only set in GlobalVar.
		BaseCallManager.showDialconfigDialog(main);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((CompoundButton) dialog.findViewById(R.id.radioButton_directDial)).setChecked(true);
		dialog.findViewById(R.id.user_dialog_button_ok).performClick();
		BaseCallManager.showCityConfigDialog(main, null);
		dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.edt_public_view_input)).setText("020");
		dialog.findViewById(R.id.user_dialog_button_ok).performClick();
		restart();
		assertEquals(1, GlobalVar.g_CallStyle);
		assertEquals("020", GlobalVar.g_UserCity);
	}
}
