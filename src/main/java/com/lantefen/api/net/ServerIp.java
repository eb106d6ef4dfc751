/*
 * Builds the request URLs for the voice-call service's web pages and runs some of its requests
 * directly. Every address is a protocol prefix from getHttpHander, then one of the static domain
 * strings, then a page name and query. The getApiHost, getOtherHost and getUserHost helpers pick
 * the domain, and a flag picks HTTP or HTTPS. Most builders read the logged-in account from
 * GlobalVar.phonenum and GlobalVar.Password, so they need those set first. The payment methods
 * post to the user host, decode the reply through HttpRequest.HttpInfoRespone and report it in a
 * CallBackArges, while UpdateShareInfo does the same on its own thread and stores the reply in
 * AppSettingApi.
 */
package com.lantefen.api.net;

import android.net.Uri;
import android.os.Looper;

import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.function.StringUtil;
import com.lantefen.event.CallBackArges;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.PhoneApi;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.pay.AlipayBase64;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.w3c.dom.Document;

public class ServerIp {

	/**
	 * These prefixes and domain strings are public, static and mutable, and each builder reads
	 * them at call time, so a change takes effect on the next URL built.
	 */
	public static String g_httpProcol = "http://";
	public static String g_httpsProcol = "https://";
	/**
	 * Each domain string holds host, port and path and ends in '/', so page names are appended to
	 * it directly.
	 */
	public static String g_domainUrlApi = "api.voicecall.example:8080/api/";
	public static String g_domainUrlCallback = "callback.voicecall.example:8080/api/";
	public static String g_domainUrlOther = "other.voicecall.example:8080/api/";
	public static String g_domainUrlUser = "user.voicecall.example:8080/api/";
	public static String voipip = "203.0.113.10:5066";

	public static String g_callbackip = "callback.voicecall.example";
	public static int g_callbackport = 8080;

	/**
	 * Returns the scheme prefix that begins every URL in this class, so changing either prefix
	 * string changes all addresses built with it.
	 */
	static String getHttpHander(boolean isHttps) {
		return (isHttps ? g_httpsProcol : g_httpProcol);
	}

	/**
	 * The overloads that take no argument default to plain HTTP.
	 */
	private static String getApiHost() {
		return getApiHost(false);
	}

	// A page that gets the account's password as it is, or a card's secret, goes over HTTPS.
	private static String getApiHost(boolean isHttps) {
		return getHttpHander(isHttps) + g_domainUrlApi;
	}

	private static String getOtherHost() {
		return getOtherHost(false);
	}

	private static String getOtherHost(boolean isHttps) {
		return getHttpHander(isHttps) + g_domainUrlOther + "/";
	}

	private static String getUserHost() {
		return getUserHost(false);
	}

	private static String getUserHost(boolean isHttps) {
		return getHttpHander(isHttps) + g_domainUrlUser + "/";
	}

	/**
	 * voip主备用域名
	 */
	public static String[] g_domainUrlBackVoip = new String[] {
			"voip1.voicecall.example", "voip2.voicecall.example", "voip3.voicecall.example",
			"voip4.voicecall.example"
	};

	/**
	 * index must be 0 to 3 for the four-entry g_domainUrlBackVoip array; any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public static String getVoipIp(int index) {
		return g_domainUrlBackVoip[index];

	}

	public static HttpRequest.httpSimpRespone SendSmsToFriendToServer(String aPhoneNum) {
		// The server gets MD5 of the phone number joined with the password, so phonenum "100" and
		// Password "ab" hash the string "100ab"; the payment requests below hash that result a
		// second time.
		String pwd = Md5.MD5(GlobalVar.phonenum + GlobalVar.Password);
		String address = getHttpHander(false) + g_domainUrlUser
				+ "SmsToFriend.jsp?user=" + GlobalVar.phonenum + "&pwd=" + pwd
				+ "&to=" + aPhoneNum;
		HttpRequest httpNet = new HttpRequest();
		// Posts with the URL alone, since the query string carries every parameter, and returns
		// the raw response without decoding it.
		HttpRequest.httpSimpRespone callBackinfo = httpNet.PostHttpRequest(address);
		return callBackinfo;
	}

	/**
	 * 获取软件升级信息
	 * 
	 * @param aUserName
	 * @param aTime
	 * @return
	 */
	public static String getUpdateInfo(String aUserName, long aTime) {
		// The query carries the user name and the version string from
		// AppApi.getWeitongVersion(false); only the address is returned, and the caller fetches
		// it.
		String param = "getdownpkg.jsp?user=" + aUserName + "&ver="
				+ AppApi.getWeitongVersion(false);

		return getHttpHander(false) + g_domainUrlOther + param;
	}

