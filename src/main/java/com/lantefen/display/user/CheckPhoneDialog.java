/*
 * Runs a phone verification screen: it takes an 11-digit number, asks the server for a
 * verification code, then submits the number and code to register or log in. An on-screen keypad
 * sends key events to whichever EditText lastinput points at. Two panels swap so the same keypad
 * and next button serve both steps, with btn_num0 and button_InputPhone_next rebound on each swap.
 * Each network call runs through ExecUiThread: the callback does its request in the branch where
 * isUiThread is false, then posts a success flag and a message for the display branch, which
 * updates the label. SendCodeTimerMin is shared by the getCodeListener guard, the countdown loop
 * and myHandler.
 */
package com.lantefen.display.user;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantefen.BaseFrom;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.event.CallBackArges;
import com.lantefen.event.CallBackFunction;
import com.lantefen.event.ExecUiThread;
import com.lantefen.service.SipService;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.phone.PhoneApi;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.publicActivity.DlgEnum;
import com.zenrelin.R;

/**
 * The static checkdia refers to this instance from onCreate until onDestroy clears it.
 */
public class CheckPhoneDialog extends BaseFrom {
	/**
	 *必须先判断是否打开，才使用checkdia对象，反之程序可能会因为空指针退出
	 */
	public static CheckPhoneDialog checkdia = null;
	
	/**
	 * 验证手机号码的界面
	 */
	private LinearLayout m_panel_checkNum=null;
	/**
	 * Panel for the first step, entering the phone number; onCreate and the swap listeners keep
	 * exactly one of it and m_panel_checkNum visible.
	 */
	private LinearLayout m_panel_InputNum=null;
	
	private ICheckPhoneDialogCallBack m_listener = null;
	/** 降级方式获取验证码的方式 */
	String checkNumType="";//"sms","", 可以为voip
	/**
	 * 获取验证码的按钮
	 */
	private Button button_getchecknum = null;
	/**
	 * 提交按钮
	 */
	public Button button_InputPhone_next = null;
	/**
	 * 标签，用来显示文字
	 */
	public TextView text_checkphone_label = null;
	/**
	 * 输入手机号的文本框
	 */
	public EditText edit_phone = null;
	/**
	 * 验证码输入框
	 */
	public EditText edit_checknum = null;
	
	/**
	 * Target field for simulateKey, changed by the focus listeners, by both panel swaps, and set
	 * in onCreate before the number prefill.
	 */
	private EditText lastinput=null;
	
	ImageButton btn_num1, btn_num2, btn_num3, btn_num4, btn_num5, btn_num6;
	ImageButton btn_num7,  btn_num8, btn_num9, btn_Del;
	/**
	 * btn_num0 is a Button rather than an ImageButton because its text switches between the digit
	 * and the back label.
	 */
	Button  btn_num0;
	//当前短信发送的时间
	int SendCodeTimerMin=31;
	
	//触屏控件代理
	OnTouchListener touchListener=new OnTouchListener() {
		
		public boolean onTouch(View v, MotionEvent event) {
			int inType = ((EditText) v).getInputType();// backup the input type  
			((EditText) v).setInputType(InputType.TYPE_NULL); // disable soft input  
			((EditText) v).onTouchEvent(event);     // call native handler  
			((EditText) v).setInputType(inType);    // restore input type   
			return true;    // consume touch even  
		}
	};
	
	OnClickListener numberListener=new OnClickListener() {
		
		public void onClick(View view) {
			int keyvalue='0';
			// Maps each keypad id to an Android key code, so the focused EditText inserts or
			// deletes at its own cursor as it would for a hardware key.
			switch (view.getId()) {
			case R.id.PayMoney_dianxin_input_0:
				keyvalue = KeyEvent.KEYCODE_0;
				break;
			case R.id.PayMoney_dianxin_input_1:
				keyvalue = KeyEvent.KEYCODE_1;
				break;
			case R.id.PayMoney_dianxin_input_2:
				keyvalue = KeyEvent.KEYCODE_2;
				break;
			case R.id.PayMoney_dianxin_input_3:
				keyvalue = KeyEvent.KEYCODE_3;
				break;
			case R.id.PayMoney_dianxin_input_4:
				keyvalue = KeyEvent.KEYCODE_4;
				break;
			case R.id.PayMoney_dianxin_input_5:
				keyvalue = KeyEvent.KEYCODE_5;
				break;
			case R.id.PayMoney_dianxin_input_6:
				keyvalue = KeyEvent.KEYCODE_6;
				break;
			case R.id.PayMoney_dianxin_input_7:
				keyvalue = KeyEvent.KEYCODE_7;
				break;
			case R.id.PayMoney_dianxin_input_8:
				keyvalue = KeyEvent.KEYCODE_8;
				break;
			case R.id.PayMoney_dianxin_input_9:
				keyvalue = KeyEvent.KEYCODE_9;
				break;			
			case R.id.Button_Check_Phone_Del:
				keyvalue = KeyEvent.KEYCODE_DEL;
				break;
			}
				simulateKey(keyvalue);			 
		}
	};
	
	 
	
