/*
 * Shows a prepaid phone-card payment screen whose card type, order id and price come from the
 * launching Intent. Digits are typed on ten on-screen image buttons, which inject key events into
 * whichever of the two EditText fields was last focused. Touch listeners keep the system soft
 * keyboard from appearing. On pay, the inputs are checked for emptiness and a minimum length of
 * 10. A background thread then sends them to ServerIp.dianxinCardPay with a type code, and the
 * outcome returns through a Handler that shows a dialog.
 */
package com.lantefen.views.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.ContainerFrom;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.ServerIp;
import com.lantefen.event.CallBackArges;
import com.lantefen.main.ChildFrom;
import com.lantefen.views.BaseContainer;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

public class dianxin_card_pay extends BaseContainer {

	/**
	 * Card type from the Intent: 1, 2 or 3 select the title, image, validation messages and server
	 * code; any other value (0 by default) leaves the screen unlabeled, and pay does nothing after
	 * the empty checks.
	 */
	private int type;
	/**
	 * Order id sent with each payment request.
	 */
	private long m_id;
	private double m_price;
	private TextView m_display_card_no;
	private Button m_button_pay;
	private Button m_button_return;
	private EditText m_text_card_no;
	private EditText m_text_password;
	private TextView m_text_title;
	private ImageView m_image;
	 
	private ImageView m_inputnum_DelNumber;
	private ImageView m_inputpasswd_DelNumber;
	/**
	 * Receives the keypad's simulated keys; it starts as the card field and is reassigned by the
	 * focus listeners.
	 */
	private EditText lastinput = null;
	ImageButton btn_num0;
    ImageButton btn_num1;
    ImageButton btn_num2;
    ImageButton btn_num3;
    ImageButton btn_num4;
    ImageButton btn_num5;
    ImageButton btn_num6;
    ImageButton btn_num7;
    ImageButton btn_num8;
    ImageButton btn_num9;
    
    LinearLayout m_inputLayout;
    LinearLayout m_inputResultLayout;  

	public dianxin_card_pay(Context context, ContainerFrom baseWindows) {
		super(context, baseWindows);

		setFrameByResId(R.layout.pay_money_dianxin_frame);
	}
	
	/**
	 * Maps each keypad button id to the matching KEYCODE_0..9 and injects it. All ten buttons
	 * wired in initView are listed, so none of them reaches the '0' character default.
	 */
	View.OnClickListener numberListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int keyCode = '0';
			switch(v.getId())
			{
			case R.id.PayMoney_dianxin_input_1:
				keyCode = KeyEvent.KEYCODE_1;
				break;
			case R.id.PayMoney_dianxin_input_2:
				keyCode = KeyEvent.KEYCODE_2;
				break;
			case R.id.PayMoney_dianxin_input_3:
				keyCode = KeyEvent.KEYCODE_3;
				break;
			case R.id.PayMoney_dianxin_input_4:
				keyCode = KeyEvent.KEYCODE_4;
				break;
			case R.id.PayMoney_dianxin_input_5:
				keyCode = KeyEvent.KEYCODE_5;
				break;
			case R.id.PayMoney_dianxin_input_6:
				keyCode = KeyEvent.KEYCODE_6;
				break;
			case R.id.PayMoney_dianxin_input_7:
				keyCode = KeyEvent.KEYCODE_7;
				break;
			case R.id.PayMoney_dianxin_input_8:
				keyCode = KeyEvent.KEYCODE_8;
				break;
			case R.id.PayMoney_dianxin_input_9:
				keyCode = KeyEvent.KEYCODE_9;
				break;
			case R.id.PayMoney_dianxin_input_0:
				keyCode = KeyEvent.KEYCODE_0;
				break;				
			}

