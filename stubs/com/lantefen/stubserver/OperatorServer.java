/*
 * Stands in for the operator's servers: the HTTP pages that ServerIp builds (account, balance, call
 * detail records, catalogue, share texts, feedback, update, orders, web pages, crash reports) and the UDP
 * callback service. It listens on 127.0.0.1 (ephemeral ports), answers plain HTTP and HTTPS on one port
 * (its own certificate, operator.p12, which it also makes the JVM's trust store), keeps accounts and their data in
 * memory, places no call and takes no payment: a card or order is paid only by a test's own call,
 * and a verification code is read only by a test's own call (codeFor).
 */
package com.lantefen.stubserver;

import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.api.net.ServerIp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OperatorServer {

	/** One call of an account: callee, start (ms), length (s), charge; a cancelled callback request is not listed. */
	public static class Call {
		public final String to;
		public final long start;
		public final int seconds;
		public final BigDecimal money;
		public boolean cancelled;

		Call(String to, long start, int seconds, BigDecimal money) {
			this.to = to;
			this.start = start;
			this.seconds = seconds;
			this.money = money;
		}
	}

	static class Account {
		String password;
		BigDecimal balance;
		final List<Call> calls = new ArrayList<Call>();

		Account(String password, BigDecimal balance) {
			this.password = password;
			this.balance = balance;
		}
	}

	// The operator's catalogue: payId, price (yuan), credit (通币), pay modes (1 UnionPay, 2 Alipay, 3-5 cards)
	static final String[][] PRODUCTS = { { "1", "10", "10", "1,2,3,4,5" }, { "2", "30", "33", "1,2,3,4,5" },
			{ "3", "50", "60", "1,2,3,4,5" }, { "4", "100", "130", "1,2,5" }, { "5", "300", "420", "1,2" } };
	static final String[][] HELP = { { "如何充值", "在充值页选择金额和支付方式", "money", "selectPayItem" },
			{ "如何免费赚通币", "邀请好友注册或分享到微信、QQ", "share", "share" },
			{ "回拨电话", "服务器先后呼叫您和对方，每分钟1.5通币", "money", "callback" } };
	static final String RATE = "网络电话每分钟1通币，回拨每分钟1.5通币";
	static final String ICON = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQ63gKAAJTAYzS8q3uAAAAAElFTkSuQmCC";

	/** The server's key and its certificate for 127.0.0.1. */
	static final String KEYSTORE = "stubs/com/lantefen/stubserver/operator.p12", STOREPASS = "operator";

	private static OperatorServer running;

	private final ServerSocket front; // the port ServerIp points at: a TLS handshake goes on to https, the rest to http
	private final HttpServer http;
	private final HttpsServer https;
	private final DatagramSocket udp;
	private final ExecutorService pool;
	private final Random random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	private final Map<String, String> codes = new HashMap<String, String>(); // number -> code issued
	private final Map<String, String> verified = new HashMap<String, String>(); // number -> code verified
	private final Map<String, String> answered = new HashMap<String, String>(); // user|to|key -> UDP answer
	private final Map<String, String> cards = new HashMap<String, String>(); // card number -> password, "" once used
	/** Alipay / UnionPay orders: number -> { user, payId, "unpaid" or "paid" }. */
	public final Map<String, String[]> orders = new LinkedHashMap<String, String[]>();
	/** Request parameters of each feedback (SaveReturnInfo), crash report (sysbug) and invite (SmsToFriend). */
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> crashReports = new CopyOnWriteArrayList<Map<String, String>>();
	public final List<Map<String, String>> invites = new CopyOnWriteArrayList<Map<String, String>>();
	/** Pages that got an account's own password or a card's secret over plain HTTP. */
	public final List<String> passwordsInClear = new CopyOnWriteArrayList<String>();
	/** System parameters that GetParam.jsp hands out. */
	public final Map<String, String> params = new LinkedHashMap<String, String>();
	private String codeType = "sms";
	private String latestVersion = "1.0";
	private String latestInfo = "";

	private OperatorServer() throws IOException {
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "operator-server");
			t.setDaemon(true);
			return t;
		});
		InetAddress local = InetAddress.getByName("127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(local, 0), 0);
		https = HttpsServer.create(new InetSocketAddress(local, 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(tls()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", this::handle);
			server.setExecutor(pool);
			server.start();
		}
		front = new ServerSocket(0, 50, local);
		pool.execute(this::serveFront);
		udp = new DatagramSocket(new InetSocketAddress(local, 0));
		pool.execute(this::serveCallbacks);
		params.put("frequency", "16000");
		params.put("needWebRTC", "0");
		params.put("shouldSetupAudioBeforeInit", "0");
		params.put("UseModeApi", "0");
		params.put("snd_speaker_level", "1.0");
		params.put("snd_mic_level", "1.0");
		params.put("echo_cancellation_tail", "200");
	}

	/** TLS with the server's own certificate, which the app's connections trust as the JVM's trust store. */
	private static SSLContext tls() throws IOException {
		try (FileInputStream in = new FileInputStream(KEYSTORE)) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, STOREPASS.toCharArray());
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, STOREPASS.toCharArray());
			System.setProperty("javax.net.ssl.trustStore", new File(KEYSTORE).getAbsolutePath());
			System.setProperty("javax.net.ssl.trustStorePassword", STOREPASS);
			System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls;
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	/** Starts the server (once) and returns the running one. */
	public static synchronized OperatorServer start() {
		if (running == null) {
			try {
				running = new OperatorServer();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return running;
	}

	public void stop() {
		synchronized (OperatorServer.class) {
			if (running == this)
				running = null;
		}
		http.stop(0);
		https.stop(0);
		try {
			front.close();
		} catch (IOException e) {
			// already closed
		}
		udp.close();
		pool.shutdownNow();
	}

	/** Points ServerIp's host fields at this server. */
	public void pointServerIp() {
		String host = "127.0.0.1:" + front.getLocalPort() + "/api/";
		ServerIp.g_domainUrlApi = host;
		ServerIp.g_domainUrlCallback = host;
		ServerIp.g_domainUrlOther = host;
		ServerIp.g_domainUrlUser = host;
		ServerIp.g_callbackip = "127.0.0.1";
		ServerIp.g_callbackport = udp.getLocalPort();
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + front.getLocalPort() + "/api/";
	}

	// ---- test hooks ----

	public synchronized void addAccount(String phone, String password, double balance) {
		accounts.put(phone, new Account(password, BigDecimal.valueOf(balance)));
	}

	public synchronized BigDecimal balanceOf(String phone) {
		Account a = accounts.get(phone);
		return a == null ? null : a.balance;
	}

	/** The code last issued to this number and not yet verified (what the SMS or voice call would tell). */
	public synchronized String codeFor(String phone) {
		return codes.get(phone);
	}

	/** How codes are delivered from now on: "sms" or "voip". */
	public synchronized void setCodeType(String type) {
		codeType = type;
	}

	/** A finished call of the account, charged to its balance. */
	public synchronized void addCall(String phone, String to, Date start, int seconds, double money) {
		Account a = accounts.get(phone);
		a.calls.add(new Call(to, start.getTime(), seconds, BigDecimal.valueOf(money)));
		a.balance = a.balance.subtract(BigDecimal.valueOf(money));
	}

	public synchronized List<Call> calls(String phone) {
		return new ArrayList<Call>(accounts.get(phone).calls);
	}

	/** The latest version; an older app is offered it (info lines split by "||"). */
	public synchronized void setLatestVersion(String version, String info) {
		latestVersion = version;
		latestInfo = info;
	}

	/** A valid prepaid card: the next payment with it is paid. */
	public synchronized void addCard(String cardNo, String cardPwd) {
		cards.put(cardNo, cardPwd);
	}

	/** Marks an Alipay / UnionPay order paid and credits its account; false if unknown or already paid. */
	public synchronized boolean payOrder(String orderNo) {
		String[] o = orders.get(orderNo);
		if (o == null || o[2].equals("paid"))
			return false;
		o[2] = "paid";
		Account a = accounts.get(o[0]);
		a.balance = a.balance.add(new BigDecimal(product(o[1])[2]));
		return true;
	}

	// ---- HTTP ----

	private void serveFront() {
		while (!front.isClosed()) {
			try {
				Socket client = front.accept();
				pool.execute(() -> relay(client));
			} catch (IOException | RejectedExecutionException e) {
				// closed by stop()
			}
		}
	}

	/** Hands a connection on to the TLS or the plain server, told by its first byte (22 opens a TLS handshake). */
	private void relay(Socket client) {
		try (Socket c = client; Socket inner = new Socket()) {
			PushbackInputStream in = new PushbackInputStream(c.getInputStream());
			int first = in.read();
			if (first < 0)
				return;
			in.unread(first);
			inner.connect((first == 22 ? https : http).getAddress());
			pool.execute(() -> pump(in, inner));
			pump(inner.getInputStream(), c);
		} catch (IOException | RejectedExecutionException e) {
			// the client or the server closed the connection, or stop() came first
		}
	}

	private static void pump(InputStream in, Socket to) {
		try {
			in.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
			// the other side is gone
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new LinkedHashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), q);
		if ("POST".equals(ex.getRequestMethod()))
			parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), q);
		String path = ex.getRequestURI().getPath();
		String page = path.substring(path.lastIndexOf('/') + 1);
		if (!(ex instanceof HttpsExchange) && exposes(q))
			passwordsInClear.add(page);
		byte[] body = null;
		String type = "text/xml; charset=UTF-8";
		if (page.equals("downpkg.jsp")) {
			body = packageFile();
			type = "application/vnd.android.package-archive";
		} else if (page.equals("icon.png")) {
			body = Base64.getDecoder().decode(ICON);
			type = "image/png";
		} else {
			String s = answer(page, q);
			if (s != null) {
				body = s.getBytes(StandardCharsets.UTF_8);
				if (s.startsWith("<html>"))
					type = "text/html; charset=UTF-8";
			}
		}
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.getResponseHeaders().set("Content-Type", type);
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	private synchronized String answer(String page, Map<String, String> q) {
		String user = q.get("username") != null ? q.get("username") : q.get("user");
		String pwd = q.get("pwd");
		String no = refused(user, pwd);
		Account a = no == null ? accounts.get(user) : null;
		String base = baseUrl();
		switch (page) {
		case "UserGetCheckNum.jsp": {
			if (user == null || !user.matches("1\\d{10}"))
				return xml(ret("1", "手机号码不正确"));
			// digits 1-9 only: on the app's code screen the keypad's 0 key turns into "back" (上一步)
			codes.put(user, String.valueOf(111111 + random.nextInt(888889)).replace('0', '9'));
			return xml(ret("0", "验证码已发出") + "<type>" + codeType + "</type>");
		}
		case "UserCheckNum.jsp": {
			String code = codes.get(user);
			if (code == null)
				return xml(ret("1", "请先获取验证码"));
			if (!code.equals(pwd))
				return xml(ret("2", "验证码错误，请重新输入"));
			codes.remove(user);
			verified.put(user, code);
			return xml(ret("0", "验证成功"));
		}
		case "UserRegister.jsp": {
			// logs in with the account's password; registers (or resets the password) with a verified
			// code (regmode 1), or creates the account from the SIM (regmode 0: the SIM serial is the password)
			Account old = user == null ? null : accounts.get(user);
			if (user == null || user.isEmpty() || pwd == null || pwd.isEmpty())
				return xml(ret("1", "账号或密码为空"));
			if (old != null && old.password.equals(pwd))
				return xml(ret("0", "登录成功"));
			if ("1".equals(q.get("regmode")) && pwd.equals(verified.get(user))) {
				verified.remove(user);
				if (old == null)
					accounts.put(user, new Account(pwd, BigDecimal.ZERO));
				else
					old.password = pwd;
				return xml(ret("0", "注册成功"));
			}
			if ("0".equals(q.get("regmode")) && old == null) {
				accounts.put(user, new Account(pwd, BigDecimal.ZERO));
				return xml(ret("0", "注册成功"));
			}
			return xml(ret("2", old == null ? "请先验证手机号码" : "密码错误，请重新验证手机号码"));
		}
		case "UserBalance.jsp":
			return xml(no != null ? ret("1", no) : ret("0", money(a.balance)));
		case "GetParam.jsp": {
			if (no != null)
				return xml(ret("1", no));
			StringBuilder sb = new StringBuilder(ret("200", "ok"));
			for (Map.Entry<String, String> e : params.entrySet())
				sb.append('<').append(e.getKey()).append('>').append(esc(e.getValue())).append("</").append(e.getKey()).append('>');
			return xml(sb.toString());
		}
		case "GetCdrInfo.jsp":
			return no != null ? xml(ret("1", no)) : cdr(a, q.get("sdate"), q.get("edate"));
		case "GetMoneyHelpItem.jsp": {
			StringBuilder sb = new StringBuilder("<retVal main_memo=\"" + RATE + "\"/>");
			for (String[] h : HELP)
				sb.append(item("title", h[0], "desc", h[1], "image", h[2], "method", h[3]));
			return xml(sb.toString());
		}
		case "GetPayMainItem01.jsp": {
			StringBuilder sb = new StringBuilder("<retVal main_memo=\"充值即时到账，" + RATE + "\"/>");
			for (String[] p : PRODUCTS)
				sb.append(item("image", "money", "paymodes", p[3], "price", p[1], "payId", p[0], "method", "selectPayItem",
						"t1", "充" + p[1] + "元", "t2", "到账" + p[2] + "通币", "d1", "网络电话和回拨通用", "d2", "永久有效"));
			return xml(sb.toString());
		}
		case "UserShareitem.jsp": {
			String link = base + "downpkg.jsp?|微通省钱电话|打电话省钱，注册送通币|";
			return xml("<retVal main_memo=\"邀请好友注册，每位送您30通币\"/>"
					+ item("title", "微信好友", "desc", "邀请微信好友", "image", "weixin", "method", "shareweixinhaoyou", "param", link + "YOUR_WEIXIN_APP_ID")
					+ item("title", "微信朋友圈", "desc", "分享到朋友圈", "image", "weixinpenyou", "method", "shareweixinpenyou", "param", link + "YOUR_WEIXIN_APP_ID")
					+ item("title", "QQ好友", "desc", "邀请QQ好友", "image", "qq", "method", "shareqq", "param", link + base + "icon.png")
					+ item("title", "有米积分墙", "desc", "下载应用赚通币", "image", "youmi", "method", "youmi")
					+ item("title", "米迪积分墙", "desc", "下载应用赚通币", "image", "midi", "method", "midi"));
		}
		case "GetUserShareInfo.jsp": {
			if (no != null)
				return xml(ret("1", no));
			String link = base + "downpkg.jsp?user=" + user, invite = "我在用微通省钱电话，通话清晰又省钱，下载注册送通币：" + link;
			return xml(ret("200", "ok") + "<sms>" + esc(invite) + "</sms><weixin>" + esc(invite) + "</weixin><qq>" + esc(invite)
					+ "</qq><title>微通省钱电话</title><icon>" + esc(base + "icon.png") + "</icon>");
		}
		case "SaveReturnInfo.jsp": {
			if (q.get("text") == null || q.get("text").trim().isEmpty())
				return xml(ret("1", "请填写意见内容"));
			feedback.add(q);
			return xml(ret("0", "谢谢您的意见"));
		}
		case "getdownpkg.jsp":
			if (older(q.get("ver"), latestVersion))
				return xml(ret("1", "有新版本") + "<flag>1</flag><info>" + esc(latestInfo) + "</info><downurl>"
						+ esc(base + "downpkg.jsp?user=" + (user == null ? "" : user)) + "</downurl>");
			return xml(ret("0", "已是最新版本") + "<flag>0</flag><info>已是最新版本</info>");
		case "dianxin_order.jsp": {
			String[] p = product(q.get("payid"));
			String card = cards.get(q.get("cardno"));
			String err = no != null ? "3101" : p == null ? "7" : !q.getOrDefault("cardtype", "").matches("SZX|UNICOM|TELECOM") ? "1003"
					: card == null ? "3001" : card.isEmpty() ? "3002" : !card.equals(q.get("cardPwd")) ? "3006" : null;
			if (err != null)
				return xml(ret("2", err));
			cards.put(q.get("cardno"), "");
			a.balance = a.balance.add(new BigDecimal(p[2]));
			return xml(ret("1", "，已到账" + p[2] + "通币"));
		}
		case "alipay_order.jsp":
		case "upmp_order.jsp": {
			String[] p = product(q.get("payid"));
			if (no != null || p == null)
				return xml(ret("1", no != null ? no : "充值项目不存在"));
			boolean ali = page.startsWith("alipay");
			String order = (ali ? "A" : "U") + System.currentTimeMillis() + orders.size();
			orders.put(order, new String[] { user, p[0], "unpaid" });
			if (ali)
				return xml(ret("200", Base64.getEncoder().encodeToString(("out_trade_no=\"" + order + "\"&subject=\"充" + p[1]
						+ "元\"&body=\"到账" + p[2] + "通币\"&total_fee=\"" + p[1] + "\"").getBytes(StandardCharsets.UTF_8))));
			return xml(ret("200", order) + "<paytype>01</paytype>");
		}
		case "SmsToFriend.jsp":
			if (no != null)
				return xml(ret("1", no));
			invites.add(q);
			return xml(ret("0", "邀请已记录"));
		case "sysbug.jsp":
			crashReports.add(q);
			return xml(ret("0", "ok"));
		case "UserSearchMoney.jsp": {
			if (no != null)
				return html("我的账户", "<p>" + esc(no) + "</p>");
			StringBuilder sb = new StringBuilder("<p>账号 " + esc(user) + " 余额 " + money(a.balance) + " 通币</p><p>已邀请的好友：</p>");
			for (Map<String, String> i : invites)
				if (user.equals(i.get("user")))
					sb.append("<p>").append(esc(i.get("to"))).append(" <a href=\"changtong:/againinvite|").append(esc(i.get("to")))
							.append("\">再次提醒</a></p>");
			sb.append("<p><a href=\"changtong:/goto_youmi\">有米积分墙</a> <a href=\"changtong:/goto_midi\">米迪积分墙</a></p>");
			return html("我的账户", sb.toString());
		}
		case "UserPayBig.jsp": {
			StringBuilder sb = new StringBuilder();
			for (String[] p : PRODUCTS)
				if (Integer.parseInt(p[1]) >= 100)
					sb.append("<p><a href=\"changtong:/selectPayItem|").append(p[0]).append('|').append(p[1]).append('|').append(p[3])
							.append('|').append(Base64.getEncoder().encodeToString(("充" + p[1] + "元到账" + p[2] + "通币").getBytes(StandardCharsets.UTF_8)))
							.append("\">充").append(p[1]).append("元，到账").append(p[2]).append("通币</a></p>");
			return html("大额充值", sb.toString());
		}
		case "PayHelp.jsp":
			return html("充值说明", "<p>在充值页选择金额，再选择银联、支付宝或充值卡支付，到账后即可通话。</p><p>" + RATE
					+ "</p><p><a href=\"UserPayBig.jsp?username=" + esc(q.getOrDefault("username", "")) + "&amp;pwd=" + esc(q.getOrDefault("pwd", ""))
					+ "\">大额充值</a></p>");
		case "about.jsp":
			return html("关于微通", "<p>微通省钱电话 " + esc(latestVersion) + "</p><p>" + RATE + "</p><p><a href=\"changtong:/targeturl|" + base
					+ "downpkg.jsp?user=" + esc(q.getOrDefault("username", "")) + "\">下载最新版本</a></p>");
		}
		return null;
	}

	/** True when the request carries a card's secret or an account's own password as it is. */
	private synchronized boolean exposes(Map<String, String> q) {
		String user = q.get("username") != null ? q.get("username") : q.get("user");
		Account a = user == null ? null : accounts.get(user);
		return q.containsKey("cardPwd") || a != null && a.password.equals(q.get("pwd"));
	}

	/** Why user/pwd is refused, or null: pwd is one of the forms the app sends of the account's password. */
	private String refused(String user, String pwd) {
		Account a = user == null ? null : accounts.get(user);
		if (a == null)
			return "账号不存在，请先注册";
		String h = Md5.MD5(user + a.password);
		for (String form : new String[] { a.password, h, Md5.MD5(user + "u53s4r" + a.password), Md5.MD5(h), Md5.MD5(h + "dianxin") })
			if (form.equalsIgnoreCase(pwd))
				return null;
		return "密码错误，请重新登录";
	}

	private String cdr(Account a, String sdate, String edate) {
		SimpleDateFormat day = new SimpleDateFormat("yyyy-M-d"), time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		day.setLenient(false);
		long from, to;
		if (sdate == null || edate == null)
			return xml(ret("1", "日期格式错误"));
		try {
			from = day.parse(sdate).getTime();
			to = day.parse(edate).getTime() + 24L * 3600 * 1000;
		} catch (ParseException e) {
			return xml(ret("1", "日期格式错误"));
		}
		StringBuilder items = new StringBuilder();
		BigDecimal total = BigDecimal.ZERO;
		for (Call c : a.calls)
			if (!c.cancelled && c.start >= from && c.start < to) {
				total = total.add(c.money);
				items.append(item("phone", c.to, "startime", time.format(new Date(c.start)), "calltime", String.valueOf(c.seconds), "money", money(c.money)));
			}
		return xml("<retVal money=\"" + money(total) + "\"/>" + items);
	}

	private static String[] product(String payId) {
		for (String[] p : PRODUCTS)
			if (p[0].equals(payId))
				return p;
		return null;
	}

	private synchronized byte[] packageFile() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(out)) {
			zip.putNextEntry(new ZipEntry("version.txt"));
			zip.write(latestVersion.getBytes(StandardCharsets.UTF_8));
			// Where the operator serves the app's package, this is a small zip of version.txt and
			// 20000 bytes from a Random seeded with the version's hash, so one version always
			// downloads the same bytes.
			byte[] payload = new byte[20000];
			new Random(latestVersion.hashCode()).nextBytes(payload);
			zip.putNextEntry(new ZipEntry("payload.bin"));
			zip.write(payload);
		}
		return out.toByteArray();
	}

	// ---- UDP callback service ----

	private void serveCallbacks() {
		byte[] buf = new byte[4096];
		while (!udp.isClosed()) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				udp.receive(p);
				String req = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				byte[] out = callback(field(req, "user"), field(req, "pwd"), field(req, "to"), field(req, "key")).getBytes(StandardCharsets.UTF_8);
				udp.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
			} catch (IOException e) {
				// closed by stop(), or the sender is gone
			}
		}
	}

	/** Answers one request; a repeat (same user, callee and key: a cancel may share the request's key) gets the same answer and is not counted again. */
	private synchronized String callback(String user, String pwd, String to, String key) {
		String done = answered.get(user + "|" + to + "|" + key);
		if (done != null)
			return done;
		String no = refused(user, pwd), ret;
		Account a = accounts.get(user);
		if (no != null) {
			ret = udpAnswer("403", no);
		} else if ("0".equals(to)) {
			for (int i = a.calls.size() - 1; i >= 0; i--)
				if (a.calls.get(i).seconds == 0 && !a.calls.get(i).cancelled) {
					a.calls.get(i).cancelled = true;
					break;
				}
			ret = udpAnswer("0", "呼叫已取消");
		} else if (!to.matches("\\+?\\d{3,}")) {
			ret = udpAnswer("400", "被叫号码不正确");
		} else if (a.balance.signum() <= 0) {
			ret = udpAnswer("410", "余额不足，请充值");
		} else {
			a.calls.add(new Call(to, System.currentTimeMillis(), 0, BigDecimal.ZERO));
			ret = udpAnswer("0", "回拨请求已受理，请注意接听来电");
		}
		answered.put(user + "|" + to + "|" + key, ret);
		return ret;
	}

	private static String udpAnswer(String code, String message) {
		return "ret:" + code + "\r\nmessage:" + message + "\r\n";
	}

	private static String field(String req, String name) {
		for (String line : req.split("\r\n"))
			if (line.startsWith(name + ":"))
				return line.substring(name.length() + 1).trim();
		return "";
	}

	// ---- helpers ----

	private static void parse(String s, Map<String, String> q) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// kept as sent
			}
			q.putIfAbsent(k, v);
		}
	}

	/** True when version a is older than b (dotted numbers). */
	static boolean older(String a, String b) {
		String[] x = a == null ? new String[0] : a.split("\\D+"), y = b.split("\\D+");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			long u = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0, v = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
			if (u != v)
				return u < v;
		}
		return false;
	}

	private static String money(BigDecimal m) {
		return m.signum() == 0 ? "0" : m.stripTrailingZeros().toPlainString();
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String ret(String code, String msg) {
		return "<retVal>" + code + "</retVal><msg>" + esc(msg) + "</msg>";
	}

	private static String xml(String inner) {
		return "<result>" + inner + "</result>";
	}

	private static String item(String... attrs) {
		StringBuilder sb = new StringBuilder("<item");
		for (int i = 0; i < attrs.length; i += 2)
			sb.append(' ').append(attrs[i]).append("=\"").append(esc(attrs[i + 1])).append('"');
		return sb.append("/>").toString();
	}

	private static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body + "</body></html>";
	}
}