	/**
	 * 获取验证码地址
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String GetValidateNum(String aUserName, String aPassword) {
		// The pwd parameter is a single MD5 of user name plus password, the same form
		// SendSmsToFriendToServer sends.
		return getUserHost() + "UserGetCheckNum.jsp?username=" + aUserName
				+ "&pwd=" + Md5.MD5(aUserName + aPassword);
	}

	/**
	 * 提交验证码 地址
	 * 
	 * @param aUserName
	 * @param aValidate
	 * @return
	 */
	public static String SubmitValidate(String aUserName, String aValidate) {
		// The pwd parameter carries the validation code itself, not a password.
		return getUserHost() + "UserCheckNum.jsp?username=" + aUserName
				+ "&pwd=" + aValidate;
	}

	/**
	 * 获取 用户余额地址
	 * 
	 * @return
	 */
	public static String GetMoney() {
		// Takes the account from GlobalVar rather than from parameters, so it needs a logged-in
		// user.
		return getUserHost(true) + "UserBalance.jsp?username="
				+ GlobalVar.phonenum + "&pwd=" + GlobalVar.Password;
	}

	/**
	 * 注册地址
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @param regMode
	 * @return
	 */
	public static String UserRegister(String aUserName, String aPassword,
			String regMode) {
		// The password and registration mode are appended as given, without hashing.
		return getApiHost(true) + "UserRegister.jsp?username=" + aUserName
				+ "&pwd=" + aPassword + "&regmode=" + regMode;
	}

	/**
	 * 上传错误报告地址
	 * 
	 * @param type
	 * @return
	 */
	public static String GetReportAddr(String type, String body) {
		// body goes through Uri.encode so free text with spaces, '&' or '=' stays one parameter
		// value; type and the phone product and model from AppApi are appended as given.
		return getApiHost() + "ReportInfo.jsp?username=" + GlobalVar.phonenum
				+ "&product=" + AppApi.GetPhoneProduct()
				+ "&model=" + AppApi.GetPhoneModel() + "&type=" + type
				+ "&body=" + Uri.encode(body);
	}

	/**
	 * 获取系统参数地址
	 * 
	 * @return
	 */
	public static String GetSysParam(String aUserName, String aPassword) {
		// Adds the phone product and model from AppApi to the account credentials passed in.
		return getUserHost(true) + "GetParam.jsp?username=" + aUserName + "&pwd="
				+ aPassword + "&product=" + AppApi.GetPhoneProduct()
				+ "&model=" + AppApi.GetPhoneModel();
	}

	/**
	 * 获取错误信息
	 * 
	 * @return
	 */
	public static String GetDebugUrl() {
		return getOtherHost() + "sysbug.jsp";
	}

	/**
	 * 提交意见
	 * 
	 * @param qq
	 * @param text
	 * @return
	 */
	public static String SaveReturnInfo(String qq, String text) {
		// qq and text are appended to the query as given.
		return getOtherHost(true) + "SaveReturnInfo.jsp?username="
				+ GlobalVar.phonenum + "&pwd=" + GlobalVar.Password + "&qq="
				+ qq + "&text=" + text;

	}

