/*
 * Shows the progress of a callback request and lets the user cancel it. onCreate builds a request
 * and a cancel message as "name:value" lines ending in CRLF, with the password sent as an MD5 of
 * phone number plus password. A background thread resolves the server, then starts a sender that
 * repeats the request over UDP and a receiver that waits for one reply. The receiver parses ret
 * and message into the shared fields icallstateimage, scallstateText, scallstateCode and
 * CallBackManager.g_callbackSstartTime, then posts UpdateUIFromCallRunnable. A start time of 0
 * there schedules delayedQuit; touching the end button sends the cancel and quits at once.
 */
package com.lantefen.ui.incall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.BaseFrom;
import com.lantefen.api.Arithmetic.Md5;
import com.lantefen.api.net.ServerIp;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.callmanager.CallBackManager;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.utils.Log;
import com.zenrelin.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CallbackActivity extends BaseFrom {
	private static final String THIS_FILE = "InCallActivity";


	private PowerManager.WakeLock wakeLock;


	private TextView userinfoTextView;

	TextView m_text_userinfo;
	TextView incall_callhone;
	TextView m_text_stats;
	TextView m_text_end;
	LinearLayout callbak_statimg_line;
	ImageView callbak_statimg;

	int icallstateimage;


	private static final int QUIT_DELAY = 3000;


	@Override
	public void onCreate(Bundle savedInstanceState) {


		super.onCreate(savedInstanceState);
		Log.d(THIS_FILE, "Create in call");


		setContentView(R.layout.callback_main);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0,
				0);


		m_text_userinfo = (TextView) findViewById(R.id.incall_userinfo);
		m_text_stats = (TextView) findViewById(R.id.incall_stat);
		m_text_end = (TextView) findViewById(R.id.incall_callend);

		callbak_statimg_line = (LinearLayout) findViewById(R.id.callbak_statimg_line);
		callbak_statimg = (ImageView) findViewById(R.id.callbak_statimg);
		icallstateimage = R.drawable.start_callback;

		// A nonzero start time keeps the screen open. The receiver later sets it to the current
		// time on success or to 0 on failure, and 0 is what makes UpdateUIFromCallRunnable
		// schedule the close.
		CallBackManager.g_callbackSstartTime=System.currentTimeMillis();
		

		userinfoTextView = (TextView) findViewById(R.id.incall_userinfo);
		incall_callhone = (TextView) findViewById(R.id.incall_callhone);


		UpdateUserInfo();
		
		// The first status text, naming the displayed number, appears once onResume posts
		// UpdateUIFromCallRunnable.
		scallstateText="正在发起对"+BaseCallManager.m_DisplayPhoneNum+"呼叫";

		m_text_end.setOnTouchListener(overOnTouchListener);
		try {
			 m_udpSocket = new DatagramSocket();
		} catch (SocketException e1) {
			e1.printStackTrace();
		}

		final String  pwd=Md5.MD5(GlobalVar.phonenum + GlobalVar.Password);
		
		// The request holds user, pwd, to and key lines, each ending in CRLF; getParamValue reads
		// replies in the same format.
		final String sendstr = "user:" + GlobalVar.phonenum + "\r\n" + "pwd:" + pwd
				+ "\r\n" + "to:" + BaseCallManager.m_calledPhoneNum + "\r\n"
				+ "key:" + generateKey() + "\r\n";
		
		
		// The cancel differs from the request only in "to:0" and its own key.
		final String endstr = "user:" + GlobalVar.phonenum + "\r\n" + "pwd:" + pwd
				+ "\r\n" + "to:0\r\n"
				+ "key:" + generateKey() + "\r\n";
		

		Thread myReceiveThread = new Thread() {
			@Override
			public void run() {

				Looper.prepare();

				try {
					String ip=ServerIp.GetInetAddress(ServerIp.g_callbackip);
					
					// A null or empty lookup result falls back to a fixed server address.
					if(ip==null||ip.equals("")){
						ip="203.0.113.10";
					}
					
					// Both packets are built before either worker starts, because sendCallbackData
					// and ReceiveCallbackData read SendPacket and m_udpSocket, and
					// sendEndCallbackData later reads endPacket.
					SendPacket = new DatagramPacket(sendstr.getBytes(), sendstr
							.length(), InetAddress
							.getByName(ip),
							ServerIp.g_callbackport);
					
					
					endPacket = new DatagramPacket(endstr.getBytes(), endstr
							.length(), InetAddress
							.getByName(ip),
							ServerIp.g_callbackport);

					
					// Each call starts its own thread and returns at once. Sender and receiver
					// share m_udpSocket, so the reply comes back to the same local port the
					// request left from.
					sendCallbackData();
					ReceiveCallbackData();

					
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
				
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();

			}
		};

		myReceiveThread.start();
		
	}

	public void UpdateUserInfo() {
		userinfoTextView.setText(BaseCallManager.getCalledDisplayName());

		incall_callhone.setText(BaseCallManager.m_DisplayPhoneNum);

	}


	@Override
	protected void onStart() {
		Log.d(THIS_FILE, "Start in call");
		super.onStart();
	}


	@Override
	protected void onResume() {
		super.onResume();

		// Reapplies the shared image and text on every resume, so the screen shows the latest
		// state after returning from elsewhere.
		runOnUiThread(new UpdateUIFromCallRunnable());

	}


	@Override
	protected void onDestroy() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		// Drops a pending close, so delayedQuit cannot run after the activity is destroyed.
		m_text_stats.removeCallbacks(delayedQuitRunnable);

		super.onDestroy();

	}
	

	private synchronized void delayedQuit() {
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.d(THIS_FILE, "Releasing wake up lock");
			wakeLock.release();
		}


		// Tells the dial screen through an app-wide broadcast, with app_broadcast set to 2, before
		// this screen finishes.
		Intent intent = new Intent();
		intent.setAction("com.lantefen.main.DialFrom");
		intent.putExtra("app_broadcast", 2);
		GlobalVar.g_Application.sendBroadcast(intent);

		finish();
	}


	public static String getParamValue(String str, String param) {
		return getParamValue(str, param, true);
	}

	/**
	 * Finds the first occurrence of param (with ":" appended by default), takes the text after it
	 * up to the next CRLF and trims it. For example, "ret:0#ok\r\nmessage:hi\r\n" with "ret" gives
	 * "0#ok". It returns "" when the name is absent or its value has no closing CRLF.
	 */
	public static String getParamValue(String str, String param,
			boolean IsAddColon) {
		if (IsAddColon) {
			param += ":";
		}
		int index = str.indexOf(param);
		if (index > -1 && index < str.length()) {
			String tempStr = str.substring(str.indexOf(param) + param.length());

			int eIndex = tempStr.indexOf("\r\n");
			if (eIndex > -1 && eIndex < tempStr.length())
				return tempStr.substring(0, eIndex).trim();
		}
		return "";
	}

	String sendstr;
	DatagramSocket m_udpSocket = null;
	DatagramPacket SendPacket=null;
	DatagramPacket endPacket=null;
	/**
	 * Written by the receiver thread and read on the UI thread by UpdateUIFromCallRunnable.
	 */
	String scallstateText="";
	String scallstateCode="";

	private void sendCallbackData() {
		System.out.println("sendCallbackData in");
		// Reset before each request; the receiver reports a failure only while this flag is still
		// false.
		CallBackManager.g_isCallBackOk=false;

		Thread myReceiveThread = new Thread() {
			@Override
			public void run() {
				
				Looper.prepare();

				// UDP is lossy, so the request is repeated with growing pauses
				try {
					// Sends happen at about 0, 100, 100, 250, 650, 1450, 3450, 6450, 11450 and
					// 16450 ms, all within the receiver's 30 s wait. Once the receiver closes the
					// socket after a reply, the next send throws and the catch ends the retries.
					m_udpSocket.send(SendPacket);
					Thread.sleep(100);
					m_udpSocket.send(SendPacket);
					m_udpSocket.send(SendPacket);

					Thread.sleep(150);
					m_udpSocket.send(SendPacket);
					Thread.sleep(400);
					m_udpSocket.send(SendPacket);
					Thread.sleep(800);

					m_udpSocket.send(SendPacket);
					Thread.sleep(2000);

					m_udpSocket.send(SendPacket);
					Thread.sleep(3000);
					m_udpSocket.send(SendPacket);

					Thread.sleep(5000);
					m_udpSocket.send(SendPacket);

					Thread.sleep(5000);
					m_udpSocket.send(SendPacket);
					System.out.println("sendCallbackData ok");
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();

			}
		};

		myReceiveThread.start();
		
	}
	
	private void sendEndCallbackData() {

		Thread myReceiveThread = new Thread() {
			@Override
			public void run() {
				
				Looper.prepare();

				try {
					// the cancel has a socket of its own: the answer's receiver closes the request's
					DatagramSocket endSocket = new DatagramSocket();
					// Uses the same timing as the request: ten sends over about 16.5 s.
					endSocket.send(endPacket);
					Thread.sleep(100);
					endSocket.send(endPacket);
					endSocket.send(endPacket);

					Thread.sleep(150);
					endSocket.send(endPacket);
					Thread.sleep(400);
					endSocket.send(endPacket);
					Thread.sleep(800);

					endSocket.send(endPacket);
					Thread.sleep(2000);

					endSocket.send(endPacket);
					Thread.sleep(3000);
					endSocket.send(endPacket);

					Thread.sleep(5000);
					endSocket.send(endPacket);

					Thread.sleep(5000);
					endSocket.send(endPacket);
					endSocket.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();

			}
		};

		myReceiveThread.start();
		
	}

	

	public static String generateKey() {
		// The key is built from day, hour, minute, second and millisecond of the local clock; for
		// example, the 5th at 14:03:07.042 gives "05140307042".
		DateFormat formater = new SimpleDateFormat("ddHHmmssSSS");
		StringBuilder sb = new StringBuilder(formater.format(new Date()));
		return sb.toString();
	}

	private void ReceiveCallbackData() {
		System.out.println("ReceiveCallbackData in");

		Thread myReceiveThread = new Thread() {
			@Override
			public void run() {
				
				Looper.prepare();
				

				// Replies longer than 4096 bytes are cut to the buffer size.
				byte[] messageBuffer = new byte[4096];
				int packetLenght = 0;
				
				DatagramPacket  getPacket = new DatagramPacket(messageBuffer,
						messageBuffer.length);

				try {
					// A timeout throws SocketTimeoutException, an IOException, which leaves
					// packetLenght at 0 so the else branch below reports an unstable network.
					m_udpSocket.setSoTimeout(30000);
					m_udpSocket.receive(getPacket);
					packetLenght = getPacket.getLength();
				} catch (SocketException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				if (packetLenght > 0) {
					// getData returns the whole buffer, but getParamValue stops each value at its
					// CRLF, so the unused rest of the buffer is never read as part of a field.
					String sys_ReceiveData = new String(getPacket.getData());
					System.out.println("ReceiveCallbackData recvdata:"+ sys_ReceiveData);
					
					String result=getParamValue(sys_ReceiveData, "ret");
					
					String messagestr=getParamValue(sys_ReceiveData, "message");

					// ret counts as success when it starts with "0#" or equals "0" or "200"; for
					// example, "0#123" succeeds and "410" fails.
					if (result.startsWith("0#") ||result.equals("0")||result.equals("200")) {
						
						icallstateimage=R.drawable.callback_call_answer;
						scallstateText="回拨请求成功。正在拨打您的手机"+GlobalVar.phonenum+"请放心接听！";
						
						CallBackManager.g_callbackSstartTime=System.currentTimeMillis();

						runOnUiThread(new UpdateUIFromCallRunnable());

					} else {

						// A failure reply is ignored once g_isCallBackOk is true, which keeps a
						// result already shown as success.
						if(!CallBackManager.g_isCallBackOk){
							CallBackManager.g_callbackSstartTime=0;
							icallstateimage=R.drawable.ic_jog_dial_decline;

							// When the server gives no message, a built-in network-failure text is
							// shown instead.
							if(messagestr.equals("")){
								messagestr="回拨发起失败，请检查网络！";
							}
							
							scallstateText=messagestr;
							// The code is kept so UpdateUIFromCallRunnable can treat codes
							// starting with "410" specially.
							scallstateCode=result;
							
							runOnUiThread(new UpdateUIFromCallRunnable());
						}
					
					}
				}else{
					
					System.out.println("ReceiveCallbackData recvdata:"+ "error");
					
					CallBackManager.g_callbackSstartTime=0;
					icallstateimage=R.drawable.ic_jog_dial_decline;
					scallstateText="您的网络不稳定，请重试！";
					runOnUiThread(new UpdateUIFromCallRunnable());
				}
				
				// Closing the shared socket after one reply or a timeout also ends the sender,
				// whose next send fails.
				if (m_udpSocket != null) {
					m_udpSocket.close();
				}
				
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();

			}
		};

		myReceiveThread.start();

	}

	private class UpdateUIFromCallRunnable implements Runnable {
		
		public void run() {
			callbak_statimg.setImageResource(icallstateimage);
			m_text_stats.setText(scallstateText);
			
			// A code such as "410#x" replaces the server text with a balance message and zeroes
			// the start time, so the close below is also scheduled.
			if(scallstateCode.startsWith("410")){
				CallBackManager.g_callbackSstartTime=0;
				
				 m_text_stats.setText("您的余额不足，请充值");
				 
				 // the recharge tab opens 2.5 s later, without holding up the UI thread
				 m_text_stats.postDelayed(new Runnable() {
					public void run() {
						// Tab 2 is selected and passed to the click callback only when the toolbar
						// objects exist.
						if (GlobalVar.g_MainToolBar != null
								&& GlobalVar.g_MainToolBar.m_mainToolBar != null) {
							GlobalVar.g_MainToolBar.m_mainToolBar
									.SetSelectTabIndex(2);
							if (GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack != null) {
								GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack.SimpleCallBack(2, null);
							}
						}
					}
				 }, 2500);
			}

			if(CallBackManager.g_callbackSstartTime==0){
				// the status stays readable for QUIT_DELAY before the screen closes
				m_text_stats.removeCallbacks(delayedQuitRunnable);
				m_text_stats.postDelayed(delayedQuitRunnable, QUIT_DELAY);
			}
		}
	}

	/**
	 * One shared instance, so removeCallbacks in onDestroy and before each repost can find and
	 * drop the pending close.
	 */
	private final Runnable delayedQuitRunnable = new Runnable() {
		public void run() {
			delayedQuit();
		}
	};

	View.OnTouchListener overOnTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// Only the finger lifting acts; returning true consumes every touch, so down and move
			// events do nothing else.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				sendEndCallbackData();
				delayedQuit();
			}
			return true;
		}
	};

}
