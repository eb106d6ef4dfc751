/*
 * Runs the screen shown during a SIP call. It binds to SipService, listens for call, media and SAS
 * broadcasts, and redraws the status text, call timer and mute and speaker buttons on the UI
 * thread. Button touches, keypad presses and hardware keys become numeric action codes. Those
 * codes pass through dispatchTriggerEvent to onTrigger, which calls ISipService for the call
 * PjSipService.sipcallid. Every service call is skipped while service is null, which is before
 * binding and after onDestroy. Hanging up from the screen or the end-call key runs delayedQuit,
 * which resets audio, notifies the dial screen and finishes the activity.
 */
package com.lantefen.ui.incall;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantefen.BaseFrom;
import com.lantefen.api.ISipService;
import com.lantefen.api.MediaState;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.pjsip.PjSipService;
import com.lantefen.service.SipService;
import com.lantefen.service.impl.SipCallSessionImpl;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.utils.Log;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

import java.util.HashMap;
import java.util.Map;

/**
 * onTrigger, required by IOnCallActionTrigger, is the one place where the numeric action codes
 * used across this class become service calls.
 */
public class InCallActivity extends BaseFrom implements IOnCallActionTrigger {

	private static final String THIS_FILE = "InCallActivity";
	private static final String CALL_ID = "call_id";
	/**
	 * Request codes read by onActivityResult: 0 leads to a call transfer and 1 to a new outgoing
	 * call.
	 */
	private static final int PICKUP_SIP_URI_XFER = 0;
	private static final int PICKUP_SIP_URI_NEW_CALL = 1;

	/**
	 * Null until onServiceConnected sets it, and cleared again in onDestroy; every use checks for
	 * null first.
	 */
	private ISipService service;
	private Chronometer elapsedTime;

	/**
	 * Copied from the call's last status code when an update finds the call ended; delayedQuit
	 * checks it for 410.
	 */
	private int stopcode = 0; 
	/**
	 * Latest media state from the service. The touch handlers flip its flags locally right after
	 * asking for a change, so the button redraw shows the request at once. The receiver replaces
	 * it only when a fetched state is not equal to it, and delayedQuit clears it.
	 */
	private MediaState lastMediaState;
	/**
	 * Set at the end of onCreate; ending codes 408 and 480 compare the milliseconds since then
	 * with 40000.
	 */
	private long starttime=-1;
	private AlertDialog infoDialog;
	TextView m_text_userinfo,m_text_stats,m_text_end;
	private LinearLayout incall_quietLayout,incall_carryLayout,carry_quietLayout;
	private TextView quietTextView,carryTextView,userinfoTextView;
	ImageView carry_image,quiet_image;
	/**
	 * Status code recorded by the previous update that found the call ended; it starts at 0. Codes
	 * 408, 480, 503 and 41 compare against it, so a repeated update for the same ending neither
	 * rewrites the text nor redials.
	 */
	private long preStatusCode;
	
	private SensorManager mManager;
	/**
	 * Static, so it outlives this instance; the proximity handler starts the cover screen only
	 * while this is null and then assigns it.
	 */
	public static Intent m_intent_black_Activity=null;
	/**
	 * Guards the compare-and-replace of lastMediaState in callStateReceiver.
	 */
	private Object callMutex = new Object();
	
	ImageButton btn_num0,btn_num1,btn_num2,btn_num3
	,btn_num4,btn_num5,btn_num6,btn_num7,btn_num8,btn_num9
	,btn_numleft,btn_numright;
	/**
	 * Fallback mute and speaker flags. The touch handlers toggle them only when lastMediaState is
	 * null; otherwise MicroMuteState and carryState overwrite them from lastMediaState.
	 */
	private boolean quietstate,carrystate;