	/**
	 * Description: 点击上一步按钮时候的处理
	 */
	private OnClickListener m_buttonPreClick = new OnClickListener() {
		
		public void onClick(View v) {
			// Goes back to the phone step: btn_num0 becomes a digit key again and the next button
			// is rebound to getCodeListener, so pressing it re-enters the code request flow.
			m_panel_checkNum.setVisibility(View.GONE);
			m_panel_InputNum.setVisibility(View.VISIBLE);			
			lastinput=edit_phone;
               
            btn_num0.setText("0");
			btn_num0.setTextSize(30);
			text_checkphone_label.setText(SystemUtil.GetStringByResid(R.string.inputPhoneInfo));
			btn_num0.setOnClickListener(	numberListener	);
			button_InputPhone_next.setOnClickListener(getCodeListener);
			button_InputPhone_next.setText("下一步");
		}
	};
	public OnClickListener m_buttonCommitClick = new OnClickListener() {

		public void onClick(View v) {
			//开始提交验证
			String phonenum = edit_phone.getText().toString().trim();
			// Only the length is checked: "1380013800" has 10 characters and is rejected, and the
			// characters themselves are not tested here.
			if(phonenum.length()!=11){
				text_checkphone_label.setText("手机号码输入错误");
				text_checkphone_label.setTextColor(Color.RED);
				return;
			}
			
			String inputCode = edit_checknum.getText().toString().trim();
			// The prompt depends on checkNumType from the last successful code request, where
			// "voip" means the code comes in a phone call.
			if (inputCode.length() < 4) {
				if(checkNumType.equals("voip")){
					text_checkphone_label.setText("请输入刚才电话中听到的验证码");
					
				}else{
					text_checkphone_label.setText("请输入您手机"+edit_phone.getText()+"收到的验证码");	
				}
				
				text_checkphone_label.setTextColor(Color.RED);
				return;
			}
			
			
			text_checkphone_label.setText("正在注册，请稍等"+phonenum);
			
			text_checkphone_label.setTextColor(Color.RED);

			StartCheckNum(inputCode);

		}
	};

