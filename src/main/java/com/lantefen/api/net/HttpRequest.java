/*
 * Builds and runs HTTP GET and form-POST requests over HttpURLConnection and packs each outcome
 * into an httpSimpRespone. It also offers network-type checks, a parser for tagged server replies,
 * and background error reports sent with Apache HttpClient. A request runs in this order:
 * PostHttpRequest sets the instance timeouts, the instance getUrlConnection gets a configured
 * connection from the static factory and adds the gzip header, WriteHttpPostStream writes the form
 * body from PostParmes, and getHttpResponse reads the status and body or error stream, then
 * disconnects. The timeouts, PostParmes, timer and m_hasresult are instance fields shared by these
 * calls, so they must be set before the connection is built.
 */
package com.lantefen.api.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequest {
	
	/**
	 * One form field. Value may be any object: it is sent through toString and URL-encoded, and a
	 * null Value is sent as an empty value.
	 */
	public static class PostParameter{
		public String Key;
		public Object Value;
		public void setParamData(String key,Object value){
			this.Key = key;
			this.Value = value;
		}
	}
	
	/**
	 * Keeps fields in insertion order, and duplicate keys are kept as separate entries.
	 * WriteHttpPostStream reads the list through getPostParmes.
	 */
	public static class PostParameterArray{
		private ArrayList<PostParameter> list_P;
		public PostParameterArray(){
			this.list_P = new ArrayList<PostParameter>();
		}
		public void addPostParam(String key,Object value){
			PostParameter pd = new PostParameter();
			pd.setParamData(key, value);
			this.list_P.add(pd);
		}
		public ArrayList<PostParameter> getPostParmes(){return this.list_P;}
	}
	
	/**
	 * 
	 * @param isGetNetWork
	 * @return 通过网络获取信息默认是20秒，不然是25秒
	 */
	public static int getDefaultHttpTimeout(boolean isGetNetWork) {
		// Example: true gives 20000 ms, used for both timeouts by the GET path. False gives 25000
		// ms, used by the POST paths and the Apache clients.
		return isGetNetWork ? 20000 : 25000;
	}

	/**
	 * Despite its name, this defers to the platform default hostname verifier, so the certificate
	 * host is still checked on every HTTPS connection the static factory opens.
	 */
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
		}
	};

	/**
	 * Connect timeout in ms. The 1500 default is overwritten by every PostHttpRequest overload
	 * before a connection is built.
	 */
	int TimerOut = 1500;
	/**
	 * Read timeout in ms, applied through setReadTimeout. Like TimerOut, each request overload
	 * resets it first.
	 */
	int GetResultTimerOut = 1500;
	/**
	 * When true, a successful body has "<br/>", "<br />" and line breaks stripped in
	 * getHttpResponse. Set it false to get the raw body.
	 */
	public boolean m_hasresult = true;
	/**
	 * Set by the POST overloads and read by WriteHttpPostStream. It is cleared only after a write
	 * that returns without throwing.
	 */
	PostParameterArray PostParmes = null;
	
	/**
	 * 
	 * @param aConnectionTimerOut
	 * @param aResponseTimerOut
	 */
	public void SetTimerOut(int aConnectionTimerOut,int aResponseTimerOut){
		this.TimerOut = aConnectionTimerOut;
		this.GetResultTimerOut = aResponseTimerOut;
	}
	
	/**
	 * Maps any thrown exception to a failed response: returnCode 500, Request false. Only an
	 * exception whose class is exactly SocketTimeoutException gets the timeout text; subclasses
	 * take the generic branch. A null exception message is replaced with a fixed English hint.
	 */
	private void SetExceptionInfo(Exception exception,httpSimpRespone pcb){
		pcb.returnCode = 500;
    	pcb.Request = false;
		pcb.strResponeErrorInfo = exception.getMessage();
		if(exception.getClass().equals(SocketTimeoutException.class)){
			pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_timerout);
			if(pcb.strResponeErrorInfo == null) pcb.strResponeErrorInfo = "socket timeout"; //设置连接超时，说明网络有问题
		}else{
			pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_response);
			if(pcb.strResponeErrorInfo == null) pcb.strResponeErrorInfo = "unknow error";
		}
		if(GlobalVar.g_IsDebug) exception.printStackTrace();
	}
	/**
	 * 
	 * @param aGetUrl
	 * @return 通过 get 的方式进行请求
	 */
	public httpSimpRespone PostHttpRequest(String aGetUrl){
		// The device, platform, app and version parameters are always appended with a leading "&",
		// so aGetUrl is expected to carry a query string already.
		aGetUrl += "&device=" + AppApi.GetPhoneDevice()+"&platform=Android&app="+AppApi.getPackageName()+"&ver="+AppApi.getWeitongVersion(false);
		httpSimpRespone pcb = new httpSimpRespone();
		try {
			// Both the connect and read timeouts become 20000 ms for this request.
			this.SetTimerOut(HttpRequest.getDefaultHttpTimeout(true),HttpRequest.getDefaultHttpTimeout(true));
			HttpURLConnection conn = getUrlConnection(aGetUrl,false);
			// getHttpResponse catches its own errors and disconnects. The outer catch handles
			// failures before that point, such as in the URL-building calls.
			this.getHttpResponse(pcb, conn);
			
		} catch (Exception e) {
			this.SetExceptionInfo(e, pcb);
		}
		return pcb;
	}
	
	/**
	 * 
	 * @param PostUrl
	 * @param pda
	 * @return 通过                     post 的方式进行请求  
	 */
	public httpSimpRespone PostHttpRequest(String PostUrl,PostParameterArray pda) {
		httpSimpRespone pcb = new httpSimpRespone();
		PostParmes = pda;
		// Timestamp-based boundary string. It is passed to the factory, but the instance factory
		// always requests a non-upload POST, so the body is sent form-urlencoded and the boundary
		// is not used in the headers.
		timer = "------" + new Date().getTime();
		this.SetTimerOut(HttpRequest.getDefaultHttpTimeout(false),HttpRequest.getDefaultHttpTimeout(false));
		// This may return null, for example on a malformed URL. Then no body is written, and
		// getHttpResponse receives null and fills the no-network message.
		HttpURLConnection conn = this.getUrlConnection(PostUrl, true);
		try {
			if (conn != null && pda != null) {
				// getOutputStream opens the connection. WriteHttpPostStream then writes and closes
				// the stream, and only after that does the response get read.
				this.WriteHttpPostStream(conn.getOutputStream());
				PostParmes = null;
			}
			this.getHttpResponse(pcb, conn);
		} catch (Exception e) {
			if(conn != null){
				try {
					conn.disconnect();
				} catch (Exception e2) {
					AppApi.WriteLog(3, e2.getMessage());
				}
			}
			AppApi.WriteLog(3, e.getMessage());
			// This passes the error text as a String, which gives Request false with the message
			// in strResponeErrorInfo. If the exception message is null, the null-object branch
			// runs instead.
			this.getHttpResponse(pcb, e.getMessage());
		}
		return pcb;
	}
	
	@SuppressWarnings("unused")
	public httpSimpRespone PostHttpRequest(String PostUrl,PostParameterArray pda,int TimeOut) {
		httpSimpRespone pcb = new httpSimpRespone();
		PostParmes = pda;
		timer = "------" + new Date().getTime();
		this.SetTimerOut(HttpRequest.getDefaultHttpTimeout(false),TimeOut);
		HttpURLConnection conn = this.getUrlConnection(PostUrl, true);
		try {
			if (conn != null && pda != null) {
				this.WriteHttpPostStream(conn.getOutputStream());
				PostParmes = null;
			}
			this.getHttpResponse(pcb, conn);
		} catch (Exception e) {
			if(conn != null){
				try {
					conn.disconnect();
				} catch (Exception e2) {
					AppApi.WriteLog(3, e2.getMessage());
				}
			}
			AppApi.WriteLog(3, e.getMessage());
			this.getHttpResponse(pcb, e.getMessage());
		}
		return pcb;
	}
	
	/**
	 * Serialises PostParmes as key=value pairs, each followed by "&", with values URL-encoded in
	 * GlobalVar.g_charCode. Keys are written as they are. Example: a="x y" and b=null give
	 * "a=x+y&b=&". It returns the byte count written, or 0 when nothing is written. Errors are
	 * only logged, and the stream is closed in every case.
	 */
	private int WriteHttpPostStream(OutputStream outstream){
		int PostContextLength = 0;
		try {
			if (PostParmes != null) {
				StringBuilder sb = new StringBuilder();
				for(PostParameter pd: PostParmes.getPostParmes()){
					if(pd != null){
						sb.append(pd.Key).append("=");
						if(pd.Value == null){ sb.append(""); }
						else{
							sb.append(URLEncoder.encode(pd.Value.toString(), GlobalVar.g_charCode));
						}
						sb.append("&");
					}
				}
				// An empty or all-null parameter list writes nothing. The stream is still closed,
				// so the request goes out with an empty body.
				if(sb.length() > 0){
					byte[] temppost = sb.toString().getBytes(GlobalVar.g_charCode);
					PostContextLength += temppost.length;
					outstream.write(temppost);
					sb.setLength(0);
				}
			}
		} catch (Exception e) {
			AppApi.WriteLog(3, e.getMessage());
		}finally{
			if(outstream != null){
				try {
					outstream.close();
				} catch (IOException e) {
				}
			}
		}
		return PostContextLength;
	}
	
	/**
	 * 
	 * @param HttpObject
	 * @return 得到请求的响应状态码 HttpObject为String(错误信息)或HttpURLConnection
	 */
	public int getHttpResponse(httpSimpRespone pcb, Object HttpObject) {
		// Stays -1 for a String, a null or no network, and is reset to -1 on an exception.
		// Otherwise it is the HTTP status read from the connection.
		int responseCode = -1;
		if(HttpObject != null && CheckNetConnection()){
			
			// A String here is an error message produced by a POST that failed before the response
			// was read.
			if(HttpObject.getClass() == String.class){
				pcb.Request = false;
				pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_start_response);
				pcb.strResponeErrorInfo = HttpObject.toString();
			}else{
				HttpURLConnection conn = null;
		        try {
		            conn = (HttpURLConnection)HttpObject;
		            responseCode = conn.getResponseCode();
		            pcb.Request = false;
		            // The error stream is checked before the body. A non-null error stream marks
		            // failure even when the status is 200.
		            InputStream errorStream = conn.getErrorStream();
		            if(errorStream != null || responseCode != 200)
		            {
			            if(errorStream == null){
			            	// Example: status 404 with no error stream gives returnCode 404 and
			            	// info "Http Error Code is :404". Status 200 reaching this branch,
			            	// which can only happen with an error stream, is reported as 500.
			            	pcb.returnCode = responseCode != 200 ? responseCode : 500;
			            	pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_response);
			            	pcb.strResponeErrorInfo = "Http Error Code is :" + pcb.returnCode;
			            }else{
			            	pcb.returnCode = responseCode != 200 ? responseCode : 500;
			            	pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_response);
			            	pcb.strResponeErrorInfo = SystemUtil.ReadFileData(errorStream, GlobalVar.g_charCode);
			            	try {
			            		errorStream.close();
							} catch (IOException e) {
							}
			            }
		            }
		            else
		            {
		            	// This returns null if opening or unwrapping the body fails, and that case
		            	// is reported as an empty entity below.
		            	InputStream responseStream = GetInputStreamByConnection(conn);
		            	if(responseStream != null){
		            		pcb.returnCode = 200;
		            		pcb.strMsg = SystemUtil.ReadFileData(responseStream, GlobalVar.g_charCode);
		            		// The empty-string replacements run only when m_hasresult is set.
		            		// replaceAll treats the tag as a regex, and these tags contain no
		            		// special characters.
		            		if(pcb.strMsg != null && m_hasresult){
		            			if(pcb.strMsg.indexOf("<br/>") > -1 ) pcb.strMsg = pcb.strMsg.replaceAll("<br/>", "");
		            			if(pcb.strMsg.indexOf("<br />") > -1 ) pcb.strMsg = pcb.strMsg.replaceAll("<br />", "");
		            			pcb.strMsg = pcb.strMsg.replace("\r\n", "").replace("\n", "");
		            		}
		            		try {
		            			responseStream.close();
							} catch (IOException e) {
							}
		            		// Request becomes true only here, after a 200 with no error stream and
		            		// a readable body.
		            		pcb.Request = true;
		            	}else{
		            		pcb.Request = false;
		            		pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_response);
		            		pcb.strResponeErrorInfo = "NetWork Request Entity is empty!";
		            	}
		            }
		        } catch (Exception e) {
		        	this.SetExceptionInfo(e, pcb);
		        	responseCode = -1;
				}finally{
		        	// The connection is always disconnected, so each connection passed in can be
		        	// read only once.
		        	if(conn != null){ 
		        		try {
		        			conn.disconnect();
						} catch (Exception e2) {
							AppApi.WriteLog(3, e2.getMessage());
						}
		        	}
		        }
			}
			
		}else{
			// With no network, Request stays false, returnCode keeps its default 500, and
			// strResponeErrorInfo stays empty. A connection handed in is let go.
			pcb.strMsg = SystemUtil.GetStringByResid(R.string.http_network_start_response);
			if(HttpObject instanceof HttpURLConnection) ((HttpURLConnection)HttpObject).disconnect();
		}
        return responseCode;
	}
	
	/**
	 * Builds a connection from the instance timeouts. IsFileUpload is always false, so a POST gets
	 * the form-urlencoded content type. The gzip Accept-Encoding is always requested. Any
	 * exception yields null.
	 */
	HttpURLConnection getUrlConnection(String HelperUrl,boolean isPost) {
		HttpURLConnection conn = null;
		try {
			conn = HttpRequest.getUrlConnection(HelperUrl, false, isPost, isPost ? this.timer : null,this.TimerOut,this.GetResultTimerOut);
			if(conn != null){
				HttpRequest.SetHttpDownFileProperty(conn, true);
			}
		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.disconnect();
				} catch (Exception e2) {
					AppApi.WriteLog(3, e2.getMessage());
				}
			}
			conn = null;
		}
		return conn;
	}

	/**
	 * Holds the boundary made by the last POST call. Calls on one instance overwrite it.
	 */
	String timer = "";
	
	/**
	 * Result holder for one request. Its defaults, Request false and returnCode 500, are what
	 * callers see when no branch changes them.
	 */
	public static class httpSimpRespone{
		public Boolean Request = false;
		//Request = true,包含请求的结果
		//Request = false,不包含,使用strResponeErrorInfo进行说明错误信息
		public int returnCode = 500;
		public String strResponeErrorInfo = "";//网络请求错误信息
		/**
		 * Request = true,为http请求返回的内容
		 * Request = false,为错误提示信息
		 */
		public String strMsg = "";
	}
	
	/**
	 * Turns off HTTP keep-alive as a process-wide system property, only on API level 8 and below.
	 * It runs before every connection, and a parse failure is ignored.
	 */
	private static void disableKeepAlive() {  
		try {
			if (Integer.parseInt(Build.VERSION.SDK) <= 8)
				System.setProperty("http.keepAlive", "false");  
		} catch (Exception e) {} 
	}

	/**
	 * Initialising TLS with null managers selects the platform's default key and trust managers.
	 * Setting the default factory affects every HttpsURLConnection created later in the process,
	 * not only this one.
	 */
	private static void PassAllHTTPS() {
		// Prepare the SSLContext with the platform's default trust managers
		SSLContext sc;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, null, new java.security.SecureRandom());
			// Install the socket factory
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
					.getSocketFactory());
		} catch (Exception e) {
			AppApi.WriteLog(3, e.getMessage());
		}

	}

	public static String getHttpHander() {
		// Example shape: "Mozilla/5.0 (Android; OS/19; zh-cn; Branchs <model>) Version/<app
		// version> Device/<width>x<height>". The screen size comes from WindowsApi, so it reflects
		// whatever those fields hold when this is called.
		return "Mozilla/5.0 (Android; OS/"+ android.os.Build.VERSION.SDK+"; zh-cn; Branchs "+android.os.Build.MODEL+") Version/"+ AppApi.getWeitongVersion(false)+" Device/"+WindowsApi.screenWidth+"x"+WindowsApi.screenHeight;
	}
												
	/**
	 * Applies the same 25000 ms connect and socket timeouts, redirect following and User-Agent to
	 * an Apache request. It reuses existing params when present.
	 */
	public static void setHttpParmesHander(org.apache.http.client.methods.HttpRequestBase httpBase) {
		HttpParams httpParameters = httpBase.getParams();
		if(httpParameters == null) httpParameters = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParameters, HttpRequest.getDefaultHttpTimeout(false));
		HttpConnectionParams.setSoTimeout(httpParameters, HttpRequest.getDefaultHttpTimeout(false));
		HttpClientParams.setRedirecting(httpParameters, true);
		httpBase.setParams(httpParameters);
		try {
			httpBase.setHeader("User-Agent",HttpRequest.getHttpHander());
		} catch (Exception e) {
		}
	}

	/**
	 * 
	 * @param HtpCon
	 * @param isWifiNetWork
	 * @return 得到HttpURLConnection通过gzip压缩后的连接，isWifiNetWork = true,让服务器压缩后返回，否则不需要
	 */
	 public static HttpURLConnection SetHttpDownFileProperty(HttpURLConnection HtpCon,boolean isWifiNetWork){
		 // The instance request path always passes true. Passing false sends an empty
		 // Accept-Encoding header.
		 if(isWifiNetWork){
			 HtpCon.setRequestProperty("Accept-Encoding","gzip, deflate");
		 }else{
			 HtpCon.setRequestProperty("Accept-Encoding","");
		 }
		 return HtpCon;
	 }
	 
	 /**
	  * 
	  * @param HtpCon
	  * @return 得到处理后的数据流
	  */
	 public static InputStream GetInputStreamByConnection(HttpURLConnection HtpCon){
		 InputStream input =null;
		 try {
			   String ContentEncoding = HtpCon.getContentEncoding();
			    // The match is exact and case-sensitive: only "gzip" or "deflate" are unwrapped,
			    // and any other encoding is returned raw. Exceptions are swallowed and give null.
			    if (null != ContentEncoding && "gzip".equals(ContentEncoding)) {  //gzip模式
			    	input = new java.util.zip.GZIPInputStream(HtpCon.getInputStream());
			    } else if (null != ContentEncoding && "deflate".equals(ContentEncoding)) { //zip模式
			    	input =new java.util.zip.InflaterInputStream(HtpCon.getInputStream());
			    }else{
			    	input = HtpCon.getInputStream();
			    }
		} catch (Exception e) {
		}
		return input;
	 }

	 /**
	  * Opens the connection and sets up its headers and method. The timeouts are set only when a
	  * connection exists. Any failure disconnects it and returns null, so callers must check for
	  * null.
	  */
	 public static HttpURLConnection getUrlConnection(String HelperUrl,Boolean IsFileUpload,boolean isPost,String Post_BOUNDARY,int ConnectionTimerOut,int ReadTimerOut) {
			URL url;
			HttpURLConnection conn = null;
			try {
				HttpRequest.disableKeepAlive();
				url = new URL(HelperUrl);
				if ("https".equals(url.getProtocol())) {

					// The TLS default must be installed before openConnection, so that the new
					// HTTPS connection picks it up.
					HttpRequest.PassAllHTTPS();
					HttpsURLConnection https = ( HttpsURLConnection )url.openConnection();
				    https.setHostnameVerifier(DO_NOT_VERIFY);
					conn = https;

				} else {
					conn = (HttpURLConnection) url.openConnection();
				}
				conn.setDoInput(true);
				conn.setInstanceFollowRedirects(true);
				try {
					conn.setRequestProperty("User-Agent",HttpRequest.getHttpHander());
				} catch (Exception e) {
				}
				// Asks the server to close after the response, in line with disableKeepAlive.
				conn.setRequestProperty("Connection", "Close");
				conn.setRequestProperty("Charset", "UTF-8");
				if(isPost){
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setUseCaches(false);
					// For uploads, Post_BOUNDARY goes into the header as given. A null boundary
					// would be written as the text "null".
					conn.setRequestProperty("Content-Type", IsFileUpload?"multipart/form-data;boundary="+Post_BOUNDARY:"application/x-www-form-urlencoded");
				}else{
					conn.setRequestMethod("GET");
					// Only GET allows cached responses. POST disables caching.
					conn.setUseCaches(true);
				}
			} catch (Exception e) {
				if (conn != null)
					try {
						conn.disconnect();
						conn = null;
					} catch (Exception e2) {
						AppApi.WriteLog(3, e2.getMessage());
					}
			}
			if (conn != null) {
				conn.setConnectTimeout(ConnectionTimerOut);
				conn.setReadTimeout(ReadTimerOut);
			}
			return conn;
		}
	
	public static class HttpInfoRespone{
		public String m_resultCode = "";
		public String m_resultMsg = null;
		public Object m_tag1=null;
		public HttpInfoRespone(){
			
		}
		
		/**
		 * Pulls <retVal> and <msg> out of a tagged reply. A missing retVal defaults to "1" and a
		 * missing msg to the generic response text. ExplainType 3 also stores the <type> value in
		 * m_tag1, and any other type leaves m_tag1 null.
		 */
		public static HttpInfoRespone decode(String ServerCallBackInfo,int ExplainType){
			HttpInfoRespone baseinfo = new HttpInfoRespone();
			baseinfo.m_resultCode = StringUtil.getSubString(ServerCallBackInfo, "<retVal>", "</retVal>");
			baseinfo.m_resultMsg = StringUtil.getSubString(ServerCallBackInfo, "<msg>", "</msg>");
			if(baseinfo.m_resultCode == null) baseinfo.m_resultCode = "1";
			if(baseinfo.m_resultMsg == null) baseinfo.m_resultMsg = SystemUtil.GetStringByResid(R.string.http_network_response);
			switch(ExplainType){
			case 3:
				try {
					baseinfo.m_tag1=StringUtil.getSubString(ServerCallBackInfo, "<type>", "</type>");
				} catch (Exception e) {
				}
				break;
			}
			return baseinfo;
		}
	}
	
	/**
	 * This overload builds the message, including the stack trace, on the caller's thread. Only
	 * the upload runs on a new thread, through the String overload.
	 */
	public static void SendDebugMsgToServer(final int Index,final String OtherHeaderMessage,Exception Msg){
		StringBuilder sb = HttpRequest.getBAaseErrorMessage(Index, Msg.getMessage(), OtherHeaderMessage);
		sb.append(Log.getStackTraceString(Msg));
		HttpRequest.SendDebugMsgToServer(sb.toString());
	}
	
	/**
	 * Builds and sends the report on a new thread, so the caller never waits on the network.
	 */
	public static void SendDebugMsgToServer(final int Index,final Exception Msg){
		new Thread(){
			@Override
			public void run() {
				HttpRequest.ThreadSendDebugMsgToServer(HttpRequest.GetSendMessage(Index, Msg));
			}
		}.start();
	}
	
	static void SendDebugMsgToServer(final String Msg){
		new Thread(){
			@Override
			public void run() {
				HttpRequest.ThreadSendDebugMsgToServer(Msg);
			}
		}.start();
	}

	public static void SendDebugMsgToServer(final int Index,final Throwable Msg){
		new Thread(){
			@Override
			public void run() {
				HttpRequest.ThreadSendDebugMsgToServer(HttpRequest.GetSendMessage(Index, Msg));
			}
		}.start();
	}
	
	/**
	 * Starts from the system info text, prefixed with "info：". It then appends version, SDK,
	 * location index, the optional marker and the message, where null becomes "". It ends with the
	 * stack label, so callers must append the stack trace next.
	 */
	private static StringBuilder getBAaseErrorMessage(final int index,final String msg,final String OtherHeaderMessage){
		StringBuilder sb = AppApi.GetSystemInfo();
		sb.insert(0, "info：");
		sb.append("\n 版本:").append(AppApi.getVersionCode()).append("\n");
		sb.append("\n SDK:").append(android.os.Build.VERSION.SDK).append("\n");
		sb.append("\n定位:").append(index).append("\n");
		if(OtherHeaderMessage != null) sb.append("\n异常标记:").append(OtherHeaderMessage).append("\n");
		sb.append("异常信息:").append(msg == null ? "" : msg).append("\n");
		sb.append("异常椎栈:");
		return sb;
	}
	
	private static String GetSendMessage(final int index,final Throwable Msg){
		StringBuilder sb = HttpRequest.getBAaseErrorMessage(index, Msg.getMessage(), null);
		sb.append(Log.getStackTraceString(Msg));
		return sb.toString();
	}

	private static String GetSendMessage(final int index,final Exception Msg){
		StringBuilder sb = HttpRequest.getBAaseErrorMessage(index, Msg.getMessage(), null);
		sb.append(Log.getStackTraceString(Msg));
		return sb.toString();
	}

	/**
	 * Posts one report with 25000 ms timeouts. The response is ignored and every exception is
	 * swallowed. abort in finally releases the connection whether or not the post succeeded.
	 */
	private static void ThreadSendDebugMsgToServer(String Msg){
		HttpPost httppost = null;
		try {
			 @SuppressWarnings("unused")
			HttpClient myClient = new DefaultHttpClient();
			BasicHttpParams httpParameters = new BasicHttpParams();
			
			HttpConnectionParams.setConnectionTimeout(httpParameters, HttpRequest.getDefaultHttpTimeout(false));
			HttpConnectionParams.setSoTimeout(httpParameters, HttpRequest.getDefaultHttpTimeout(false));
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);
			
		    httppost = new HttpPost(ServerIp.GetDebugUrl());
		    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(5);
		    final String ver = AppApi.getWeitongVersion(true);
		    String name = GlobalVar.phonenum != null ? GlobalVar.phonenum :"";
		    nameValuePairs.add(new BasicNameValuePair("username", name));
		    // The pwd field is an MD5 digest of the user name and version wrapped in fixed
		    // strings. An empty user name still produces a digest.
		    nameValuePairs.add(new BasicNameValuePair("pwd", Md5.MD5("<SALT_PREFIX>"+name+ver+"<SALT_SUFFIX>")));
		    nameValuePairs.add(new BasicNameValuePair("ver", ver));
		    nameValuePairs.add(new BasicNameValuePair("error", Msg));
		    
		    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"UTF-8"));
		    httpclient.execute(httppost);
		} catch (Exception ex) {
		} finally{
			if(httppost != null){
				try {
					httppost.abort();
				} catch (Exception e) {
				}
			}
		}
	}
	
	/**
	 * 
	 * @return 查看是否有网络
	 */
	public static boolean CheckNetConnection(){
		boolean result = false;
		// This depends on GlobalVar.g_Application being set before it is called. A network that is
		// present but unavailable counts as no connection.
		ConnectivityManager m = (ConnectivityManager)GlobalVar.g_Application.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ActiveInfo = m.getActiveNetworkInfo();
		if(ActiveInfo != null && ActiveInfo.isAvailable()) result = true;
		return result;
	}
	
	/**
	 * 
	 * @return 查看网络是否可拨打
	 */
	public static boolean CheckCanCallByNet(){
		boolean result = false;
		int nettype = CheckPhoneNetType();
		// Example: wifi gives 1, and 3G or any mobile type not listed gives 2, so both allow
		// calls. GPRS, EDGE, CDMA, other network kinds or no network do not.
		if(nettype == 1 || nettype == 2) result = true;
		return result;
	}
	
	/**
	 * 
	 * @return 返回手机当前良好的网络类型(WIFI,GPRS,可连接,已连接)
	 */
	public static int CheckPhoneNetType(){
		// The result is 0 for no network or a type that is neither wifi nor mobile, 1 for wifi, or
		// the value from GetMobileType.
		int result = 0;
		ConnectivityManager connectivityManager = (ConnectivityManager)GlobalVar.g_Application.getSystemService(Context.CONNECTIVITY_SERVICE);  
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if(activeNetInfo != null && activeNetInfo.isAvailable()){
			if(activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI){ result = 1; }
			else if(activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE){
				result = GetMobileType();
			}
		}
		return result;
	}
	
	/**
	 * 
	 * @return 得到处于良好状态的3G 或 GPRS 网络
	 */
	public static int GetMobileType(){
		// Defaults to 2, so any mobile type not listed below, such as LTE, counts the same as the
		// listed 3G types. Only GPRS, EDGE and CDMA give 3.
		int result = 2;
		TelephonyManager mTelephonyManager = (TelephonyManager)
		GlobalVar.g_Application.getSystemService(Context.TELEPHONY_SERVICE);
		int netType = mTelephonyManager.getNetworkType();
		switch(netType){
		case TelephonyManager.NETWORK_TYPE_GPRS: result = 3;break;
		case TelephonyManager.NETWORK_TYPE_EDGE: result = 3;break;
		case TelephonyManager.NETWORK_TYPE_CDMA: result = 3;break;
		case TelephonyManager.NETWORK_TYPE_UMTS: result = 2;break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0: result = 2;break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A: result = 2;break;
		case TelephonyManager.NETWORK_TYPE_HSUPA: result = 2;break;
		case TelephonyManager.NETWORK_TYPE_HSDPA: result = 2;break;
		case TelephonyManager.NETWORK_TYPE_HSPA: result = 2;break;
		}
		return result;	
	}
}