	// view id -> { dial tone, dtmf key code }
	private final static Map<Integer, int[]> DIGITS_BTNS = new HashMap<Integer, int[]>();
	static {
		DIGITS_BTNS.put(R.id.dial_input_0, new int[] { 0, KeyEvent.KEYCODE_0 });
		DIGITS_BTNS.put(R.id.dial_input_1, new int[] { 1, KeyEvent.KEYCODE_1 });
		DIGITS_BTNS.put(R.id.dial_input_2, new int[] { 2, KeyEvent.KEYCODE_2 });
		DIGITS_BTNS.put(R.id.dial_input_3, new int[] { 3, KeyEvent.KEYCODE_3 });
		DIGITS_BTNS.put(R.id.dial_input_4, new int[] { 4, KeyEvent.KEYCODE_4 });
		DIGITS_BTNS.put(R.id.dial_input_5, new int[] { 5, KeyEvent.KEYCODE_5 });
		DIGITS_BTNS.put(R.id.dial_input_6, new int[] { 6, KeyEvent.KEYCODE_6 });
		DIGITS_BTNS.put(R.id.dial_input_7, new int[] { 7, KeyEvent.KEYCODE_7 });
		DIGITS_BTNS.put(R.id.dial_input_8, new int[] { 8, KeyEvent.KEYCODE_8 });
		DIGITS_BTNS.put(R.id.dial_input_9, new int[] { 9, KeyEvent.KEYCODE_9 });
		// Star and pound take tone indexes 10 and 11, the same indexes numberListener plays as
		// system sounds for those buttons.
		DIGITS_BTNS.put(R.id.dial_input_left, new int[] { 10, KeyEvent.KEYCODE_STAR });
		DIGITS_BTNS.put(R.id.dial_input_right, new int[] { 11, KeyEvent.KEYCODE_POUND });
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.out_call_main);
		// The screen stays in portrait; the key heights below are chosen from screen height alone.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		m_text_userinfo=(TextView)findViewById(R.id.incall_userinfo);
		m_text_stats=(TextView)findViewById(R.id.incall_stat);
		m_text_end=(TextView)findViewById(R.id.incall_callend);
		
		btn_num0 = (ImageButton) findViewById(R.id.dial_input_0);
		btn_num1 = (ImageButton) findViewById(R.id.dial_input_1);
		btn_num2 = (ImageButton) findViewById(R.id.dial_input_2);
		btn_num3 = (ImageButton) findViewById(R.id.dial_input_3);
		btn_num4 = (ImageButton) findViewById(R.id.dial_input_4);
		btn_num5 = (ImageButton) findViewById(R.id.dial_input_5);
		btn_num6 = (ImageButton) findViewById(R.id.dial_input_6);
		btn_num7 = (ImageButton) findViewById(R.id.dial_input_7);
		btn_num8 = (ImageButton) findViewById(R.id.dial_input_8);
		btn_num9 = (ImageButton) findViewById(R.id.dial_input_9);
		btn_numleft = (ImageButton) findViewById(R.id.dial_input_left);
		btn_numright = (ImageButton) findViewById(R.id.dial_input_right);
		
		incall_quietLayout=(LinearLayout)findViewById(R.id.incall_quiet);
		incall_carryLayout=(LinearLayout)findViewById(R.id.incall_carry);
		quietTextView=(TextView)findViewById(R.id.quiet_text);
		carryTextView=(TextView)findViewById(R.id.carry_text);
		userinfoTextView=(TextView)findViewById(R.id.incall_userinfo);
		carry_image=(ImageView)findViewById(R.id.carry_image);
		
		// Starting look before any media state exists: both buttons blue and the speaker image
		// off, which matches quietstate and carrystate being false.
		carryTextView.setTextColor(Color.WHITE);
		incall_quietLayout.setBackgroundResource(R.drawable.button_blue_down);
		incall_carryLayout.setBackgroundResource(R.drawable.button_blue_down);
		carry_image.setImageResource(R.drawable.speaker_off);
		quiet_image=(ImageView)findViewById(R.id.quiet_image);
		// Must run after userinfoTextView is found above, since it writes straight into that view.
		UpdateUserInfo();
		
		btn_numleft.setOnClickListener(numberListener);
		btn_numright.setOnClickListener(numberListener);
		
		btn_num0.setOnClickListener(numberListener);
		btn_num1.setOnClickListener(numberListener);
		btn_num2.setOnClickListener(numberListener);
		btn_num3.setOnClickListener(numberListener);
		btn_num4.setOnClickListener(numberListener);
		btn_num5.setOnClickListener(numberListener);
		btn_num6.setOnClickListener(numberListener);
		btn_num7.setOnClickListener(numberListener);
		btn_num8.setOnClickListener(numberListener);
		btn_num9.setOnClickListener(numberListener);
		
		incall_quietLayout.setOnTouchListener(quietOnTouchListener);
		incall_carryLayout.setOnTouchListener(carryOnTouchListener);
		carry_quietLayout=(LinearLayout)findViewById(R.id.intall_main_top3);
		
		//动态控制高度
				btn_numleft.setLayoutParams(GetButtonHeightParam(btn_numleft, 1));
				// Each call replaces the view's height with the bucketed value from
				// GetButtonHeightParam; a count of 1 means one key row.
				btn_numright.setLayoutParams(GetButtonHeightParam(btn_numright, 1));
				
