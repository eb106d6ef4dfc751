/*
 * Opens the recharge tab of the main activity, waits for the product list that the test server
 * fills, and follows a product into the pay-method choice page. That page is a ContainerFrom built
 * from the intent the tab started. Other tests build the choice page directly from an intent, tap
 * one method, and check what the payment SDK classes received and which dialog the app then shows.
 * reset() runs before each test, so every test starts signed in and with the static tab index
 * cleared.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import com.lantefen.display.control.PayMainItemList;
import com.lantefen.display.control.PayOneItemList;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.pay.pay_main;
import com.lantefen.views.pay.pay_methd_select;
import com.zenrelin.R;

/** The recharge tab: products from the server, the pay-method choice and the help page. */
public class RechargeTest extends AppTest {

	@Before
	public void reset() {
		// The static tab index survives from one test to the next, so it is cleared before a
		// signed-in account is set up.
		ApplicationMain.m_CurentSelectTabIndex = -1;
		signIn("13800138000", "pw1", 5);
	}

	/** Opens ApplicationMain and taps the recharge tab. */
	static pay_main openPayTab() {
		ApplicationMain main = Robolectric.buildActivity(ApplicationMain.class).setup().get();
		main.findViewById(R.id.tabbuttombar_charge).performClick();
		// The recharge tab is hosted under the id changtong_tab_2.
		return (pay_main) main.getLocalActivityManager().getActivity("changtong_tab_2");
	}

	/** Builds the ContainerFrom that the last WindowsApi.OpenFrame call from this activity asked for. */
	static ContainerFrom openFrame(Activity from) {
		// getNextStartedActivity takes the oldest start not yet read, which here must be the frame
		// the tap just opened.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(ContainerFrom.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ContainerFrom.class, next).setup().get();
	}

	@Test
	public void productListOpensThePayMethodChoiceAndHelp() throws Exception {
		pay_main pay = openPayTab();
		PayMainItemList list = pay.findViewById(R.id.pay_main_list_pay);
		// The server sends five products and the list fills asynchronously, hence the wait.
		waitFor(() -> list.m_items != null && list.m_items.size() == 5);
		assertTrue(((TextView) pay.findViewById(R.id.pan_main_memo)).getText().toString().startsWith("充值即时到账"));
		// The fetched product XML is also cached in shared preferences under moneyitems.
		assertTrue(AppSettingApi.getStringSharedData("moneyitems", "").contains("payId=\"4\""));
		// The fourth product's choice page lists three methods, the last with id 5.
		list.m_items.get(3).findViewById(R.id.pay_main_item_tablerow).performClick();
		ContainerFrom select = openFrame(pay);
		assertEquals("账号: 13800138000", ((TextView) select.findViewById(R.id.view_pay_select_account_text)).getText().toString());
		assertTrue(((TextView) select.findViewById(R.id.view_pay_select_payItem_text1)).getText().toString().contains("充100元到账130通币"));
		PayOneItemList methods = select.findViewById(R.id.pay_one_list_pay);
		assertEquals(3, methods.m_items.size());
		assertEquals(5, methods.m_items.get(2).item_id);

		pay.findViewById(R.id.pay_main_show_help).performClick();
		Intent help = shadowOf(pay).getNextStartedActivity();
		assertEquals(ChildFrom.class.getName(), help.getComponent().getClassName());
		assertEquals(ChildFrom.ChildViewType.Money_Help, help.getSerializableExtra("type"));
	}

	@Test
	public void cachedItemsTakeOptionalFieldsAndListOnlyKnownPayModes() throws Exception {
		// The cached XML has an empty main_memo and no second title attribute, and its paymodes
		// lists 9, which is not one of the known modes.
		AppSettingApi.setStringSharedData("moneyitems", "<result><retVal main_memo=\"\"/><item image=\"share\" paymodes=\"5,9,1\""
				+ " price=\"9.9\" payId=\"7\" method=\"selectPayItem\" t1=\"充9.9元\"/></result>");
		GlobalVar.phonenum = ""; // not signed in: no refresh, the cached list is shown
		pay_main pay = openPayTab();
		// An empty main_memo hides the memo view.
		assertEquals(View.GONE, pay.findViewById(R.id.pan_main_memo).getVisibility());
		PayMainItemList list = pay.findViewById(R.id.pay_main_list_pay);
		assertEquals(1, list.m_items.size());
		View row = list.m_items.get(0);
		// The missing title attribute shows as empty text.
		assertEquals("", ((TextView) row.findViewById(R.id.pay_main_item_title_text2)).getText().toString());
		// The image attribute names the drawable resource that the row's icon is created from.
		assertEquals(R.drawable.share, shadowOf(((ImageView) row.findViewById(R.id.setting_item_icon)).getDrawable()).getCreatedFromResId());

		row.findViewById(R.id.pay_main_item_tablerow).performClick();
		PayOneItemList methods = openFrame(pay).findViewById(R.id.pay_one_list_pay);
		// Mode 9 is dropped, and the other modes keep the cached order, 5 then 1.
		assertEquals(2, methods.m_items.size());
		assertEquals(5, methods.m_items.get(0).item_id);
		assertEquals(1, methods.m_items.get(1).item_id);
	}