	public CallBackFunction submitListener = new CallBackFunction() {

		public void EventActivated(CallBackArges eventObject) {
			String RequestUrl = "";
			// Background branch: posts the number and code, then hands a CallBackArges holding the
			// success flag and a message to the display thread.
			if (!eventObject.isUiThread) {
				HttpRequest httpNet = new HttpRequest();

				HttpRequest.httpSimpRespone info = null;
				RequestUrl = ServerIp.SubmitValidate(edit_phone.getText()
						.toString().trim(), edit_checknum.getText().toString()
						.trim());
				info = httpNet.PostHttpRequest(RequestUrl);
				HttpRequest.HttpInfoRespone expInfo;
				String callBackInfo;
				boolean IsSuccess = false;
				// Request false means the HTTP call itself failed, so the network error string is
				// shown; otherwise result code "0" is success and any other code passes on the
				// server's message.
				if (info.Request) {
					expInfo = HttpRequest.HttpInfoRespone.decode(info.strMsg, 0);

					if (expInfo.m_resultCode.equals("0")) {
						IsSuccess = true; // 退出注册对话框
						AppSettingApi.setStringSharedData("tempusername", edit_phone
								.getText().toString().trim());
						AppSettingApi.setStringSharedData("password", edit_checknum
								.getText().toString().trim());
						callBackInfo = expInfo.m_resultMsg;
						eventObject.getDisplayThread().SetDisplayEventParam(
								new CallBackArges(IsSuccess, callBackInfo));
						eventObject.getDisplayThread().ThreadExecByDisplay();
					} else {
						callBackInfo = expInfo.m_resultMsg;
						eventObject.getDisplayThread().SetDisplayEventParam(
								new CallBackArges(IsSuccess, callBackInfo));
						eventObject.getDisplayThread().ThreadExecByDisplay();
					}
				} else {
					callBackInfo = SystemUtil
							.GetStringByResid(R.string.http_network_error);
					eventObject.getDisplayThread().SetDisplayEventParam(
							new CallBackArges(IsSuccess, callBackInfo));
					eventObject.getDisplayThread().ThreadExecByDisplay();

				}

			} else {
				// Display branch: getObject yields the flag posted above and getEventParam the
				// message.
				Boolean IsSuccess = (Boolean) eventObject.getObject();
				if (IsSuccess) {
					String phoneNum = edit_phone.getText().toString().trim();
					
					// 提示交验证成功,改变sip用户注册的用户名密码
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(CheckPhoneDialog.this).edit();
					edit.putString("tempusername", phoneNum);	

					edit.putString("callerid", phoneNum);
							
					
					edit.putString("regmode", "1");
					edit.putString("password", edit_checknum.getText()
							.toString());
					edit.commit();
					SipService.WebRegisterUser();
					CheckPhoneDialog.this.finish();
				} else {
					text_checkphone_label.setText(eventObject.getEventParam()
							.toString());
					text_checkphone_label.setTextColor(Color.RED);
					
				}
			}
		}
	};
	/**
	 * Description: 点击获取验证码
	 */
	OnClickListener getCodeListener = new OnClickListener() {
		
		public void onClick(View v) {
			String phonenum = edit_phone.getText().toString().trim();
			if(phonenum.length()!=11){
				text_checkphone_label.setText("手机号码输入错误");
				text_checkphone_label.setTextColor(Color.RED);
				return;
			}
			
			// Switches to the code step even while a countdown is running; only the request
			// further down is guarded.
			m_panel_checkNum.setVisibility(View.VISIBLE);
			m_panel_InputNum.setVisibility(View.GONE);			
				btn_num0.setText("上一步");	
				btn_num0.setTextSize(18);
				button_InputPhone_next.setText("注册/登录");
				btn_num0.setOnClickListener(m_buttonPreClick);
				button_InputPhone_next.setOnClickListener(m_buttonCommitClick);
				lastinput = edit_checknum;
				// 倒计时未结束时不重复请求验证码
				if (SendCodeTimerMin >= 31) {
					SendCodeTimerMin--;
					ExecUiThread delegateAgent = new ExecUiThread();
					delegateAgent.SetCallBack(codeCallBackListener);
					delegateAgent.ThreadExecByValue();
				}
	
			
		}
	};

	//请求返回后的回调
	CallBackFunction codeCallBackListener = new CallBackFunction() {

		public void EventActivated(CallBackArges eventObject) {
			String RequestUrl = "";
			if (!eventObject.isUiThread) {

				// 获取随机验证码
				HttpRequest httpNet = new HttpRequest();

				HttpRequest.httpSimpRespone info = null;
				// The SIM serial number is passed as the second argument of GetValidateNum.
				String passwd = PhoneApi.GetSimSerialNumber();
				RequestUrl = ServerIp.GetValidateNum(edit_phone.getText()
						.toString().trim(), passwd);
				info = httpNet.PostHttpRequest(RequestUrl);
				HttpRequest.HttpInfoRespone expInfo;
				String callBackInfo;
				boolean IsSuccess = false;
				if (info.Request) {
					expInfo = HttpRequest.HttpInfoRespone.decode(info.strMsg, 3);

					if (expInfo.m_resultCode.equals("0")) {
						IsSuccess = true;
						// Set on this background thread and read later by the display branch and
						// by m_buttonCommitClick to choose prompt text.
						checkNumType=(String) expInfo.m_tag1;
						callBackInfo=expInfo.m_resultMsg;
					} else {
						callBackInfo=expInfo.m_resultMsg;
					}
				}
				else {
					callBackInfo=SystemUtil.GetStringByResid(R.string.http_network_error);								
				}
				// The result is posted before the countdown, so the label changes at once while
				// this thread sleeps.
				eventObject.getDisplayThread().SetDisplayEventParam(new CallBackArges(IsSuccess,callBackInfo));
				eventObject.getDisplayThread().ThreadExecByDisplay();
				if(IsSuccess){//启动定时器
					// Starting at 30, the test passes for 30 down to 1, so 30 tick messages go out
					// one second apart carrying values 29 down to 0, and the field ends at -1.
					while (SendCodeTimerMin-- > 0) {
						myHandler.sendEmptyMessage(11);
						SystemClock.sleep(1000);
					}
				}
				//发送清空定时器的消息
				myHandler.sendEmptyMessage(10);				
			} else {
				Boolean IsSuccess = (Boolean) eventObject.getObject();
				if (IsSuccess) {
					
						if(checkNumType.equals("voip")){
							text_checkphone_label.setText("验证码已经发出，请注意接听"+edit_phone.getText()+"的来电。");
						}else{
							text_checkphone_label.setText("验证码已经发出，请注意查收您的手机"+edit_phone.getText()+"的短信。");
						}
						
				} else {
					text_checkphone_label.setText(eventObject.getEventParam().toString());
				}
				// Success and failure messages are both shown in red.
				text_checkphone_label.setTextColor(Color.RED);
			}

		}
	};	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Calls super.setContentView with a layout id, so the View overload below is not involved
		// here.
		super.setContentView(R.layout.check_phone_dialog);
		button_getchecknum = (Button) findViewById(R.id.button_checkphone_getchecknum);
		