				simulateKey(keyCode);

		}
	};

	/**
	 * Order matters: initView reads the Intent and finds the views, installEvent needs the buttons
	 * found there, and initData needs type.
	 */
	@Override
	public void onCreateView(Object ares) {
		initView();
		installEvent();
		initData();
	}

	@Override
	public void onDestroyView(Object ares) {

	}

	private void initView() {
		Intent requestIntent = getIntent();
		type = requestIntent.getIntExtra("type", 0);
		m_id = requestIntent.getLongExtra("id", 0);
		// The price falls back to the current field value, which is 0.0 on the first call.
		m_price = requestIntent.getDoubleExtra("price", m_price);
		
		
		RelativeLayout title_panel = (RelativeLayout) findViewByResId(R.id.view_pay_Money_yidong_Layout);
		title_panel.setLayoutParams(ChildFrom
				.GetTitleHeightParam(title_panel, 0));

		m_button_return = (Button) findViewByResId(R.id.view_pay_Money_yidong_button_return);
		m_text_title = (TextView) findViewByResId(R.id.view_pay_Money_yidong_title);

		m_display_card_no = (TextView) findViewByResId(R.id.text_pay_Money_yidong_number);

		m_text_card_no = (EditText) findViewByResId(R.id.text_pay_Money_yidong_number_input);
		m_text_password = (EditText) findViewByResId(R.id.text_pay_Money_yidong_password_input);
		LinearLayout panel_image = (LinearLayout) findViewByResId(R.id.panel_pay_Money_yidong_ico);

		m_image = (ImageView) findViewByResId(R.id.iamge_pay_Money_yidong_ico);
		// A count of 1 gives a single unit of the screen-height-based height from
		// GetImageHeightParam.
		panel_image.setLayoutParams(GetImageHeightParam(panel_image, 1));

		m_button_pay = (Button) findViewByResId(R.id.user_pay_Money_yidong_pay);
		
		m_inputLayout = (LinearLayout)findViewByResId(R.id.car_input_layout);
		m_inputResultLayout = (LinearLayout)findViewByResId(R.id.car_input_result_layout);		
		
		// While the input type is TYPE_NULL, the field's own onTouchEvent still moves focus and
		// caret but requests no soft keyboard. The original type is restored right after, and
		// returning true keeps default touch handling from running again with the keyboard
		// enabled.
		m_text_card_no.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//禁用第三方输入法
				int inType = m_text_card_no.getInputType(); // backup the input type
				m_text_card_no.setInputType(InputType.TYPE_NULL); // disable soft input
				m_text_card_no.onTouchEvent(event); // call native handler
				m_text_card_no.setInputType(inType); // restore input type
				return true; // consume touch event			
			}
		});
		
		m_text_password.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				//禁用第三方输入法
				int inType = m_text_password.getInputType(); // backup the input type
				m_text_password.setInputType(InputType.TYPE_NULL); // disable soft input
				m_text_password.onTouchEvent(event); // call native handler
				m_text_password.setInputType(inType); // restore input type
				return true; // consume touch event			
			}
		});
		
		// The card field starts focused and is the first keypad target; the soft keyboard is
		// hidden for both fields in case it is already showing.
		m_text_card_no.requestFocus();
		lastinput = m_text_card_no;
		InputMethodManager imm = (InputMethodManager) getBaseFrom().getSystemService(Context.INPUT_METHOD_SERVICE);   
		  //隐藏软键盘   
		imm.hideSoftInputFromWindow(m_text_card_no.getWindowToken(),0); 
		imm.hideSoftInputFromWindow(m_text_password.getWindowToken(),0);	
		
		// hasFocus is ignored, so each listener fires on both gain and loss of focus. lastinput
		// ends on the newly focused field as long as the old field's loss callback runs before the
		// new field's gain callback.
		m_text_card_no.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override  
			public void onFocusChange(View v, boolean hasFocus) {  
				lastinput = m_text_card_no;
			}
			});   	
		m_text_password.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override  
			public void onFocusChange(View v, boolean hasFocus) {  
				lastinput = m_text_password;
			}
			}); 		
		btn_num0 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_0);
        btn_num1 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_1); 
        btn_num2 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_2);
        btn_num3 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_3);
        btn_num4 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_4);
        btn_num5 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_5);
        btn_num6 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_6);
        btn_num7 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_7);
        btn_num8 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_8);
        btn_num9 = (ImageButton)findViewByResId(R.id.PayMoney_dianxin_input_9);  
        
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
        
        m_inputnum_DelNumber = (ImageView)findViewByResId(R.id.inputnum_delnum);
        // Each delete key sends a DEL down/up pair straight to its own field, not to lastinput. It
        // erases the character before that field's caret no matter which field was last used.
        m_inputnum_DelNumber.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View arg0) {               
               
   
               KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                       KeyEvent.KEYCODE_DEL);
               
               m_text_card_no.onKeyDown(downEvent.getKeyCode(), downEvent);

               KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                       KeyEvent.KEYCODE_DEL);
               
               m_text_card_no.onKeyUp(upEvent.getKeyCode(), upEvent);   
               
           }        
       });
        
        m_inputpasswd_DelNumber = (ImageView)findViewByResId(R.id.inputpasswd_delnum);
        m_inputpasswd_DelNumber.setOnClickListener(new View.OnClickListener(){
           @Override
           public void onClick(View arg0) {               
               
               KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN,
                       KeyEvent.KEYCODE_DEL);
               
               m_text_password.onKeyDown(downEvent.getKeyCode(), downEvent);

               KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP,
                       KeyEvent.KEYCODE_DEL);
               
               m_text_password.onKeyUp(upEvent.getKeyCode(), upEvent);          
           }	           
       });
        
	}

	/**
	 * Picks a per-unit pixel height from the first threshold screenHeight meets, checked from
	 * largest down, and multiplies it by count. For example, screenHeight 1280 with count 1 gives
	 * 260, and 900 falls to the 854 band for 150. It edits and returns the view's own params, or a
	 * new FILL_PARENT by WRAP_CONTENT set if the view has none.
	 */
	ViewGroup.LayoutParams GetImageHeightParam(View buttonview, int count) {
		ViewGroup.LayoutParams parmes = buttonview
				.getLayoutParams();
		if (parmes == null)
			parmes = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);

		if (WindowsApi.screenHeight >= 1920)
			parmes.height = 500 * count;
		else if (WindowsApi.screenHeight >= 1500)
			parmes.height = 350 * count;
		else if (WindowsApi.screenHeight >= 1280)
			parmes.height = 260 * count;
		else if (WindowsApi.screenHeight >= 1208)
			parmes.height = 250 * count;
		else if (WindowsApi.screenHeight >= 1184)
			parmes.height = 240 * count;
		else if (WindowsApi.screenHeight >= 1024)
			parmes.height = 200 * count;
		else if (WindowsApi.screenHeight >= 960)
			parmes.height = 180 * count;
		else if (WindowsApi.screenHeight >= 854)
			parmes.height = 150 * count;
		else if (WindowsApi.screenHeight >= 800)
			parmes.height = 145 * count;
		else if (WindowsApi.screenHeight >= 782)
			parmes.height = 140 * count;
		else
			parmes.height = 100 * count;
		return parmes;
	}	
	
	// 向当前输入框模拟按键
    private void simulateKey(int keyCode) {

        // A down then up event is the pair an EditText needs to insert one character; the null
        // check only matters before initView assigns lastinput.
        if (lastinput != null) {
            KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
            lastinput.onKeyDown(downEvent.getKeyCode(), downEvent);

            KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, keyCode);
            lastinput.onKeyUp(upEvent.getKeyCode(), upEvent);
        }

    }

	private void installEvent() {
		m_button_return.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Return closes the hosting form without sending anything.
				getBaseFrom().finish();
			}
		});

		m_button_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PayToServer();
			}
		});
	}

	/**
	 * Checks run in order: empty card number, empty password, then per-type length, and only the
	 * first failing check shows its message. For example, type 2 with a 9-digit number shows
	 * pay_lt_card and sends nothing.
	 */
	private void PayToServer() {
		String m_number = m_text_card_no.getText().toString();
		String m_password = m_text_password.getText().toString();
		if (StringUtil.isEmpty(m_number)) {
			SystemUtil.showMessageDialog(getBaseFrom(), getResources().getString(
					R.string.pay_card_show));
		} else if (StringUtil.isEmpty(m_password)) {
			SystemUtil.showMessageDialog(getBaseFrom(), getResources().getString(
					R.string.pay_cardpwd_show));
		} else {
			switch (type) {
			case 1:// 移动
				 // Type 1 has its own messages; both number and password need at least 10
				 // characters.
				 if (m_number.length() < 10) {
					 SystemUtil.showMessageDialog(getBaseFrom(), getResources().getString(
							 R.string.pay_szx_card));
					} else if (m_password.length() < 10) {
						 SystemUtil.showMessageDialog(getBaseFrom(), getResources().getString(
								 R.string.pay_szx_pwd));
						} else
				PayToServer(1, m_number, m_password);
				break;
			// Types 2 and 3 share messages and limits; the trailing else passes type through, so
			// each keeps its own server code.
			case 2:// 联通
			case 3:// 电信  
				 if (m_number.length() < 10) {
					 SystemUtil.showMessageDialog(getBaseFrom(), getResources().getString(
							 R.string.pay_lt_card));
					} else if (m_password.length() < 10) {
						 SystemUtil.showMessageDialog(getBaseFrom(), getResources().getString(
								 R.string.pay_lt_pwd));
						} 
					else
					
				PayToServer(type, m_number, m_password);
				break;
			}
		}
	}

	private void initData() {
		// Types 2 and 3 share the image and card-number label resources and differ only in title.
		switch (type) {
		case 1:// 移动卡
			m_text_title.setText(getResources().getString(
					R.string.pay_Money_shengzhouxing));
			m_display_card_no.setText(R.string.pay_Money_shengzhouxing_numbler);
			m_image.setImageResource(R.drawable.yidongka);
			break;
		case 2:// 联通卡
			m_text_title.setText(getResources().getString(
					R.string.pay_Money_liangtong));
			m_display_card_no.setText(R.string.pay_Money_liantong_numbler);
			m_image.setImageResource(R.drawable.dianxinka);
			break;
		case 3:
			m_text_title.setText(getResources().getString(
					R.string.pay_Money_dianxin));
			m_display_card_no.setText(R.string.pay_Money_liantong_numbler);
			m_image.setImageResource(R.drawable.dianxinka);
			break;
		}
	}

	/**
	 * The type parameter shadows the field. The request runs on a new thread so the UI thread is
	 * not blocked, and 1, 2 and 3 become the codes SZX, UNICOM and TELECOM.
	 */
	private void PayToServer(int type, final String m_number,
			final String m_password) {
		Thread th = new Thread() {
			@Override
			public void run() {
				switch (type) {
				case 1:
					PayToServerInNewThread("SZX", m_number, m_password);
					break;
				case 2:
					PayToServerInNewThread("UNICOM", m_number, m_password);
					break;
				case 3:
					PayToServerInNewThread("TELECOM", m_number, m_password);
					break;
				}
			}
		};

		th.start();
	}

	private void PayToServerInNewThread(String payType, String m_number,
			String m_password) {
		boolean isSendSuccess = false;
		CallBackArges arg = ServerIp.dianxinCardPay(m_id, payType,
				m_number, m_password);
		Message msg = Message.obtain();
		// getObject must hold a Boolean; a null would fail on unboxing here and no message would
		// be sent.
		isSendSuccess = (Boolean) arg.getObject();
		if (isSendSuccess) {
			// what 4 marks success and 3 failure, matching the Handler cases below; in both, the
			// event param carries the text to show.
			msg.what = 4;
			msg.obj = arg.getEventParam();
		} else {
			msg.what = 3;
			msg.obj = arg.getEventParam();
		}
		// Posting to the Handler moves the result back to the thread that built this view.
		ReceiveMessage.sendMessage(msg);
	}

	/**
	 * Created in a field initializer with no Looper argument, so it binds to the Looper of the
	 * thread that constructs the container, and the dialogs are shown there.
	 */
	private Handler ReceiveMessage = new Handler() {
		@Override
		public void handleMessage(Message msg) {// 接收消息
			String msgString = "";
			switch (msg.what) {
			// Case 2 only reads the text and shows nothing; no code in this class sends it.
			case 2:
				msgString = (String) msg.obj;
				break;
			case 3:
				msgString = (String) msg.obj;
				SystemUtil.showMessageDialog(getBaseFrom(), msgString);
				break;
			case 4:
				// The success text is the fixed prefix followed by the server's event param.
				SystemUtil.showMessageDialog(getBaseFrom(),
						"支付成功" + msg.obj);
				break;

			}

		}
	};
}
