/*
 * Shows the signed-in user's account balance and the call minutes it buys. The constructor
 * inflates the layout, binds its views, fills in the phone number and at once calls
 * GetUserMoneyInfo. That method shows a waiting panel and starts a worker thread, which posts to
 * the server and leaves its result in moneyInfo or ErrorInfo. The thread then queues
 * UpdateUIFromCallRunnable on the parent form's UI thread, which reads those two fields to fill
 * the info table or show a message. The pay button switches the main toolbar to tab 2 and closes
 * the form.
 */
package com.lantefen.more;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TextView;

import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.BaseFrom;
import com.zenrelin.R;


public class UserMoneyFrom extends BaseFrom {
	ChildFrom m_ParentForm;

	private TextView m_txt_username;
	private TextView m_txt_money;
	private TextView m_txt_voiptime;
	private TextView m_txt_callbacktime;
	TableLayout infotable;
	TableLayout watingtable;
	private TextView m_txt_watting;
	Button btn_pay;
	/**
	 * Written by the worker thread and read by UpdateUIFromCallRunnable; exactly one of the two is
	 * non-empty after a finished request.
	 */
	private String moneyInfo;
	private String ErrorInfo;

	public UserMoneyFrom(ChildFrom context) {
		super(context);
		m_ParentForm = context;
		setFrameByResId(R.layout.user_money_info);

		m_txt_username = (TextView) this.getParentFrame().findViewById(
				R.id.txt_user_money_username);
		m_txt_money = (TextView) this.getParentFrame().findViewById(
				R.id.txt_user_money_money);
		m_txt_voiptime = (TextView) this.getParentFrame().findViewById(
				R.id.txt_user_money_voiptime);
		m_txt_callbacktime = (TextView) this.getParentFrame().findViewById(
				R.id.txt_user_money_callbacktime);
		infotable = (TableLayout) this.getParentFrame().findViewById(
				R.id.tableLayout_user_money);
		watingtable = (TableLayout) this.getParentFrame().findViewById(
				R.id.tab_user_money_watting);
		m_txt_watting = (TextView) this.getParentFrame().findViewById(
				R.id.edt_user_money_watting);
		btn_pay = (Button) this.getParentFrame().findViewById(
				R.id.btn_user_money_pay);
		btn_pay.setOnClickListener(buttonListener);

		// The username comes from the global phone number, and the balance stays blank until the
		// request returns.
		m_txt_username.setText(GlobalVar.phonenum);
		m_txt_money.setText("");
        moneyInfo="";
		GetUserMoneyInfo();
	}

	View.OnClickListener buttonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_user_money_pay:
				// Each link of the toolbar chain is checked for null. The parent form is finished
				// even when no toolbar exists.
				if (GlobalVar.g_MainToolBar != null) {
					if (GlobalVar.g_MainToolBar.m_mainToolBar != null) {
						GlobalVar.g_MainToolBar.m_mainToolBar
								.SetSelectTabIndex(2);
						if (GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack != null) {
							GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack
									.SimpleCallBack(2, null);
						}
					}
				}
				m_ParentForm.finish();
				break;

			default:
				break;
			}
		}

	};

	public boolean GetUserMoneyInfo() {
		// The waiting panel replaces the info table until a balance arrives. On an error it stays
		// up and shows the error text instead.
		infotable.setVisibility(View.GONE);
		watingtable.setVisibility(View.VISIBLE);
		m_txt_watting.setText("正在加载个人账户信息，请稍等");
		Thread m_ThreadLink = new Thread() {
			public void run() {
				// With no phone number the thread ends without posting any UI update, so the
				// loading message stays on screen.
				if (GlobalVar.phonenum == null || GlobalVar.phonenum.equals(""))
					return;
				// Gives this worker thread its own Looper, which is quit right after the UI update
				// is queued.
				Looper.prepare();
				HttpRequest httpNet = new HttpRequest();
				HttpRequest.httpSimpRespone info = httpNet
						.PostHttpRequest(ServerIp.GetMoney());
				if (info.Request) {
					HttpRequest.HttpInfoRespone expInfo = HttpRequest.HttpInfoRespone
							.decode(info.strMsg, 0);
					// On HTTP 200 the decoded result message is taken as the balance. On any other
					// code, or when the request itself fails, the raw response text becomes the
					// error.
					if (info.returnCode == 200) {
						moneyInfo = expInfo.m_resultMsg;
						ErrorInfo="";

					} else
					{
						moneyInfo="";
						ErrorInfo=info.strMsg;
					}
				} else
				{
					moneyInfo="";
					ErrorInfo=info.strMsg;
				}
				// Views may only be touched on the UI thread, so the result is handed over through
				// runOnUiThread.
				m_ParentForm.runOnUiThread(new UpdateUIFromCallRunnable());

				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();
			}
		};
		m_ThreadLink.start();
		// Returns true at once; the outcome only shows up later through UpdateUIFromCallRunnable.
		return true;
	}

	private class UpdateUIFromCallRunnable implements Runnable {
		public void run() {
			if(moneyInfo!=null && !moneyInfo.equals(""))
			{
				m_txt_money.setText(moneyInfo+"通币");
				// VoIP minutes are shown as the same number as the balance.
				m_txt_voiptime.setText(moneyInfo+"分钟");
				// Callback minutes are the balance divided by 1.5 and truncated. For example, "10"
				// gives 6.67, shown as 6, and "30" gives 20.
				int fmoney = (int) (Float.parseFloat(moneyInfo)/1.5);
				m_txt_callbacktime.setText(fmoney+"分钟");
				infotable.setVisibility(View.VISIBLE);
				watingtable.setVisibility(View.GONE);
			}
			else
			if(ErrorInfo!=null && !ErrorInfo.equals(""))
			{
				m_txt_watting.setText(ErrorInfo);
			}
			else
			{
				m_txt_watting.setText("读取个人账户失败,请重试");
			}
		}
	}
}