	/**
	 * 获取充值说明。
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String PayHelp(String aUserName, String aPassword) {
		// 获取支付
		return getOtherHost() + "PayHelp.jsp?username=" + aUserName + "&pwd="
				+ aPassword;
	}

	/**
	 * 关于畅通
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String Aboutchangtong(String aUserName, String aPassword) {

		return getOtherHost() + "about.jsp?username=" + aUserName + "&pwd="
				+ aPassword;

	}

	/**
	 * 向服务器请求alipay支付资料 >
	 * 
	 * @param proid
	 * @return
	 */
	public static HttpRequest.httpSimpRespone PayAlipayMoney(long proid) {
		// The post body list stays empty: user, doubly hashed password and product id all go in
		// the query string. The address is the same one AliPay uses, but here the raw reply is
		// returned undecoded.
		HttpRequest httpNet = new HttpRequest();
		HttpRequest.PostParameterArray httpPostList = new HttpRequest.PostParameterArray();

		String postUrl = getUserHost() + "alipay_order.jsp?user="
				+ GlobalVar.phonenum + "&pwd="
				+ Md5.MD5(Md5.MD5(GlobalVar.phonenum + GlobalVar.Password))
				+ "&payid=" + proid;
		HttpRequest.httpSimpRespone callBackinfo = httpNet.PostHttpRequest(postUrl,
				httpPostList);
		return callBackinfo;
	}

	/**
	 * 获取产品文件下载地址>
	 * 
	 * @return
	 */
	public static String GetDownPkgURL() {
		// 获取下载包地址
		return getOtherHost() + "downpkg.jsp?user=" + GlobalVar.phonenum;
	}

	/**
	 * 获取首页地址参数
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String GetPayMoneyIndex(String aUserName, String aPassword) {

		// Adds the app version and the screen height and width from WindowsApi to the query, along
		// with fixed flags.
		return getUserHost(true) + "GetPayMainItem01.jsp?username=" + aUserName
				+ "&pwd=" + aPassword
				+ "&ver=" + AppApi.getWeitongVersion(false)
				+ "&perform=android&link=Money&rel=android&removeAdv=10"
				+ "&height=" + WindowsApi.screenHeight
				+ "&width=" + WindowsApi.screenWidth;

	}

	/**
	 * 获取大金额地址
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String GetMoneyBig(String aUserName, String aPassword) {
		return getUserHost() + "UserPayBig.jsp?username=" + aUserName + "&pwd="
				+ aPassword + "&ver=" + AppApi.getWeitongVersion(false)
				+ "&link=Money&rel=android"
				+ "&height="
				+ WindowsApi.screenHeight
				+ "&width=" + WindowsApi.screenWidth;
	}

	/**
	 * 获取查询地址
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String GetSearchMoneyUrl(String aUserName, String aPassword) {
		return getUserHost() + "UserSearchMoney.jsp?username=" + aUserName
				+ "&pwd=" + aPassword + "&link=Money&rel=android";
	}

	/**
	 * 获取通话记录
	 * 
	 * @param startdate
	 * @param enddate
	 * @return
	 */
	public static String GetSearchCdrUrl(String startdate, String enddate) {
		// startdate and enddate are passed unchanged as sdate and edate, so their format is
		// whatever the caller supplies.
		return getUserHost(true) + "GetCdrInfo.jsp?username=" + GlobalVar.phonenum
				+ "&pwd=" + GlobalVar.Password + "&sdate=" + startdate
				+ "&edate=" + enddate;
	}

	/**
	 * 获取省钱方法
	 * 
	 * @param aUserName
	 * @param aPassword
	 * @return
	 */
	public static String GetNoMoney(String aUserName, String aPassword) {
		return getUserHost(true) + "UserShareitem.jsp?username="
				+ GlobalVar.phonenum + "&pwd=" + GlobalVar.Password
				+ "&link=Money&rel=android&removeAdv=2";
	}

