/*
 * Drives the phone-card pay frame through the same pay-method choice that RechargeTest uses.
 * Digits go in by tapping the frame's keypad buttons into whichever field has focus, and pay
 * returns the text of the dialog that the pay tap raises. The account starts with balance 1 and
 * the server knows one card, so the first payment credits the card, a second use of it is refused,
 * and an unknown card is reported. Numbers or passwords that are too short are refused with their
 * own messages.
 */
package com.lantefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.zenrelin.R;

/** Pay by phone card (dianxin_card_pay): keypad, the card-number checks and the server's answers. */
public class CardPayTest extends AppTest {

	@Before
	public void reset() {
		signIn("13800138001", "pw2", 1);
	}

	/** The card frame that the pay-method choice opens for method row index (2 神州行, 3 联通, 4 电信). */
	private static ContainerFrom openCard(int index) {
		ContainerFrom select = RechargeTest.openPayMethods();
		RechargeTest.tapMethod(select, index);
		return RechargeTest.openFrame(select);
	}

	/** Taps digits on the frame's keypad into the focused field. */
	private static void key(ContainerFrom card, String digits) {
		for (char c : digits.toCharArray())
			card.findViewById(card.getResources().getIdentifier("PayMoney_dianxin_input_" + c, "id", "com.zenrelin")).performClick();
	}

	/** Enters number and password by keypad, taps pay, and returns the text of the dialog shown. */
	private static String pay(ContainerFrom card, String number, String password) throws InterruptedException {
		EditText no = card.findViewById(R.id.text_pay_Money_yidong_number_input), pwd = card.findViewById(R.id.text_pay_Money_yidong_password_input);
		// Both fields are cleared first, so repeated calls do not append to what the last call
		// typed.
		no.setText("");
		pwd.setText("");
		no.requestFocus();
		key(card, number);
		pwd.requestFocus();
		key(card, password);
		// Resetting before the tap makes the wait below end only on a dialog raised by this tap,
		// not on the previous one.
		ShadowDialog.reset();
		card.findViewById(R.id.user_pay_Money_yidong_pay).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null);
		return dialogText();
	}

	@Test
	public void cardPaymentIsPaidOnceThenRefused() throws Exception {
		server.addCard("12345678901234567", "111122223333444455");
		ContainerFrom card = openCard(2);
		assertEquals("神州行充值卡充值", ((TextView) card.findViewById(R.id.view_pay_Money_yidong_title)).getText().toString());
		EditText no = card.findViewById(R.id.text_pay_Money_yidong_number_input);
		key(card, "129");
		// "129" followed by one delete leaves "12" in the number field.
		card.findViewById(R.id.inputnum_delnum).performClick();
		assertEquals("12", no.getText().toString());

		// 1 + 33 = 34: the balance set in reset plus the credit the dialog reports;
		// stripTrailingZeros makes the comparison ignore the decimal scale.
		assertTrue(pay(card, "12345678901234567", "111122223333444455").contains("支付成功，已到账33通币"));
		assertEquals(new BigDecimal("34"), server.balanceOf("13800138001").stripTrailingZeros());
		assertTrue(pay(card, "12345678901234567", "111122223333444455").contains("卡已使用过"));
		assertTrue(pay(card, "99999999999", "1234567890").contains("卡不存在"));
	}

	@Test
	public void shortOrMissingNumbersAreRefusedBeforeSending() throws Exception {
		ContainerFrom szx = openCard(2);
		assertTrue(pay(szx, "", "1234567890").contains("请输入充值卡卡号"));
		assertTrue(pay(szx, "1234567890", "").contains("请输入充值卡密码"));
		// Nine-digit numbers or passwords are refused and ten-digit ones pass the length check.
		// The frame at index 4 refuses the same lengths with its own wording.
		assertTrue(pay(szx, "123456789", "1234567890").contains("神州行卡号有误"));
		assertTrue(pay(szx, "1234567890", "123456789").contains("神州行卡密码有误"));
		ContainerFrom telecom = openCard(4);
		assertEquals("电信充值卡充值", ((TextView) telecom.findViewById(R.id.view_pay_Money_yidong_title)).getText().toString());
		assertTrue(pay(telecom, "123456789", "1234567890").contains("充值卡卡号有误"));
		assertTrue(pay(telecom, "1234567890", "123456789").contains("充值卡密码有误"));
	}
}