		m_panel_checkNum=(LinearLayout) findViewById(R.id.panel_checkNum);
		m_panel_InputNum=(LinearLayout) findViewById(R.id.panel_InputNum);
		m_panel_checkNum.setVisibility(View.GONE);
		m_panel_InputNum.setVisibility(View.VISIBLE);
		
		button_InputPhone_next=(Button) findViewById(R.id.button_InputPhone_next);
		
		
		
		text_checkphone_label = (TextView) findViewById(R.id.text_checkphone_label);
		text_checkphone_label.setLayoutParams(GetTextHeightParam(text_checkphone_label,1));
		edit_phone = (EditText) findViewById(R.id.edit_checkphone_phone);
		edit_checknum = (EditText) findViewById(R.id.edit_checkphone_checknum);
		checkdia=this;
		// Must come before the prefill loop, because simulateKey does nothing while lastinput is
		// null.
		lastinput=edit_phone;
		String phone=PhoneApi.GetSystemPhoneNum();
		// 将本机号码的数字字符转换为按键码填入输入框
		for(int i = 0;i < phone.length();i ++){
			// Subtracting 41 turns an ASCII digit into the matching Android key code: '1' (49)
			// gives 8, which is KEYCODE_1, and '0' (48) gives 7, which is KEYCODE_0. Results
			// outside 2 to 99 are skipped.
			int value = phone.getBytes()[i]-41;
			if(value>1 && value <100)
				simulateKey(value);
		}
		btn_num0 = (Button) findViewById(R.id.PayMoney_dianxin_input_0);		
		