	/**
	 * 获取意见列表url
	 * 
	 * @return
	 */
	public static String GetMoneyHelpItem() {
		return getUserHost(true) + "GetMoneyHelpItem.jsp?username="
				+ GlobalVar.phonenum + "&pwd=" + GlobalVar.Password
				+ "&link=Money&rel=android";
	}

	/**
	 * Submits a prepaid card payment and returns a CallBackArges whose param is a message for the
	 * user and whose object is set to true only on success. The password hash is MD5(MD5(phonenum
	 * + Password) + "dianxin"), not the plain double hash of the other payment calls, and card
	 * number, card password, IMEI and device id go in the POST body rather than the URL.
	 */
	public static CallBackArges dianxinCardPay(long proid, String payType,
			String cardNo, String cardPwd) {
		CallBackArges event = new CallBackArges(false);
		HttpRequest httpNet = new HttpRequest();
		httpNet.m_hasresult = false;
		HttpRequest.PostParameterArray httpPostList = new HttpRequest.PostParameterArray();
		httpPostList.addPostParam("pwd",
				Md5.MD5(Md5.MD5(GlobalVar.phonenum + GlobalVar.Password)
						+ "dianxin"));
		httpPostList.addPostParam("cmd", "pay");
		httpPostList.addPostParam("payid", proid);
		httpPostList.addPostParam("cardtype", payType);
		httpPostList.addPostParam("cardno", cardNo);
		httpPostList.addPostParam("cardPwd", cardPwd);
		httpPostList.addPostParam("imei", PhoneApi.GetImei());
		httpPostList.addPostParam("deviceid", PhoneApi.GetDeviceId());
		String postUrl = getUserHost(true) + "dianxin_order.jsp?user="
				+ GlobalVar.phonenum;
		HttpRequest.httpSimpRespone callBackinfo = httpNet
				.PostHttpRequest(postUrl, httpPostList, 120 * 1000);
		// When the request itself fails, the transport message in strMsg is shown as it is.
		if (callBackinfo.Request) {
			HttpRequest.HttpInfoRespone exInfo = HttpRequest.HttpInfoRespone.decode(callBackinfo.strMsg,
					0);
			event.setEventParam(exInfo.m_resultMsg);
			// Success here is result code "1", not the "200" that AliPay and UPMPPay check.
			if ("1".equals(exInfo.m_resultCode)) {
				event.setEventParam(exInfo.m_resultMsg);
				event.setObject(true);
			} else {
				// On failure the server's message is read as a number and replaced by fixed text.
				// For example, a message "1004" becomes the wrong-password text, while any value
				// that matches no case gets the default text.
				int ierrno = StringUtil.StroInt(exInfo.m_resultMsg, -1);
				switch (ierrno) {
				case 0:
					exInfo.m_resultMsg = "销卡成功，订单成功";
					break;
				case 1:
					exInfo.m_resultMsg = "销卡成功，订单失败";
					break;
				case 7:
					exInfo.m_resultMsg = "卡号卡密或卡面额不符合规则";
					break;
				case 1002:
					exInfo.m_resultMsg = "本张卡密您提交过于频繁，请您稍后再试";
					break;
				case 1003:
					exInfo.m_resultMsg = "不支持的卡类型（比如电信地方卡）";
					break;
				case 1004:
					exInfo.m_resultMsg = "密码错误或充值卡无效";
					break;
				case 1006:
					exInfo.m_resultMsg = "充值卡无效";
					break;
				case 1007:
					exInfo.m_resultMsg = "卡内余额不足";
					break;
				case 1008:
					exInfo.m_resultMsg = "余额卡过期（有效期1个月）";
					break;
				case 1010:
					exInfo.m_resultMsg = "此卡正在处理中";
					break;
				case 2005:
					exInfo.m_resultMsg = "此卡已使用";
					break;
				case 2006:
					exInfo.m_resultMsg = "卡密在系统处理中";
					break;
				case 2007:
					exInfo.m_resultMsg = "该卡为假卡";
					break;
				case 2008:
					exInfo.m_resultMsg = "该卡种正在维护";
					break;
				case 2009:
					exInfo.m_resultMsg = "浙江省移动维护";
					break;
				case 2010:
					exInfo.m_resultMsg = "江苏省移动维护";
					break;
				case 2011:
					exInfo.m_resultMsg = "福建省移动维护";
					break;
				case 2012:
					exInfo.m_resultMsg = "辽宁省移动维护";
					break;
				case 3001:
					exInfo.m_resultMsg = "卡不存在";
					break;
				case 3002:
					exInfo.m_resultMsg = "卡已使用过";
					break;
				case 3003:
					exInfo.m_resultMsg = "卡已作废";
					break;
				case 3004:
					exInfo.m_resultMsg = "卡已冻结";
					break;
				case 3005:
					exInfo.m_resultMsg = "卡未激活";
					break;
				case 3006:
					exInfo.m_resultMsg = "密码不正确";
					break;
				case 3007:
					exInfo.m_resultMsg = "卡正在处理中";
					break;
				case 3101:
					exInfo.m_resultMsg = "系统错误";
					break;
				case 3102:
					exInfo.m_resultMsg = "卡已过期";
					break;
				case 10000:
					exInfo.m_resultMsg = "未知错误";
					break;
				default:
					exInfo.m_resultMsg = "系统错误";
					break;
				}
				// The translated text overwrites the param that was set before the switch.
				event.setEventParam(exInfo.m_resultMsg);
			}
		} else {
			event.setEventParam(callBackinfo.strMsg);
		}
		return event;
	}