	/** The pay-method choice for product 2 (30 yuan, all modes), as pay_main opens it. */
	static ContainerFrom openPayMethods() {
		// These are the extras pay_main passes to the choice page, here for product 2 with all
		// five modes.
		Intent intent = new Intent().putExtra("CreateFromEvent", "Frame_pay_method_select").putExtra("paymodes", "1,2,3,4,5")
				.putExtra("price", 30.0).putExtra("payId", 2L).putExtra("payItemName", "充30元到账33通币");
		return Robolectric.buildActivity(ContainerFrom.class, intent).setup().get();
	}

	static void tapMethod(ContainerFrom select, int index) {
		PayOneItemList methods = select.findViewById(R.id.pay_one_list_pay);
		// The index follows the list order. In the tests below, 0 is UnionPay and 1 is Alipay.
		methods.m_items.get(index).findViewById(R.id.setting_item_tablerow).performClick();
	}

	/** Pays by Alipay with the stand-in answering this status and memo; returns the dialog's text. */
	private String alipay(String status, String memo) throws InterruptedException {
		// These static fields set the answer the AliPay class gives. lastOrderInfo is cleared so
		// the later check sees only this payment's order.
		AliPay.resultStatus = status;
		AliPay.memo = memo;
		AliPay.lastOrderInfo = null;
		// Clearing the latest dialog makes the wait end only on the dialog this payment opens.
		ShadowDialog.reset();
		tapMethod(openPayMethods(), 1);
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		// A price of 30.0 is sent as total_fee "30".
		assertTrue(AliPay.lastOrderInfo.contains("total_fee=\"30\""));
		return dialogText();
	}

	@Test
	public void alipayShowsTheResultThatTheSdkGives() throws Exception {
		// The value taken before the payments is checked by assertNoWorkerLeft after them.
		long before = looping(pay_methd_select.class);
		try {
			// Status 6001 shows the app's own cancel text, the unknown status 7777 shows the memo
			// the SDK gave, and 9000 shows success.
			assertTrue(alipay("6001", "用户取消支付").contains("用户中途取消支付操作"));
			assertTrue(alipay("7777", "余额不足").contains("余额不足"));
			assertTrue(alipay("9000", "").contains("支付成功"));
		} finally {
			// Restores the cancel answer even when an assertion fails, so later tests see the
			// default.
			AliPay.resultStatus = "6001";
			AliPay.memo = "用户取消支付";
		}
		// Each of the three payments placed one order on the server.
		assertEquals(3, server.orders.size());
		assertNoWorkerLeft(pay_methd_select.class, before);
	}

	@Test
	public void unionPayHandsTheTransactionToTheSdkAndShowsItsResult() throws Exception {
		ContainerFrom select = openPayMethods();
		UPPayAssistEx.lastTn = null;
		tapMethod(select, 0);
		// The transaction number reaches the SDK only after the order request returns, and it must
		// be an order id the server issued.
		waitFor(() -> UPPayAssistEx.lastTn != null);
		assertTrue(server.orders.containsKey(UPPayAssistEx.lastTn));
		assertEquals("01", UPPayAssistEx.lastMode);
		// The SDK activity is created from the intent that was started for a result, and its
		// result code and intent are fed back to the page as the framework does on return.
		Intent started = shadowOf(select).getNextStartedActivityForResult().intent;
		PayActivity sdk = Robolectric.buildActivity(PayActivity.class, started).create().get();
		shadowOf(select).receiveResult(started, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
		assertEquals("支付取消", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
