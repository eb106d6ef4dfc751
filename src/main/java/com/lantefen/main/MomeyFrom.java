/*
 * Hosts an in-app web browser screen that shows account pages and passes commands from those pages
 * to native screens. onCreate builds the controls through InitForm, then opens a page chosen by
 * the intent's "type" extra through OpenUrlByType, or shows a blank page when there is no network.
 * Links are routed by shouldOverrideUrlLoading: "changtong:/" links run native actions such as
 * offer walls, an invite SMS, an external browser or pay selection, and other links load in place
 * through OpenUrl. browerUrlList records each URL opened this way, so the back button can decide
 * between WebView history and closing the screen.
 */
package com.lantefen.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.mm.algorithm.Base64;
import com.lantefen.BaseFrom;
import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.manager.UIConvert;
import com.lantefen.system.phone.SMSApi;
import com.lantefen.views.FrameType;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.pay.OfferWallView;
import com.lantefen.views.publicActivity.DlgEnum;
import com.lantefen.views.publicActivity.MessageDialog;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

import java.util.ArrayList;

public class MomeyFrom extends BaseFrom {

	WebView m_mainWebView = null;// 主webView
	public MainMenuBar m_TabMainBar;// 底部菜单
	TextView m_TextTitle;
	Button m_ButtonBack;
	/**
	 * One entry per OpenUrl call; the back button pops one entry for each goBack, and finishes the
	 * activity once one or none remain.
	 */
	ArrayList<String> browerUrlList = new ArrayList<String>();
	/**
	 * Set once load progress passes 50; OpenUrl and message 3 only force the WebView visible when
	 * it is true, and each new navigation resets it to false first.
	 */
	boolean IsLoadSuccess = false;