				btn_num0.setLayoutParams(GetButtonHeightParam(btn_num0, 1));
				btn_num1.setLayoutParams(GetButtonHeightParam(btn_num1, 1));
				btn_num2.setLayoutParams(GetButtonHeightParam(btn_num2, 1));
				btn_num3.setLayoutParams(GetButtonHeightParam(btn_num3, 1));
				btn_num4.setLayoutParams(GetButtonHeightParam(btn_num4, 1));
				btn_num5.setLayoutParams(GetButtonHeightParam(btn_num5, 1));
				btn_num6.setLayoutParams(GetButtonHeightParam(btn_num6, 1));
				btn_num7.setLayoutParams(GetButtonHeightParam(btn_num7, 1));
				btn_num8.setLayoutParams(GetButtonHeightParam(btn_num8, 1));
				btn_num9.setLayoutParams(GetButtonHeightParam(btn_num9, 1));
				
				incall_quietLayout.setLayoutParams(GetButtonHeightParam(incall_quietLayout,1));
				incall_carryLayout.setLayoutParams(GetButtonHeightParam(incall_carryLayout, 1));
				carry_quietLayout.setLayoutParams(GetButtonHeightParam(carry_quietLayout, 1));
		// Hang-up is handled on touch release, not as a click.
		m_text_end.setOnTouchListener(overOnTouchListener);

		// Found before the service is bound, because onServiceConnected and onResume post
		// UpdateUIFromCallRunnable, which uses this timer.
		elapsedTime = (Chronometer) findViewById(R.id.incall_elapsedTime);

		// Bind to service
		bindService(new Intent(InCallActivity.this, SipService.class),
				connection, Context.BIND_AUTO_CREATE);
		
		// Kept for registering the proximity listener in onResume and unregistering it in
		// onDestroy.
		mManager=(SensorManager) getSystemService(SENSOR_SERVICE); 
		// Register some broadcast
		registerReceiver(callStateReceiver, new IntentFilter(
				"com.lantefen.service.CALL_CHANGED"));
		// All three actions go to the same receiver, and each of them also triggers a media-state
		// refresh there.
		registerReceiver(
				callStateReceiver,
				new IntentFilter(
						"com.lantefen.service.MEDIA_CHANGED"));

