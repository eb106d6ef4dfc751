/*
 * A singleton for SMS. SendSms splits the saved invitation text into 67-character pieces, sends
 * them as one multipart message to each number, and reports money-mode invites to the server on a
 * background thread. Listener registers a single receiver for incoming SMS. That receiver takes
 * the first 4-6 digit code from the message and types it into the open CheckPhoneDialog.
 */
package com.lantefen.system.phone;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.lantefen.api.net.ServerIp;
import com.lantefen.display.user.CheckPhoneDialog;
import com.lantefen.system.manager.AppSettingApi;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Sends the invitation SMS and, while the app runs, reads incoming SMS for a verification code.
 */
public class SMSApi {
	private static SMSApi instance = null;
	private BroadcastReceiver m_receiver = null;
	/**
	 * A run of 4 to 6 digits with no digit on either side. "code 123456, valid 5 min" gives
	 * "123456", while "1234567" gives no match.
	 */
	private static final Pattern CHECK_CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	public static synchronized SMSApi getInstance() {
		if (instance == null)
			instance = new SMSApi();
		return instance;
	}

	public void SendSms(ArrayList<String> phoneList, boolean IsMoneyInvite, PendingIntent sentIntent) {
		// Each number gets its own message; blank entries are skipped by the single-number call.
		for (String phone : phoneList)
			SendSms(phone, IsMoneyInvite, sentIntent);
	}

	/**
	 * Sends the stored SMS invitation text. A money-mode invite is also reported to the server so
	 * that the inviter is credited when the friend registers.
	 */
	public void SendSms(final String phone, boolean IsMoneyInvite, PendingIntent sentIntent) {
		if (phone == null || phone.trim().length() == 0)
			return;
		String text = AppSettingApi.getInvertMessage(0);
		ArrayList<String> parts = new ArrayList<String>();
		ArrayList<PendingIntent> sent = new ArrayList<PendingIntent>();
		// 67 characters fit one part of a long SMS in any encoding
		for (int i = 0; i < text.length(); i += 67) {
			// A 150-character text becomes three parts of 67, 67 and 16 characters.
			parts.add(text.substring(i, Math.min(text.length(), i + 67)));
			// One sent intent per part, all of them the same intent.
			sent.add(sentIntent);
		}
		SmsManager.getDefault().sendMultipartTextMessage(phone.trim(), null, parts, sent, null);
		if (IsMoneyInvite) {
			// The server report runs off the caller's thread.
			new Thread() {
				@Override
				public void run() {
					ServerIp.SendSmsToFriendToServer(phone.trim());
				}
			}.start();
		}
	}

	/**
	 * Registers once, on the application context, so it lasts while the app runs. A code in an
	 * incoming SMS is filled in while CheckPhoneDialog is open.
	 */
	public synchronized void Listener(Activity activity) {
		// Repeat calls return, so incoming SMS are never handled twice.
		if (m_receiver != null)
			return;
		m_receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				CheckPhoneDialog dia = CheckPhoneDialog.checkdia;
				// With no dialog open, or no code field, the SMS is ignored.
				if (dia == null || dia.edit_checknum == null)
					return;
				StringBuilder body = new StringBuilder();
				// A long SMS arrives as several parts, joined here so that a code spanning them is
				// still found.
				for (SmsMessage msg : Telephony.Sms.Intents.getMessagesFromIntent(intent))
					if (msg != null)
						body.append(msg.getMessageBody());
				Matcher m = CHECK_CODE.matcher(body);
				if (m.find())
					dia.edit_checknum.setText(m.group());
			}
		};
		// Registered on the application context, so it doesn't end with the activity passed in.
		activity.getApplicationContext().registerReceiver(m_receiver,
				new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
	}
}