	/**
	 * Orders an Alipay payment for product proid, sending the password as MD5 applied twice to
	 * phonenum + Password.
	 */
	public static CallBackArges AliPay(long proid) {
		CallBackArges event = new CallBackArges(false);
		HttpRequest httpNet = new HttpRequest();
		HttpRequest.PostParameterArray httpPostList = new HttpRequest.PostParameterArray();

		String postUrl = getUserHost() + "alipay_order.jsp?user="
				+ GlobalVar.phonenum + "&pwd="
				+ Md5.MD5(Md5.MD5(GlobalVar.phonenum + GlobalVar.Password))
				+ "&payid=" + proid;
		HttpRequest.httpSimpRespone callBackinfo = httpNet.PostHttpRequest(postUrl,
				httpPostList);
		if (callBackinfo.Request) {
			HttpRequest.HttpInfoRespone exInfo = HttpRequest.HttpInfoRespone.decode(callBackinfo.strMsg,
					0);
			event.setEventParam(exInfo.m_resultMsg);
			// On "200" the same response is parsed again as XML, and the text at result/msg/ is
			// Base64-decoded into the param. If that node is missing or decoding gives null, the
			// param stays m_resultMsg and the object is never set to true.
			if ("200".equals(exInfo.m_resultCode)) {
				Document doc = Xml.loadString(callBackinfo.strMsg);
				String docBase64 = Xml.getStringByNode(Xml.GetNodeByPath(doc,
						"result/msg/"));
				if (docBase64 != null) {
					byte[] debyte = AlipayBase64.decode(docBase64);
					if (debyte != null) {
						// new String(byte[]) decodes with the platform default charset.
						String info = new String(debyte);
						event.setEventParam(info);
						event.setObject(true);
					}
				}
			} else {
				event.setEventParam(exInfo.m_resultMsg);
			}
		} else {
			event.setEventParam(callBackinfo.strMsg);
		}
		return event;
	}