		// Register some broadcast liked to service
		registerReceiver(callStateReceiver, new IntentFilter(
				"com.lantefen.service.SHOW_SAS"));
		carrystate=false;
		quietstate=false;
		// Start of the ring-out period used by the 40000 ms checks for 408 and 480.
		starttime=System.currentTimeMillis();
		m_text_stats.setText("正在呼叫");
	}
	
	/**
	 * Maps WindowsApi.screenHeight to a fixed pixel height per row, times count, checking the
	 * largest bucket first. For example a height of 1280 gives 125, a height of 1000 falls past
	 * 1024 to the 960 bucket and gives 96, and anything under 782 gives 50. When the view already
	 * has params, that same object is changed and returned.
	 */
	ViewGroup.LayoutParams GetButtonHeightParam(View buttonview,int count){
		ViewGroup.LayoutParams parmes=buttonview.getLayoutParams();
		// A view with no params gets new LinearLayout params that fill the width, and the height
		// is then overwritten below.
		if(parmes == null ) {  
            parmes = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) ;  
        }  
		if(WindowsApi.screenHeight>=1920){
			parmes.height =count*185;
		}else if(WindowsApi.screenHeight>=1500){
			parmes.height =count*145; 
		}else if(WindowsApi.screenHeight>=1280){
    		parmes.height =count*125; 
    	}else if(WindowsApi.screenHeight>=1208){
    		parmes.height =count*120;
    	}
		else if(WindowsApi.screenHeight>=1184){
    		parmes.height =count*118;
    	}else if(WindowsApi.screenHeight>=1024){
    		parmes.height =count*100;
    	}else if(WindowsApi.screenHeight>=960){
    		parmes.height =count*96;
    	}else if(WindowsApi.screenHeight>=854){
    		parmes.height =count*86;
    	}else if(WindowsApi.screenHeight>=800){
    		parmes.height =count*76;
    	}else if(WindowsApi.screenHeight>=782){
    		parmes.height =count*74;
    	}else{
    		parmes.height =count*50;
    	}
		return parmes;
	}
	/**
	 * Plays the key's system sound by tone index, then sends the DTMF key code for the same
	 * button.
	 */
	View.OnClickListener numberListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.dial_input_1:	
				PjSipService.mediaManager.PlaySystemSound(1);
				break;
			case R.id.dial_input_2:
				PjSipService.mediaManager.PlaySystemSound(2);
				break;
			case R.id.dial_input_3:
				PjSipService.mediaManager.PlaySystemSound(3);
				break;
			case R.id.dial_input_4:
				PjSipService.mediaManager.PlaySystemSound(4);
				break;
			case R.id.dial_input_5:
				PjSipService.mediaManager.PlaySystemSound(5);
				break;
			case R.id.dial_input_6:
				PjSipService.mediaManager.PlaySystemSound(6);
				break;
			case R.id.dial_input_7:
				PjSipService.mediaManager.PlaySystemSound(7);
				break;
			case R.id.dial_input_8:
				PjSipService.mediaManager.PlaySystemSound(8);
				break;
			case R.id.dial_input_9:
				PjSipService.mediaManager.PlaySystemSound(9);
				break;
			case R.id.dial_input_left:
				PjSipService.mediaManager.PlaySystemSound(10);
				break;
			case R.id.dial_input_0:
				PjSipService.mediaManager.PlaySystemSound(0);
				break;
			case R.id.dial_input_right:
				PjSipService.mediaManager.PlaySystemSound(11);
				break;
			default:
				break;
			}
			// 数字键盘事件处理
			if (DIGITS_BTNS.containsKey(v.getId())) {
				int[] data = DIGITS_BTNS.get(v.getId());
				OnDtmf(PjSipService.sipcallid, data[1], data[0]);
			}
		}
	};
	
	//静音按钮
	View.OnTouchListener quietOnTouchListener = new View.OnTouchListener() {
		// Press highlights the button, a cancelled press only redraws it from the current state,
		// and release toggles mute.
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				quietTextView.setTextColor(Color.WHITE);
				incall_quietLayout.setBackgroundResource(R.drawable.call_left_buttom_sel);
			} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
				// A press the system took back only repaints the button.
				MicroMuteState();
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				// With a media state, its flag decides the direction and is flipped locally so
				// MicroMuteState draws the new state. Without one, quietstate is toggled instead,
				// so the screen still works before the service connects.
				if (lastMediaState != null) {
					if (!lastMediaState.isMicrophoneMute) {
						// Propagate the mute event in interface
						dispatchTriggerEvent(5);
						lastMediaState.isMicrophoneMute = true;
					} else {
						// We should enable micro
						dispatchTriggerEvent(6);
						if (lastMediaState != null) {
							lastMediaState.isMicrophoneMute = false;
						}
					}
				}
				else{
					if (quietstate) {
						dispatchTriggerEvent(6);
						quietstate=false;
					} else {
						dispatchTriggerEvent(5);
						quietstate=true;
					}
				}
				MicroMuteState();
			}
			// Returning true for every event, including the press, makes sure this listener goes
			// on receiving the release.
			return true;
		}
	};
	//免提按钮
	View.OnTouchListener carryOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Same press, cancel and release pattern as the mute button, here for the
			// speakerphone.
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
				carryTextView.setTextColor(Color.WHITE);
				incall_carryLayout.setBackgroundResource(R.drawable.call_left_buttom_sel);
			} else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
				carryState();
			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				// Codes 9 and 10 ask the service to turn the speaker on or off, and the local flag
				// is flipped so carryState redraws at once.
				if (lastMediaState != null) {
					if (!lastMediaState.isSpeakerphoneOn) {
						// 不是广播状态则需要强制广播模式
						dispatchTriggerEvent(9);
						lastMediaState.isSpeakerphoneOn = true;
					} else {
						// 广播状态则切换到耳机模式
						dispatchTriggerEvent(10);
						if (lastMediaState != null) {
							lastMediaState.isSpeakerphoneOn = false;
						}
					}
				}
				else{
					if (carrystate) {
						dispatchTriggerEvent(10);
						carrystate=false;
					} else {
						dispatchTriggerEvent(9);
						carrystate=true;
					}
				}
				carryState();
			}
			return true;
		}};
		
		//挂断按钮	
	View.OnTouchListener overOnTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {
			// Nothing happens on press, but true is still returned so the release arrives; the
			// release hangs up with code 1 and then quits.
			if (arg1.getAction() == MotionEvent.ACTION_DOWN) {

			} else if (arg1.getAction() == MotionEvent.ACTION_UP) {
				dispatchTriggerEvent(1);
				delayedQuit();
			}
			return true;
		}
	};		
	/**
	 * Copies the mute flag from lastMediaState into quietstate when a state is known, then draws
	 * from quietstate: muted is green with the micro_off image, unmuted is blue with micro_on.
	 */
	void MicroMuteState(){
		if(lastMediaState!=null){
			if(lastMediaState.isMicrophoneMute){
			quietstate=true;
			}
			else{
				quietstate=false;
			}
		}
			if(quietstate){
				quietTextView.setTextColor(Color.WHITE);
				quiet_image.setImageResource(R.drawable.micro_off);
				incall_quietLayout.setBackgroundResource(R.drawable.button_green_down);
			}
			else{
				quietTextView.setTextColor(Color.WHITE);
				quiet_image.setImageResource(R.drawable.micro_on);
				incall_quietLayout.setBackgroundResource(R.drawable.button_blue_down);
			}
	}
	/**
	 * Same as MicroMuteState for the speaker: on is green with speaker_on, off is blue with
	 * speaker_off.
	 */
	void carryState(){
		if(lastMediaState!=null){
			if(lastMediaState.isSpeakerphoneOn){
				carrystate=true;
			}
			else{
				carrystate=false;
			}
		}
			if(carrystate){
				carryTextView.setTextColor(Color.WHITE);
				carry_image.setImageResource(R.drawable.speaker_on);
				incall_carryLayout.setBackgroundResource(R.drawable.button_green_down);
			}
			else{
				carryTextView.setTextColor(Color.WHITE);
				carry_image.setImageResource(R.drawable.speaker_off);
				incall_carryLayout.setBackgroundResource(R.drawable.button_blue_down);
			}
		}
	

	
	
	public void UpdateUserInfo(){
		// Display name and number from BaseCallManager joined by two spaces; this is refreshed in
		// onCreate and on each onResume.
		String userinfo=BaseCallManager.getCalledDisplayName()+"  "+BaseCallManager.getCalledPhoneNum();
		userinfoTextView.setText(userinfo);
	}
	
	@Override
	protected void onStart() {
		AppApi.WriteLog(5, "InCallActivity onStart");
		super.onStart();
	}
	
	private void RegSendSorListener(){
		// Devices without a proximity sensor simply get no cover-screen behaviour.
		if (mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
			mManager.registerListener(slistener, mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_NORMAL);
		}
	}

	@Override
	protected void onResume() {		
		// Each resume refreshes the caller line, posts a call-state redraw and registers the
		// proximity listener.
		super.onResume();
		UpdateUserInfo();
		AppApi.WriteLog(5, "InCallActivity onResume");
		runOnUiThread(new UpdateUIFromCallRunnable());
		RegSendSorListener();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {	
		super.onStop();
	}

	/**
	 * Dismisses the info dialog, unbinds the service, and unregisters the sensor listener and the
	 * broadcast receiver.
	 */
	@Override
	protected void onDestroy() {
		// Dismiss dialog if any
		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		// Clear service binding
		try {
			// Any exception from unbinding is swallowed so the rest of the teardown still runs.
			unbindService(connection);
		} catch (Exception e) {
			// Just ignore that
		}
		service = null;
		if(mManager!=null){
			mManager.unregisterListener(slistener);
		}
		try {
			// One unregister call removes all three filters registered for this receiver in
			// onCreate.
			unregisterReceiver(callStateReceiver);
		} catch (IllegalArgumentException e) {
			// Receiver was not registered
		}

		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent newIntent) {
		// Stores the new intent so later getIntent calls return it and not the launching one.
		setIntent(newIntent);

		Log.d(THIS_FILE, "New intent is launched");
		super.onNewIntent(newIntent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Each case acts only on RESULT_OK with a bound service; a RemoteException is ignored.
		switch (requestCode) {
		case PICKUP_SIP_URI_XFER:
			if (resultCode == Activity.RESULT_OK) {
				if (service != null) {
					String callee = data
							.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					// The transfer is sent only when the result carries a call id other than -1.
					int callId = data.getIntExtra(CALL_ID, -1);
					if (callId != -1) {
						try {
							service.xfer(callId, callee);
						} catch (RemoteException e) {
							// Nothing to be expected
						}
					}
				}
			}
			break;
		case PICKUP_SIP_URI_NEW_CALL:
			if (resultCode == Activity.RESULT_OK) {
				if (service != null) {
					String callee = data
							.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
					// The account id arrives as a long under "id" and is cast to int for makeCall;
					// -1 means none was given, and no call is placed.
					long accountId = data.getLongExtra("id", -1);
					if(accountId != -1){
						try {
							service.makeCall(callee, (int) accountId);
						} catch (RemoteException e) {
							// Nothing to be expected
						}
					}
				}
			}
			break;
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	
	/**
	 * Turns a proximity reading into a distance score and covers the screen with BlackFrom when
	 * the score is positive.
	 */
	private SensorEventListener slistener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {}
		@Override
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			if (values == null) {
				return;
			}
			float distance = 1.0f;
			if (event.sensor.getType() == Sensor.TYPE_PROXIMITY) {
				// Readings above 1 score 4 minus the reading, and readings up to 1 score 0.4 minus
				// it. For example 3 gives 1 and covers the screen, 5 gives -1 and does not, 0
				// gives 0.4 and covers, and 1 gives -0.6 and does not.
				if (values[0] > 1) {
					distance = 4 - values[0];
				} else {
					distance = (float) (0.4 - values[0]);
				}
				// Something is close to the sensor: cover the screen
				if (distance > 0.000001F) {
					// SINGLE_TOP is set, and the static intent keeps later readings from starting
					// the cover screen again.
					if(m_intent_black_Activity==null){
						m_intent_black_Activity = new Intent(InCallActivity.this,BlackFrom.class);
						m_intent_black_Activity.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(m_intent_black_Activity);
					}
				}
			}
		}
		
	};
	
	
	/**
	 * CALL_CHANGED posts a call-state redraw. Then, whatever the action, the current media state
	 * is fetched, and the buttons are redrawn only when that state is not equal to the stored one.
	 */
	private BroadcastReceiver callStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.lantefen.service.CALL_CHANGED")) {
				if (service != null) {
					synchronized(callMutex){
						runOnUiThread(new UpdateUIFromCallRunnable());
					}
				}
			} else if (action.equals("com.lantefen.service.MEDIA_CHANGED")) {
			}

			if (service != null) {
				try {
					MediaState tmpMediaState = service.getCurrentMediaState();
					Log.d(THIS_FILE, "Media update ...." + tmpMediaState.isSpeakerphoneOn);
					synchronized (callMutex) {
						// Equality is decided by MediaState.equals, so an unchanged state causes
						// no redraw.
						if(!tmpMediaState.equals(lastMediaState)){
							lastMediaState = tmpMediaState;
							runOnUiThread(new UpdateUIFromMediaRunnable());
						}
					}
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Can't get the media state ", e);
				}
			}

		}
	};

	/**
	 * On connection, wraps the binder, fetches the first media state and posts both redraws; until
	 * then the buttons run on the fallback flags.
	 */
	private ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			service = ISipService.Stub.asInterface(binder);
			AppApi.WriteLog(5, "InCallActivity onServiceConnected");
			try {
				lastMediaState = service.getCurrentMediaState();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			runOnUiThread(new UpdateUIFromCallRunnable());
			runOnUiThread(new UpdateUIFromMediaRunnable());
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	/**
	 * Redraws the speaker and mute buttons from lastMediaState; it is posted with runOnUiThread
	 * because it touches views.
	 */
	private class UpdateUIFromMediaRunnable implements Runnable {

		public UpdateUIFromMediaRunnable() {

		}

		@Override
		public void run() {
			AppApi.WriteLog(5, "InCallActivity UpdateUIFromMediaRunnable");

			carryState();
			MicroMuteState();
		}
	}

	
	/**
	 * Redials BaseCallManager.m_calledPhoneNum on account 1 from a new thread so the remote call
	 * stays off the UI thread; it does nothing while unbound.
	 */
	private void reCall(){
		new Thread() {
			@Override
			public void run() {
				try {
					if (service != null) {
						service.makeCall(BaseCallManager.m_calledPhoneNum, 1);
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
	
	/**
	 * Reads the session for PjSipService.sipcallid and sets the status text, the timer and their
	 * visibility from its state and last status code; with no receiver or no session it shows the
	 * calling text.
	 */
	private class UpdateUIFromCallRunnable implements Runnable {
		
		@Override
		public void run() {
			AppApi.WriteLog(5, "InCallActivity UpdateUIFromCallRunnable");
			SipCallSessionImpl mainCallInfo = null;
			if(PjSipService.userAgentReceiver != null){
				mainCallInfo = PjSipService.userAgentReceiver.getCallInfo(PjSipService.sipcallid);
			} 

			if (mainCallInfo != null) {
				// States 1 to 5 show ringing or connected views, states 6 and 0 handle the end of
				// the call, and any other value only logs.
				int state = mainCallInfo.getCallState();
				switch (state) {
				case 1:
				case 2:
					// calling / incoming
					m_text_stats.setText("正在呼叫");
					m_text_stats.setVisibility(View.VISIBLE);
					elapsedTime.setVisibility(View.GONE);
					break;
				case 3:
					// early
					switch (mainCallInfo.getLastStatusCode()) {
					case 180:
						m_text_stats.setText("等待对方接听");
						break;
					default:
						m_text_stats.setText("正在呼叫");
						break;
					}
					m_text_stats.setVisibility(View.VISIBLE);
					elapsedTime.setVisibility(View.GONE);
					break;
				case 4:
				case 5:
					// connecting / confirmed
					if (mainCallInfo.isLocalHeld()) {
						elapsedTime.stop();
						m_text_stats.setVisibility(View.VISIBLE);
						elapsedTime.setVisibility(View.GONE);
					} else {
						elapsedTime.start();
						m_text_stats.setVisibility(View.GONE);
						elapsedTime.setBase(mainCallInfo.getConnectStart());
						elapsedTime.setVisibility(View.VISIBLE);
					}
					break;
				case 6:
				case 0:
					// disconnected / null
					Log.d(THIS_FILE,
							"Active call session is disconnected or null wait for quit...");
					elapsedTime.stop();
					// For example, if the call ended 45000 ms after starttime, both 408 and 480
					// show the no-answer text. After 10000 ms, 408 shows the network-error text
					// and 480 redials.
					long curtime=System.currentTimeMillis();
					stopcode=mainCallInfo.getLastStatusCode();
					 switch (mainCallInfo.getLastStatusCode()) {
					 case 408:
					    	if(preStatusCode!=408){
					    		if(curtime-starttime>40000){
					    			m_text_stats.setText("对方无人接听");
					    		}
					    		else{
					    			m_text_stats.setText("网络异常，请检查网络");
					    		}
					    	}
					    	break;
					    case 480:
					    	if(preStatusCode!=480){
					    		if(curtime-starttime>40000){
					    			m_text_stats.setText("对方无人接听");
					    		}
					    		else{
					    			reCall();
					    		}
					    	}
					    	break;
						// These codes set a fixed text on every update, with no check against
						// preStatusCode.
						case 200:
							m_text_stats.setText("对方挂断");
							break;
						case 486:
							m_text_stats.setText("对方正忙，请稍后再拨");
							break;
						case 487:
							m_text_stats.setText("通话结束");
							break;
						case 503:
						case 41:
							// 503 and 41 end in a redial with no change to the status text; a repeat
							// update for the same ending, or the redial ending so again, places no
							// further call.
							if(preStatusCode!=mainCallInfo.getLastStatusCode()){
								reCall();
							}
							break;
						case 410:
							// Ending with 410 also sends the user to toolbar tab 2 in delayedQuit,
							// through stopcode.
							m_text_stats.setText("您的余额不足，请充值");
							break;
						default:
							m_text_stats.setText("通话结束");
							break;
					}
					m_text_stats.setVisibility(View.VISIBLE);
					elapsedTime.setVisibility(View.GONE);
					// Recorded before returning, which skips the leave log line below for ended
					// calls.
					preStatusCode=mainCallInfo.getLastStatusCode();
					return;
				default:
					break;
				}
				Log.d(THIS_FILE, "we leave the update ui function");
			}
			else{
				m_text_stats.setText("正在呼叫");
			}
		}
	
		
	}

	/**
	 * Clears lastMediaState, turns the speaker off and unmutes the microphone on the service, then
	 * broadcasts app_broadcast 2 through the application context. If the call ended with 410, it
	 * selects toolbar tab 2 and fires its callback, and it finishes last.
	 */
	private synchronized void delayedQuit() {
		lastMediaState = null;
		
		if (service != null) {
			try {
				service.setSpeakerphoneOn(false);
				service.setMicrophoneMute(false);
			} catch (RemoteException e1) {
				e1.printStackTrace();
			}
		}
		
		Intent intent = new Intent();
		intent.setAction("com.lantefen.main.DialFrom");
		intent.putExtra("app_broadcast", 2);
		GlobalVar.g_Application.sendBroadcast(intent);

		// stopcode is set only by an update that found the call ended, so a quit before such an
		// update does not switch tabs.
		if (stopcode==410) {
			if (GlobalVar.g_MainToolBar != null && GlobalVar.g_MainToolBar.m_mainToolBar != null) {
				GlobalVar.g_MainToolBar.m_mainToolBar.SetSelectTabIndex(2);
				if (GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack != null) {
					GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack.SimpleCallBack(2, null);
				}
			}
		}
	
		finish();
	}


	/**
	 * Sends keyCode as DTMF on callid only while bound and when callid is not -1; a
	 * RemoteException is logged.
	 */
	public void OnDtmf(int callid, int keyCode, int dialTone) {
		if (service != null && callid != -1) {
			try {
				service.sendDtmf(callid, keyCode);
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to send dtmf tone", e);
			}
		}
	}

	@Override
	public void onDisplayVideo(boolean isActive) {
	}


	/**
	 * Dispatch a trigger event
	 * 
	 * @param whichHandle
	 *            the trigger that occured
	 */
	private void dispatchTriggerEvent(int whichHandle) {
		// Calls onTrigger directly on the caller's thread, so triggers from touch handlers make
		// their remote calls on the UI thread.
		onTrigger(whichHandle);
	}

	/*
	 * 音量按键的触发事件，在此activity中需要都拦截下来，不让它使用系统处理后的方案
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The call key answers with code 2 and the end-call key hangs up with code 4, and both
		// still get default handling. Volume keys change the call volume through the service, and
		// search is swallowed.
		boolean result = true;
		Log.d(THIS_FILE, "Key down : " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			dispatchTriggerEvent(2);
			result = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_ENDCALL:
			dispatchTriggerEvent(4);
			result = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// 以下消息全部拦截
			Log.d(THIS_FILE, "onKeyDown: Volume button pressed");
			// Volume down maps to -1 and volume up to +1; FLAG_SHOW_UI shows the system volume
			// panel.
			int direction = (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) ? -1 : 1;
			if (service != null) {
				try {
					service.adjustVolume(null, direction, AudioManager.FLAG_SHOW_UI);
				} catch (RemoteException e) {
					Log.e(THIS_FILE, "Can't adjust volume", e);
				}
			}
			break;
		case KeyEvent.KEYCODE_SEARCH:
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}

	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Call, volume and search releases are consumed to match their presses. End-call release
		// hangs up again with code 1, runs delayedQuit, and then falls through to default
		// handling.
		boolean result = true;
		Log.d(THIS_FILE, "Key up : " + keyCode);
		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SEARCH:
			break;
		case KeyEvent.KEYCODE_ENDCALL:
			dispatchTriggerEvent(1);
			delayedQuit();
			// falls through
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	// 在此处控制相应的dispatchTriggerEvent事件分发处理
	@Override
	public void onTrigger(int whichAction) {
		AppApi.WriteLog(5, "InCallActivity onTrigger");
		// Codes 1 and 4 hang up with 200 and 3 with 486, 2 answers, 5 to 10 switch mute, bluetooth
		// and speaker, 20 and 21 set the video option, 22 and 23 verify or revoke SAS, 11 shows
		// call info, 17 and 18 record, and 12 holds or resumes.
		switch (whichAction) {
		case 1:
		case 4:
			// hang up
			try {
				if (service != null) {
					service.hangup(PjSipService.sipcallid, 200);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 2:
			// answer
			try {
				if (service != null) {
					Log.d(THIS_FILE, "Answer call ");
					service.answer(PjSipService.sipcallid, 200);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 3:
			// decline
			try {
				if (service != null) {
					service.hangup(PjSipService.sipcallid, 486);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 5:
		case 6: {
			// mute on / off
			try {
				if (service != null) {
					service.setMicrophoneMute(whichAction == 5);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
		}
			break;
		case 7:
		case 8:
			// bluetooth on / off
			try {
				if (service != null) {
					service.setBluetoothOn(whichAction == 7);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 9:
		case 10:
			// speaker on / off
			try {
				if (service != null) {
					Log.d(THIS_FILE, "Manually switch to speaker");
					service.setSpeakerphoneOn(whichAction == 9);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 20:
		case 21:
			// video on / off
			try {
				if (service != null) {
					Bundle opts = new Bundle();
					opts.putBoolean("opt_call_video", whichAction == 20);
					service.updateCallOptions(PjSipService.sipcallid, opts);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 22:
			// verify SAS
			try {
				if (service != null) {
					service.zrtpSASVerified(PjSipService.sipcallid);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 23:
			// revoke SAS
			try {
				if (service != null) {
					service.zrtpSASRevoke(PjSipService.sipcallid);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 11:
			// display call infos
			try {
				if (service != null) {
					// The earlier dialog is dismissed so only one info dialog is ever showing.
					if (infoDialog != null) {
						infoDialog.dismiss();
					}

					String dtmfInfos = service.showCallInfosDialog(PjSipService.sipcallid);

					SpannableStringBuilder text = new SpannableStringBuilder();
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					text.append(dtmfInfos);

					TextAppearanceSpan span = new TextAppearanceSpan(this, android.R.style.TextAppearance_Small);
					// The small text style spans the whole returned text.
					text.setSpan(span, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					infoDialog = builder.setIcon(android.R.drawable.ic_dialog_info).setMessage(text)
							.setNeutralButton(R.string.ok, null).create();
					infoDialog.show();
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 17:
			// start recording
			try {
				if (service != null) {
					service.startRecording(PjSipService.sipcallid, 3);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 18:
			// stop recording
			try {
				if (service != null) {
					service.stopRecording(PjSipService.sipcallid);
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
			break;
		case 12: {
			// hold / resume
			try {
				if (service != null) {
					SipCallSessionImpl call = PjSipService.userAgentReceiver
							.getCallInfo(PjSipService.sipcallid);
					// When media status is 2 or 0, the call is re-invited with true; any other
					// status puts it on hold.
					if (call.getMediaStatus() == 2
							|| call.getMediaStatus() == 0) {
						service.reinvite(call.getCallId(), true);
					} else {
						service.hold(PjSipService.sipcallid);
					}
				}
			} catch (RemoteException e) {
				Log.e(THIS_FILE, "Was not able to call service method", e);
			}
		}
		break;
		
		default:
			break;
		}
	}
}