	/**
	 * 窗口初次创建时,初始化一些属性参数
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.money_frame);
		// Clears the list on each creation, so an earlier session's URLs cannot keep the back
		// button in browse mode.
		browerUrlList.clear();
		InitForm();
		// Without a network, a blank page is loaded and an error is shown; no server page is
		// requested.
		if (!HttpRequest.CheckNetConnection()) {
			ShowEmptyUrl();
			AppApi.ShowNetError(this);
		} else {
			int type = getIntent().getIntExtra("type", 0);
			OpenUrlByType(type);
		}
	}

	/**
	 * 创建主要窗口控件
	 */
	private void InitForm() {
		// 获取底部菜单
		m_TabMainBar = (MainMenuBar) findViewById(R.id.charge_buttombar);
		m_TabMainBar.SetShowFrame(this, this);
		m_TabMainBar.SetSelectTabIndex(3);

		// The settings are applied only once per instance, even if InitForm runs again.
		if (m_mainWebView == null) {
			m_mainWebView = (WebView) findViewById(R.id.webView);
			WebSettings setting = m_mainWebView.getSettings();
			setting.setJavaScriptEnabled(true);
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
			setting.setAllowFileAccess(true);
			setting.setSupportZoom(false);
		}

		m_TextTitle = (TextView) findViewById(R.id.chargeui_title);
		m_TextTitle.setText(R.string.pay_moeny_Money);

		m_ButtonBack = (Button) findViewById(R.id.chargeui_back);
		m_ButtonBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (browerUrlList.size() > 1) {
					browerUrlList.remove(browerUrlList.size() - 1);
					m_mainWebView.goBack();
				} else {
					finish();
				}
			}
		});

		m_mainWebView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Passing half progress counts as loaded, so the page becomes visible before it
				// fully finishes.
				if (newProgress > 50) {
					IsLoadSuccess = true;
					m_mainWebView.setVisibility(View.VISIBLE);
				}

				if (newProgress >= 100) {
					// The title is set only at full progress, when the page title is available;
					// the head_title query parameter takes precedence over it.
					if (!StringUtil.isEmpty(view.getUrl())) {
						Uri uri = Uri.parse(view.getUrl());
						SetTitleByUrl(uri, view.getTitle());
					}
				}
			}
		});

		m_mainWebView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Shows the view and replaces the failed page with a blank document, so no browser
				// error page is left on screen.
				m_mainWebView.setVisibility(View.VISIBLE);
				ShowEmptyUrl();
				AppApi.ShowNetError(MomeyFrom.this);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("changtong:/")) {
					// "changtong:/" is 11 characters, so the remainder is the command;
					// "changtong:/selectPayItem|7|1.5|m|..." gives "selectPayItem|7|1.5|m|...",
					// which is then split on '|'.
					String cmd = url.substring(11);

					if (cmd != null) {
						String[] Instruction = cmd.split("\\|");
						if (Instruction != null && Instruction.length > 0) {

							// The three share commands are consumed and do nothing on this screen.
							if (!Instruction[0].equals("shareweixinhaoyou")
									&& !Instruction[0]
											.equals("shareweixinpenyou")
									&& !Instruction[0].equals("shareqq")) {

								if (Instruction[0].equals("goto_dianjin")) {

									// Each goto_ command maps to a fixed offer wall index passed
									// to OfferWallView.
									OfferWallView.showOfferWall(
											MomeyFrom.this, 1);

								} else if (Instruction[0]
										.equals("goto_wanpu")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 3);

								} else if (Instruction[0].equals("goto_domob")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 4);

								} else if (Instruction[0].equals("goto_wiyun")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 5);

								} else if (Instruction[0].equals("goto_youmi")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 6);

								} else if (Instruction[0].equals("goto_dianle")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 7);
								} else if (Instruction[0].equals("goto_yijifen")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 8);

								} else if (Instruction[0].equals("goto_midi")) {

									OfferWallView.showOfferWall(
											MomeyFrom.this, 9);

								} else if (Instruction[0]
										.equals("againinvite")) {

									UserDialog dialoge = new UserDialog(
											MomeyFrom.this);
									dialoge.setTitle(R.string.diao_title_string);
									// The second '|' field is stored on the dialog as its data; on
									// OK it is used as the SMS recipient, and a one-second
									// confirmation is shown.
									dialoge.setMessageByString("乡音省钱电话将使用您的手机再次发送短信,提醒对方尽快激活乡音省钱电话.");
									dialoge.setCancelable(true);
									dialoge.setData(Instruction[1]);
									dialoge.AddButton(
											DlgEnum.ButtonType.ok,
											new UserDialog.ICallBack() {

												@Override
												public void EventActivated(
														DlgEnum.ButtonClickType pickType,
														UserDialog thisDialogs,
														Object Tag1, Object Tag2) {
													if (pickType
															.equals(DlgEnum.ButtonClickType.ok)) {
														SMSApi.getInstance().SendSms(
																thisDialogs
																		.getData()
																		.toString(),
																true, null);

														MessageDialog myToast = new MessageDialog(
																MomeyFrom.this,
																false);
														myToast.SetShowText("邀请短信发送成功，感谢您的邀请！");
														myToast.ShowBySecnds(1);
													}
												}
											});
									dialoge.show();

								} else if (Instruction[0].equals("targeturl")) {

									// Opens the second field in an external viewer through
									// ACTION_VIEW instead of this WebView.
									if (!HttpRequest.CheckNetConnection()) {
										ShowEmptyUrl();
										AppApi.ShowNetError(MomeyFrom.this);
									} else {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_uri_browsers = Uri
												.parse(Instruction[1]);
										intent.setData(content_uri_browsers);
										startActivity(intent);
									}

								} else if (!showServerOpenFrame(Instruction[0])) {

									if (Instruction[0].equals("selectPayItem")) {
										// 需要 payId|price|paymodes|Base64 名称 四个参数
										if (Instruction.length >= 5) {
											System.out.print(Instruction[1]);
											System.out.print(Instruction[2]);
											System.out.print(Instruction[3]);

											long payid = Long
													.parseLong(Instruction[1]);
											double pre = Double
													.parseDouble(Instruction[2]);
											String paymodes = Instruction[3];
											String payName = new String(Base64
													.decode(Instruction[4]
															.getBytes()));
											Intent intent = new Intent();
											intent.putExtra("paymodes",
													paymodes);
											intent.putExtra("price", pre);
											intent.putExtra("payId", payid);
											intent.putExtra("payItemName",
													payName);
	                                        WindowsApi.OpenFrame(FrameType.Frame_pay_method_select, MomeyFrom.this, intent);
										}
									}
								}
							}
						}
					}
				} else {
					// Ordinary links are loaded by OpenUrl so each one is recorded in
					// browerUrlList and updates the title, rather than letting the WebView
					// navigate by itself.
					if (!HttpRequest.CheckNetConnection()) {
						ShowEmptyUrl();
						AppApi.ShowNetError(MomeyFrom.this);
					} else {

						if (!StringUtil.isEmpty(url)) {
							try {
								Uri packUrl = Uri.parse(url);
								IsLoadSuccess = false;
								if (packUrl != null) {
									SetTitleByUrl(packUrl, "");
									OpenUrl(packUrl);
								}

							} catch (Exception e) {

							}
						}
					}
				}

				// Returning true tells the WebView this method has handled every URL.
				return true;
			}

		});

		// Lets the shared toolbar switch this screen's page; the event model is treated as the
		// page type.
		GlobalVar.g_MainToolBar.m_mainToolBar
				.setMoneyFromInfo(new SimpleCallBack() {

					@Override
					public void SimpleCallBack(int eventModel, Object ob) {
						OpenUrlByType(eventModel);
					}
				});
	}

	/**
	 * Returns true when the tag names a remote frame type and that frame has been opened.
	 */
	private boolean showServerOpenFrame(String tag) {
		UIConvert.RemoteFrameType textType = UIConvert.StringToFrameType(tag);
		if (!textType.equals(UIConvert.RemoteFrameType.NONE)) {
			UIConvert.openFrameByFrameType(this, textType, null);
			return true;
		} else {
			return false;
		}
	}

	// 显示空页面
	private void ShowEmptyUrl() {
		if (m_mainWebView != null) {
			m_mainWebView.loadData("<html><head><body></body></head></html>",
					"text/html", "utf-8");
		}
	}

	/**
	 * Each known type builds a server URL from the phone number and an MD5 of the phone number, a
	 * fixed string and the password. Types 5 to 8 and any other value fall through with no case.
	 */
	private void OpenUrlByType(int type) {
		Uri url;
		String userName = GlobalVar.phonenum;
		String userPassword = GlobalVar.Password;
		String ROOTUrl = "";

		switch (type) {
		case 0:
			ROOTUrl = ServerIp.GetPayMoneyIndex(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;
		case 1:
			ROOTUrl = ServerIp.GetMoneyBig(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;
		case 2:
			ROOTUrl = ServerIp.GetSearchMoneyUrl(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;
		case 3:
			ROOTUrl = ServerIp.GetSearchCdrUrl(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;

		case 4:
			ROOTUrl = ServerIp.GetNoMoney(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;

		case 9:
			ROOTUrl = ServerIp.PayHelp(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;

		case 10:
			ROOTUrl = ServerIp.Aboutchangtong(userName,
					Md5.MD5(userName + "u53s4r" + userPassword));
			break;
		}

		url = Uri.parse(ROOTUrl);
		// Reset before loading so the view is only forced visible after the new page reports
		// progress.
		IsLoadSuccess = false;
		if (url != null) {
			SetTitleByUrl(url, "");
			OpenUrl(url);
		}
	}

	private void OpenUrl(Uri uri) {
		String url = uri.toString();
		browerUrlList.add(url);
		// indexOf > 0 matches the page names only after the first character, which is always true
		// for a full URL. The back button is hidden on these pages.
		if (uri.toString().indexOf("UserPayMain") > 0
				|| uri.toString().indexOf("UserShare") > 0) {
			m_ButtonBack.setVisibility(View.GONE);
		} else {
			m_ButtonBack.setVisibility(View.VISIBLE);
		}

		m_mainWebView.loadUrl(uri.toString());
		// Makes the view visible at once only when an earlier page already passed half progress.
		if (IsLoadSuccess) {
			m_mainWebView.setVisibility(View.VISIBLE);
		}
		m_mainWebView.requestFocus();
	}

	/**
	 * Title priority: the head_title query parameter, then the given title, then the default money
	 * string. Any title containing "Error" is replaced by the fixed error text.
	 */
	private void SetTitleByUrl(Uri uri, String title) {
		String UrlTitle = null;
		// getQueryParameter throws on opaque URIs, so it is only called for hierarchical ones.
		if (uri != null && uri.isHierarchical()) {
			UrlTitle = uri.getQueryParameter("head_title");
		}

		if (StringUtil.isEmpty(UrlTitle)) {
			UrlTitle = title;
		}

		if (UrlTitle != null && UrlTitle.indexOf("Error") > -1) {
			UrlTitle = "系统错误";
		}

		if (StringUtil.isEmpty(UrlTitle)) {
			m_TextTitle.setText(R.string.pay_moeny_Money);
		} else {
			m_TextTitle.setText(UrlTitle);
		}
	}

	/**
	 * Stops and destroys the WebView after the activity finishes. Exceptions are ignored,
	 * including one from removeView if the view was never added to the window manager.
	 */
	public void finish() {
		super.finish();
		if (m_mainWebView != null) {
			try {
				m_mainWebView.stopLoading();
				m_mainWebView.destroy();
				getWindowManager().removeView(m_mainWebView);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 消息接受者
	 */
	public Handler mainMessageRecv = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Messages 1 and 2 both load msg.obj as a URL directly; unlike OpenUrl, this does not
			// record it in browerUrlList or change the title.
			case 1:
				m_mainWebView.loadUrl(msg.obj.toString());
				break;
			case 2:
				m_mainWebView.loadUrl(msg.obj.toString());
				break;
			case 3:
				// Message 3 only reveals the view once the current page has passed half progress.
				if (IsLoadSuccess) {
					m_mainWebView.setVisibility(View.VISIBLE);
				}
				break;
			}
		}
	};
}
