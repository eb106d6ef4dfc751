/*
 * Checks the account pages reached from the settings tab, each opened by openFromSettings, which
 * clicks a row and builds the ChildFrom that the click started. For pages that fetch in the
 * background, the test calls looping(...) for the page class beforehand and later passes the value
 * it returned to assertNoWorkerLeft for the same class. waitFor polls until the fetched data
 * shows. The server supplies the balance, call records, feedback store and help text. The last
 * test points ServerIp at an address on port 1 to show that the help page falls back to what it
 * saved.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import com.lantefen.api.net.ServerIp;
import com.lantefen.main.ChildFrom;
import com.lantefen.main.DialFrom;
import com.lantefen.main.SettingFrom;
import com.lantefen.more.HelpFrom;
import com.lantefen.more.UserCdrFrom;
import com.lantefen.more.UserMoneyFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.zenrelin.R;

/** The account pages of a signed-in user: balance, call detail records, feedback, help. */
public class UserPagesTest extends AppTest {
	static final String PHONE = "13812345678";
	ApplicationMain main;
	/**
	 * Value returned by looping(DialFrom.class) before sign-in. The balance test hands it back to
	 * assertNoWorkerLeft once the dial tab shows the balance.
	 */
	long dialWorkers;

	@Before
	public void signInAndStart() {
		// Taken before signIn and before ApplicationMain is built, so it covers everything the
		// dial tab starts during setup.
		dialWorkers = looping(DialFrom.class);
		signIn(PHONE, "secret", 12.5);
		main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
	}

	/** Taps a row of the settings tab and opens the page it starts. */
	ChildFrom openFromSettings(int row) {
		main.getTabHost().setCurrentTabByTag("changtong_tab_4");
		SettingFrom setting = (SettingFrom) main.getLocalActivityManager().getActivity("changtong_tab_4");
		setting.findViewById(row).performClick();
		// The click only records an intent, so it is taken with getNextStartedActivity and built
		// into a ChildFrom set up through onResume. Taking the intent removes it from the queue,
		// so each call sees only the page the latest click started.
		return Robolectric.buildActivity(ChildFrom.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void balanceOnTheDialTabAndTheMyBalancePage() throws Exception {
		DialFrom dial = (DialFrom) main.getLocalActivityManager().getActivity("changtong_tab_0");
		// signIn set the balance to 12.5, and the dial tab shows it with its prefix and unit.
		waitFor(() -> text(dial, R.id.dail_money).equals("当前余额: 12.5 通币"));
		assertNoWorkerLeft(DialFrom.class, dialWorkers);
		long before = looping(UserMoneyFrom.class);
		ChildFrom page = openFromSettings(R.id.tableRow_queryMoney);
		waitFor(() -> text(page, R.id.txt_user_money_money).equals("12.5通币"));
		assertNoWorkerLeft(UserMoneyFrom.class, before);
		assertEquals(PHONE, text(page, R.id.txt_user_money_username));
		assertEquals("12.5分钟", text(page, R.id.txt_user_money_voiptime));
		assertEquals("8分钟", text(page, R.id.txt_user_money_callbacktime));
	}

	/** Picks a date the way the user does: a tap on the field and the date picker. */
	static void pick(EditText field, int year, int month, int day) {
		field.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void callDetailRecordsForTodayAndForARangeWithNone() throws Exception {
		// A single call made now, 65 seconds long and costing 1.5, so the search the page runs on
		// opening finds exactly this one row.
		server.addCall(PHONE, "13900000000", new Date(), 65, 1.5);
		long before = looping(UserCdrFrom.class);
		ChildFrom page = openFromSettings(R.id.tableRow_search_cdr);
		TableLayout rows = page.findViewById(R.id.tablelayout);
		waitFor(() -> rows.getVisibility() == View.VISIBLE);
		assertNoWorkerLeft(UserCdrFrom.class, before);
		// One table row, whose first cell is the called number, and a total of 1.5.
		assertEquals(1, rows.getChildCount());
		assertEquals("1.5币", text(page, R.id.txt_cdr_info_money));
		assertEquals("13900000000", cell(rows, 0));

		// No calls fall in January 2020, so the search empties the table and the total drops to
		// 0币. The end field shows the date without zero padding.
		pick(page.findViewById(R.id.edt_cdr_info_startdate), 2020, 1, 1);
		pick(page.findViewById(R.id.edt_cdr_info_enddate), 2020, 1, 31);
		assertEquals("2020-1-31", text(page, R.id.edt_cdr_info_enddate));
		page.findViewById(R.id.btn_cdr_info_search).performClick();
		waitFor(() -> rows.getVisibility() == View.VISIBLE && rows.getChildCount() == 0);
		assertEquals("0币", text(page, R.id.txt_cdr_info_money));
	}

	/**
	 * Text of the first cell of the row-th table row, which holds the called number.
	 */
	static String cell(TableLayout rows, int row) {
		return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).getText().toString();
	}

	@Test
	public void feedbackIsSentAndAnEmptyDescriptionIsRefused() throws Exception {
		ChildFrom page = openFromSettings(R.id.tableRow_feedback);
		View submit = page.findViewById(R.id.setting_child_ok);
		// With no description typed, a refusal dialog shows and the server receives nothing.
		submit.performClick();
		assertTrue(dialogText().contains("你还没有输入反馈内容哦！"));
		assertTrue(server.feedback.isEmpty());

		((EditText) page.findViewById(R.id.editText_contact)).setText("10001");
		((EditText) page.findViewById(R.id.editText_description)).setText("回拨很好用");
		submit.performClick();
		waitFor(() -> dialogText().contains("谢谢您的提供宝贵的信息"));
		// The server stores the description under "text" and the contact under "qq".
		assertEquals("回拨很好用", server.feedback.get(0).get("text"));
		assertEquals("10001", server.feedback.get(0).get("qq"));
		// The page finishes itself on a delay after the thanks. Three seconds of main looper time
		// is enough for that delay to pass.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertTrue(page.isFinishing());
	}

	@Test
	public void helpIsRefreshedFromTheServerAndShownFromTheCacheOffline() throws Exception {
		long before = looping(HelpFrom.class);
		ChildFrom page = openFromSettings(R.id.tableRow_help);
		TableLayout list = page.findViewById(R.id.help_list);
		// The server's help has three entries, and after they show, the item list is also kept in
		// shared data under moneyHelpItems.
		waitFor(() -> list.getChildCount() == 3);
		assertNoWorkerLeft(HelpFrom.class, before);
		assertTrue(text(page, R.id.help_memo).startsWith("网络电话每分钟1通币"));
		assertTrue(AppSettingApi.getStringSharedData("moneyHelpItems", "").contains("如何充值"));

		// With the user API pointed at port 1 on the local host, a fresh help page has only the
		// saved data to use. It must show the same three items and memo at once, without waiting.
		ServerIp.g_domainUrlUser = "127.0.0.1:1/api/";
		ChildFrom offline = openFromSettings(R.id.tableRow_help);
		assertEquals(3, ((TableLayout) offline.findViewById(R.id.help_list)).getChildCount());
		assertTrue(text(offline, R.id.help_memo).startsWith("网络电话每分钟1通币"));
	}
}
