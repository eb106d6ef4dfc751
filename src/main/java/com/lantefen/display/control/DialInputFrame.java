/*
 * Builds a phone-style dial pad by inflating R.layout.dial_inputboard into this LinearLayout,
 * sizing each key's height from WindowsApi.screenHeight and wiring click and long-click listeners.
 * Key presses become integer codes passed to m_mainCallBack: digits 0–9 as themselves, the left
 * key as 10, the right key as 11, a long press on 0 as 12, add-contact as 14 and system-call as
 * 15. For digit and side keys, a system sound with the same code is first played through
 * PjSipService.mediaManager when that object exists.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lantefen.event.SimpleCallBack;
import com.lantefen.pjsip.PjSipService;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

public class DialInputFrame extends LinearLayout {

	public DialInputFrame(Context context) {
		super(context);
		this.context = context;
		initControls();
	}

	public DialInputFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initControls();
	}

	Context context = null;
	View m_view;
	/**
	 * Receives every key code from both listeners with this frame as the source; it must be set
	 * before the add-contact and system-call buttons are used, since those paths call it without
	 * checking for null.
	 */
	public SimpleCallBack m_mainCallBack = null;

	View.OnClickListener onClickEvent = new View.OnClickListener() {

		public void onClick(View v) {
			// -1 means the view was not a digit or side key, so the first switch reports nothing
			// for it.
			int model = -1;
			switch (v.getId()) {
			case R.id.dial_input_1:
				model = 1;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(1);
				}
				break;
			case R.id.dial_input_2:
				model = 2;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(2);
				}
				break;
			case R.id.dial_input_3:
				model = 3;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(3);
				}
				break;
			case R.id.dial_input_4:
				model = 4;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(4);
				}
				break;
			case R.id.dial_input_5:
				model = 5;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(5);
				}
				break;
			case R.id.dial_input_6:
				model = 6;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(6);
				}
				break;
			case R.id.dial_input_7:
				model = 7;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(7);
				}
				break;
			case R.id.dial_input_8:
				model = 8;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(8);
				}
				break;
			case R.id.dial_input_9:
				model = 9;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(9);
				}
				break;
			case R.id.dial_input_left:
				model = 10;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(10);
				}
				break;
			case R.id.dial_input_0:
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(0);
				}
				model = 0;
				break;
			case R.id.dial_input_right:
				model = 11;
				if (PjSipService.mediaManager != null)
				{
					PjSipService.mediaManager.PlaySystemSound(11);
				}
				break;
			default:
				break;
			}
			
			//短按按键时回调按键值
			if (model != -1) {
				// With no callback set, the key code is dropped; the sound has already played.
				if (m_mainCallBack != null) {
					m_mainCallBack.SimpleCallBack(model, DialInputFrame.this);
				}
			}
		
			//添加联系人和系统拨号按钮
			switch (v.getId()) {
			// These two buttons leave model at -1, so they are reported only here, as 14 and 15.
			case R.id.dial_input_add_contact:
				m_mainCallBack.SimpleCallBack(14, DialInputFrame.this);
				break;
			case R.id.dial_input_sys_call:
				m_mainCallBack.SimpleCallBack(15, DialInputFrame.this);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the 0 key and the right key get this listener, so only a long press on 0 produces a
	 * code, 12.
	 */
	View.OnLongClickListener itemLongClickEvent = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.dial_input_0:
				if (m_mainCallBack != null) {
					m_mainCallBack.SimpleCallBack(12,
							DialInputFrame.this);
				}
				break;
			case R.id.dial_input_add_contact:
				m_mainCallBack.SimpleCallBack(14, DialInputFrame.this);
				break;
			case R.id.dial_input_sys_call:
				m_mainCallBack.SimpleCallBack(15, DialInputFrame.this);
				break;
			default:
				break;
			}
			// Returning true marks the long press as handled, so Android does not also deliver the
			// click for that press.
			return true;
		}
	};

	/**
	 * Both constructors call this; the null check on m_view keeps the keypad from being inflated
	 * and added twice.
	 */
	private void initControls() {
		if (m_view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflating with no parent drops the root's XML layout params, so setFrameParam
			// supplies full width and wrapped height.
			m_view = layoutInflater.inflate(R.layout.dial_inputboard, null,
					false);

			ImageButton m_dial_left = (ImageButton) m_view
					.findViewById(R.id.dial_input_left);
			ImageButton m_dial_right = (ImageButton) m_view
					.findViewById(R.id.dial_input_right);

			ImageButton m_call0 = (ImageButton) m_view
					.findViewById(R.id.dial_input_0);
			ImageButton m_call1 = (ImageButton) m_view
					.findViewById(R.id.dial_input_1);
			ImageButton m_call2 = (ImageButton) m_view
					.findViewById(R.id.dial_input_2);
			ImageButton m_call3 = (ImageButton) m_view
					.findViewById(R.id.dial_input_3);
			ImageButton m_call4 = (ImageButton) m_view
					.findViewById(R.id.dial_input_4);
			ImageButton m_call5 = (ImageButton) m_view
					.findViewById(R.id.dial_input_5);
			ImageButton m_call6 = (ImageButton) m_view
					.findViewById(R.id.dial_input_6);
			ImageButton m_call7 = (ImageButton) m_view
					.findViewById(R.id.dial_input_7);
			ImageButton m_call8 = (ImageButton) m_view
					.findViewById(R.id.dial_input_8);
			ImageButton m_call9 = (ImageButton) m_view
					.findViewById(R.id.dial_input_9);
			ImageButton system_call = (ImageButton) m_view
					.findViewById(R.id.dial_input_sys_call);
			ImageButton add_contact = (ImageButton) m_view
					.findViewById(R.id.dial_input_add_contact);

			LayoutParams parmes = setFrameParam();
			addView(m_view, parmes);

			system_call.getLayoutParams();
			// Each key is one row unit tall; the system-call button gets three units, e.g. 3 × 125
			// = 375 px on a 1280 px high screen.
			m_dial_left.setLayoutParams(GetButtonHeightParam(m_dial_left, 1));
			m_dial_right.setLayoutParams(GetButtonHeightParam(m_dial_right, 1));
			m_call0.setLayoutParams(GetButtonHeightParam(m_call0, 1));
			m_call1.setLayoutParams(GetButtonHeightParam(m_call1, 1));
			m_call2.setLayoutParams(GetButtonHeightParam(m_call2, 1));
			m_call3.setLayoutParams(GetButtonHeightParam(m_call3, 1));
			m_call4.setLayoutParams(GetButtonHeightParam(m_call4, 1));
			m_call5.setLayoutParams(GetButtonHeightParam(m_call5, 1));
			m_call6.setLayoutParams(GetButtonHeightParam(m_call6, 1));
			m_call7.setLayoutParams(GetButtonHeightParam(m_call7, 1));
			m_call8.setLayoutParams(GetButtonHeightParam(m_call8, 1));
			m_call9.setLayoutParams(GetButtonHeightParam(m_call9, 1));
			add_contact.setLayoutParams(GetButtonHeightParam(add_contact, 1));
			system_call.setLayoutParams(GetButtonHeightParam(system_call, 3));
			m_dial_left.setOnClickListener(onClickEvent);
			m_dial_right.setOnClickListener(onClickEvent);
			m_call0.setOnClickListener(onClickEvent);
			m_call1.setOnClickListener(onClickEvent);
			m_call2.setOnClickListener(onClickEvent);
			m_call3.setOnClickListener(onClickEvent);
			m_call4.setOnClickListener(onClickEvent);
			m_call5.setOnClickListener(onClickEvent);
			m_call6.setOnClickListener(onClickEvent);
			m_call7.setOnClickListener(onClickEvent);
			m_call8.setOnClickListener(onClickEvent);
			m_call9.setOnClickListener(onClickEvent);

			m_call0.setOnLongClickListener(itemLongClickEvent);
			m_dial_right.setOnLongClickListener(itemLongClickEvent);

			system_call.setOnClickListener(onClickEvent);
			add_contact.setOnClickListener(onClickEvent);
		}
	}

	/**
	 * Picks a per-unit height from the first threshold that WindowsApi.screenHeight meets,
	 * checking from tallest down, and multiplies it by count. Example: screenHeight 1000 fails
	 * 1024 but meets 960, giving 85 per unit. The button's existing params object is changed in
	 * place and returned; new LinearLayout params are made only when it has none.
	 */
	ViewGroup.LayoutParams GetButtonHeightParam(View buttonview, int count) {
		ViewGroup.LayoutParams parmes = buttonview.getLayoutParams();
		if (parmes == null) {
			parmes = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if (WindowsApi.screenHeight >= 1920) {
			parmes.height = count * 190;
		} else if (WindowsApi.screenHeight >= 1500) {
			parmes.height = count * 150;
		} else if (WindowsApi.screenHeight >= 1280) {
			parmes.height = count * 125;
		} else if (WindowsApi.screenHeight >= 1208) {
			parmes.height = count * 120;
		} else if (WindowsApi.screenHeight >= 1184) {
			parmes.height = count * 115;
		} else if (WindowsApi.screenHeight >= 1024) {
			parmes.height = count * 100;
		} else if (WindowsApi.screenHeight >= 960) {
			parmes.height = count * 85;
		} else if (WindowsApi.screenHeight >= 854) {
			parmes.height = count * 76;
		} else if (WindowsApi.screenHeight >= 800) {
			parmes.height = count * 71;
		} else if (WindowsApi.screenHeight >= 782) {
			parmes.height = count * 70;
		} else {
			parmes.height = count * 55;
		}

		return parmes;
	}

	/**
	 * Returns m_view's params cast to this LinearLayout's params type, or, when it has none as
	 * after the parentless inflate, new ones with full width and wrapped height.
	 */
	LayoutParams setFrameParam() {
		LayoutParams parmes = (LayoutParams) m_view.getLayoutParams();
		if (parmes == null) {
			parmes = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		return parmes;
	}

}