		btn_num1 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_1);
		btn_num2 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_2);
		btn_num3 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_3);
		btn_num4 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_4);
		btn_num5 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_5);
		btn_num6 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_6);
		btn_num7 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_7);		
		btn_num8 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_8);
		btn_num9 = (ImageButton) findViewById(R.id.PayMoney_dianxin_input_9);
		
		
		
		btn_num0.setOnClickListener(	numberListener	);
		btn_num1.setOnClickListener(	numberListener	);
		btn_num2.setOnClickListener(	numberListener	);
		btn_num3.setOnClickListener(	numberListener	);
		btn_num4.setOnClickListener(	numberListener	);
		btn_num5.setOnClickListener(	numberListener	);
		btn_num6.setOnClickListener(	numberListener	);
		btn_num7.setOnClickListener(	numberListener	);
		btn_num8.setOnClickListener(	numberListener	);
		btn_num9.setOnClickListener(	numberListener	);
		
		// Lets a touch place the cursor without opening the soft keyboard, leaving input to the
		// on-screen keypad.
		edit_phone.setOnTouchListener(touchListener);
		edit_checknum.setOnTouchListener(touchListener);
		
		// hasFocus is ignored, so losing focus also points lastinput at this field.
		edit_phone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {	
				lastinput=edit_phone;				
			}
		});
		
		edit_checknum.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			public void onFocusChange(View v, boolean hasFocus) {
				lastinput=edit_checknum;				
			}
		});
		btn_Del=(ImageButton)findViewById(R.id.Button_Check_Phone_Del);		
		btn_Del.setOnClickListener(numberListener);
		
		
		button_getchecknum.setOnClickListener(getCodeListener);
		// Both buttons start on getCodeListener; the next button is rebound on each panel swap,
		// while button_getchecknum keeps this listener.
		button_InputPhone_next.setOnClickListener(getCodeListener);
	}
	/**
	 * Picks a height by screenHeight band and multiplies it by count: 1280 with count 1 gives 160,
	 * and 1210 falls in the 1208 band and gives 150. The view's own params object is changed and
	 * returned, and a new MATCH_PARENT by WRAP_CONTENT object is used only when the view has none.
	 */
	ViewGroup.LayoutParams GetTextHeightParam(View buttonview, int count) {
		ViewGroup.LayoutParams parmes = buttonview.getLayoutParams();
		if (parmes == null)
			parmes = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

		if (WindowsApi.screenHeight >= 1920) {
			parmes.height = 250 * count;
		} else if (WindowsApi.screenHeight >= 1500) {
			parmes.height = 200 * count;
		} else if (WindowsApi.screenHeight >= 1280) {
			parmes.height = 160 * count;
		} else if (WindowsApi.screenHeight >= 1208) {
			parmes.height = 150 * count;
		} else if (WindowsApi.screenHeight >= 1184) {
			parmes.height = 140 * count;
		} else if (WindowsApi.screenHeight >= 1024) {
			parmes.height = 120 * count;
		} else if (WindowsApi.screenHeight >= 960) {
			parmes.height = 90 * count;
		} else if (WindowsApi.screenHeight >= 854) {
			parmes.height = 80 * count;
		} else if (WindowsApi.screenHeight >= 800) {
			parmes.height = 70 * count;
		} else if (WindowsApi.screenHeight >= 782) {
			parmes.height = 60 * count;
		} else {
			parmes.height = 55 * count;
		}
        return parmes;
	}
	/**
	 * Calls the field's own key handlers with a down event and then an up event, so text changes
	 * as if a hardware key had been pressed.
	 */
	private void simulateKey(int KeyCode) {
		if (lastinput != null) {
			KeyEvent KeyEventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyCode);
			lastinput.onKeyDown(KeyEventDown.getKeyCode(), KeyEventDown);
			KeyEvent KeyEventUp = new KeyEvent(KeyEvent.ACTION_UP, KeyCode);
			lastinput.onKeyUp(KeyEventUp.getKeyCode(), KeyEventUp);
		}
	}
	/**
	 * Description: 提交验证码验证
	 */
	public void StartCheckNum(String inputCode) {

		// submitListener reads both values from the edit fields and does not use the code passed
		// in this parameter.
		ExecUiThread delegateAgent = new ExecUiThread();
		delegateAgent.SetCallBack(submitListener);
		delegateAgent.SetValueEventParam(new CallBackArges(submitListener,
				inputCode));
		delegateAgent.ThreadExecByValue();

	}

	@Override
	public void setContentView(View view) {
		// The view fills the parent's width and wraps its content's height.
		setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
	}

	/**
	 * Stores the listener in m_listener.
	 */
	public void setCallBack(ICheckPhoneDialogCallBack button_Listener) {
		m_listener = button_Listener;
	}
	/**
	 * Created with no Looper argument while the activity is constructed, so it runs on the UI
	 * thread, and messages from the countdown thread update the button there.
	 */
	public Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				// Message 10 ends the countdown: it restores the button's background and label and
				// reopens the request guard.
				button_getchecknum.setBackgroundResource(R.drawable.enabled_state);
				button_getchecknum.setText(R.string.get_sms_val_code_no_timer);
				SendCodeTimerMin=31;
				break;
			case 11:
				// Message 11 shows the field's value at the time the message is handled, not at
				// the time it was sent.
				String text_time = String.format(SystemUtil.GetStringByResid(R.string.get_sms_val_code_yes_timer), String.valueOf(SendCodeTimerMin));
				button_getchecknum.setText(text_time);
				break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Implemented by callers and handed to setCallBack.
	 */
	public interface ICheckPhoneDialogCallBack {
		/**
		 * 
		 * Description:事件点击入口
		 * 
		 * @param eventType
		 *            事件类型
		 * @param dlg
		 *            小窗口对象
		 * @param arges
		 *            事件参数
		 * @param data
		 *            返回值
		 * 
		 */
		void EventActivated(DlgEnum.ButtonClickType eventType, CheckPhoneDialog dlg,
				Object arges, Object data);
	}
	
	@Override
	protected void onDestroy() {
		checkdia=null;
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// HOME, CALL, STAR, volume and SYM are consumed with no action; BACK skips super.onKeyDown
		// and returns false; all other keys get the default handling.
		boolean ret=true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
		case KeyEvent.KEYCODE_CALL:
		case KeyEvent.KEYCODE_STAR:
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_SYM:
			break;
		case KeyEvent.KEYCODE_BACK:
			ret = false;
			break;
		default:
			ret=super.onKeyDown(keyCode, event);
			break;
		}
		return ret;
	}

}
