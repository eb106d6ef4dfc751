/*
 * Checks the earn tab and MomeyFrom's web links for the signed-in account 13800138002, which
 * starts at balance 0. The earn list fills in on its own thread, so the test waits for five rows
 * and then checks that no worker of get_money_main is still in Looper.loop. Each row tap is
 * checked through the static fields it sets on the share and offer classes, or through the intent
 * it starts. MomeyFrom's links are fed straight to the WebView's client as changtong:/ URLs, with
 * the fields after the command separated by '|'.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.dlnetwork.Dianle;
import com.lantefen.display.control.GetMoneyItemList;
import com.lantefen.display.control.PayOneItemList;
import com.lantefen.main.ContactFrom;
import com.lantefen.main.DialFrom;
import com.lantefen.main.MomeyFrom;
import com.lantefen.views.pay.get_money_main;
import com.lantefen.views.pay.pay_main;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;
import com.zenrelin.R;

import net.cyneza.wall.AdWallActivity;
import net.cyneza.wall.i.r;
import net.youmi.android.offers.OffersManager;

/** The earn tab (shares, offer walls) and MomeyFrom's changtong:/ command links. */
public class EarnTest extends AppTest {
	private ApplicationMain main;

	@Before
	public void reset() {
		ApplicationMain.m_CurentSelectTabIndex = -1;
		signIn("13800138002", "pw3", 0);
		// The main activity is built before each test, so its tab host exists when tabs are
		// switched.
		main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
	}

	@Test
	public void earnListSharesAndOpensOfferWalls() throws Exception {
		long before = looping(get_money_main.class);
		main.findViewById(R.id.tabbuttombar_getmoney).performClick();
		get_money_main earn = (get_money_main) main.getLocalActivityManager().getActivity("changtong_tab_3");
		GetMoneyItemList list = earn.findViewById(R.id.get_money_list_pay);
		// The list is complete once m_items holds five rows; before that, m_items may still be
		// null.
		waitFor(() -> list.m_items != null && list.m_items.size() == 5);
		assertNoWorkerLeft(get_money_main.class, before);
		assertEquals("邀请好友注册，每位送您30通币", ((TextView) earn.findViewById(R.id.get_money_memo)).getText().toString());

		// Row 1 sends a web-page message with scene 1, and row 2 shares as targetUrl; both carry
		// the same link, made from the server's base URL and the user's number.
		list.m_items.get(1).findViewById(R.id.get_money_item_tablerow).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(1, req.scene);
		assertEquals(server.baseUrl() + "downpkg.jsp?user=13800138002", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		list.m_items.get(2).findViewById(R.id.get_money_item_tablerow).performClick();
		assertEquals(server.baseUrl() + "downpkg.jsp?user=13800138002", Tencent.lastShare.getString("targetUrl"));

		// Rows 3 and 4 open offer walls with the phone number as the user id, the first through
		// OffersManager and the second by starting AdWallActivity.
		list.m_items.get(3).findViewById(R.id.get_money_item_tablerow).performClick();
		assertEquals("13800138002", OffersManager.lastShownUserId);
		list.m_items.get(4).findViewById(R.id.get_money_item_tablerow).performClick();
		Intent wall = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AdWallActivity.class.getName(), wall.getComponent().getClassName());
		assertEquals("13800138002", r.a().userParam);
		// Building the started AdWallActivity from that intent checks that it can be set up.
		Robolectric.buildActivity(AdWallActivity.class, wall).setup();
	}

	@Test
	public void moneyPageLinksOpenWallsUrlsAndThePayMethodChoice() throws Exception {
		MomeyFrom page = Robolectric.buildActivity(MomeyFrom.class, new Intent().putExtra("type", 2)).setup().get();
		WebView web = page.findViewById(R.id.webView);
		// Cleared first, so the assertion sees only the value this link sets.
		Dianle.lastShownUserId = null;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "changtong:/goto_dianle");
		assertEquals("13800138002", Dianle.lastShownUserId);

		// A targeturl link opens the URL after the '|' with an ACTION_VIEW intent.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "changtong:/targeturl|http://127.0.0.1/x.jsp");
		Intent view = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/x.jsp", view.getDataString());

		// The item name travels in the last field as Base64 of its UTF-8 bytes, without line
		// wraps.
		String name = Base64.encodeToString("充100元到账130通币".getBytes("UTF-8"), Base64.NO_WRAP);
		// The fields after selectPayItem are 4, 100, the method list "1,2,5" and the name; the
		// frame then shows the name and one row per listed method, three here.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "changtong:/selectPayItem|4|100|1,2,5|" + name);
		ContainerFrom select = RechargeTest.openFrame(page);
		assertTrue(((TextView) select.findViewById(R.id.view_pay_select_payItem_text1)).getText().toString().contains("充100元到账130通币"));
		assertEquals(3, ((PayOneItemList) select.findViewById(R.id.pay_one_list_pay)).m_items.size());

		// a pay item without its four fields opens nothing
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "changtong:/selectPayItem|4|100");
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aboutPageCommandsOpenTheirTabs() {
		main.findViewById(R.id.tabbuttombar_more).performClick();
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.tableRow_about).performClick();
		MomeyFrom about = Robolectric.buildActivity(MomeyFrom.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
		WebView web = about.findViewById(R.id.webView);
		// goto_nowhere is not a known command; sent after goto_PayMoney, it leaves pay_main as the
		// current tab.
		String[] commands = { "goto_contactFrom", "goto_dialFrom", "goto_PayMoney", "goto_nowhere" };
		Class<?>[] tabs = { ContactFrom.class, DialFrom.class, pay_main.class, pay_main.class };
		for (int i = 0; i < commands.length; i++) {
			// Each link switches the main activity's tabs, which is where the assertion looks, not
			// the about page itself.
			shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "changtong:/" + commands[i]);
			assertEquals(commands[i], tabs[i], main.getLocalActivityManager().getCurrentActivity().getClass());
		}
	}
}