	/**
	 * 向服务器请求银联支付订单
	 * 
	 * @param proid
	 * @return
	 */
	public static CallBackArges UPMPPay(long proid) {
		// Works like AliPay, except that on "200" the whole raw response string, not a decoded
		// field, becomes the param.
		CallBackArges event = new CallBackArges(false);
		HttpRequest httpNet = new HttpRequest();
		HttpRequest.PostParameterArray httpPostList = new HttpRequest.PostParameterArray();
		String postUrl = getUserHost() + "upmp_order.jsp?user="
				+ GlobalVar.phonenum + "&pwd="
				+ Md5.MD5(Md5.MD5(GlobalVar.phonenum + GlobalVar.Password))
				+ "&payid=" + proid;
		HttpRequest.httpSimpRespone callBackinfo = httpNet.PostHttpRequest(postUrl,
				httpPostList);
		if (callBackinfo.Request) {
			HttpRequest.HttpInfoRespone exInfo = HttpRequest.HttpInfoRespone.decode(callBackinfo.strMsg,
					0);
			event.setEventParam(exInfo.m_resultMsg);
			if ("200".equals(exInfo.m_resultCode)) {
				event.setEventParam(callBackinfo.strMsg);
				event.setObject(true);
			} else {
				event.setEventParam(exInfo.m_resultMsg);
			}
		} else {
			event.setEventParam(callBackinfo.strMsg);
		}
		return event;
	}

	/**
	 * Refreshes the share texts on a new thread, so the caller returns at once and gets no result.
	 */
	public static void UpdateShareInfo() {
		new Thread() {
			@Override
			public void run() {
				// This check runs before Looper.prepare, so a call while logged out ends the
				// thread without preparing a Looper.
				if (GlobalVar.phonenum == null || GlobalVar.phonenum.equals("")) {
					return;// 还未登陆不执行
				}
				Looper.prepare();
				HttpRequest httpNet = new HttpRequest();
				HttpRequest.PostParameterArray httpPostList = new HttpRequest.PostParameterArray();
				String postUrl = getUserHost()
						+ "GetUserShareInfo.jsp?user="
						+ GlobalVar.phonenum
						+ "&pwd="
						+ Md5.MD5(Md5.MD5(GlobalVar.phonenum
								+ GlobalVar.Password));
				HttpRequest.httpSimpRespone callBackinfo = httpNet.PostHttpRequest(postUrl,
						httpPostList);
				if (callBackinfo.Request) {
					HttpRequest.HttpInfoRespone info = HttpRequest.HttpInfoRespone.decode(
							callBackinfo.strMsg, 0);
					// Five nodes are read and stored at fixed indexes 0 to 4 in the order sms,
					// weixin, qq, title, icon, and readers of AppSettingApi must use the same
					// indexes. On any failure nothing is stored, so the earlier values remain.
					if ("200".equals(info.m_resultCode)) {
						Document doc = Xml.loadString(callBackinfo.strMsg);
						String sms = Xml.getStringByNode(Xml.GetNodeByPath(doc,
								"result/sms/"));
						String weixin = Xml.getStringByNode(Xml.GetNodeByPath(
								doc, "result/weixin/"));
						String qq = Xml.getStringByNode(Xml.GetNodeByPath(doc,
								"result/qq/"));
						String title = Xml.getStringByNode(Xml.GetNodeByPath(
								doc, "result/title/"));
						String icon = Xml.getStringByNode(Xml.GetNodeByPath(
								doc, "result/icon/"));
						AppSettingApi.SetInvertMessage(0, sms);
						AppSettingApi.SetInvertMessage(1, weixin);
						AppSettingApi.SetInvertMessage(2, qq);
						AppSettingApi.SetInvertMessage(3, title);
						AppSettingApi.SetInvertMessage(4, icon);
					}
				}
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();

			}
		}.start();
	}

	/**
	 * Resolves host with a blocking DNS lookup. It returns the address as text, or the empty
	 * string when the name cannot be resolved, so callers must check for "" rather than null.
	 */
	public static String GetInetAddress(String host) {
		String IPAddress = "";
		InetAddress address = null;
		try {
			address = InetAddress.getByName(host);
			IPAddress = address.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

		return IPAddress;
	}
}
