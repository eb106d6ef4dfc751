/*
 * Lets the user pick one of four dial modes and toggle a remove-listen-call flag, then saves both
 * to shared settings and to GlobalVar. The constructor inflates the layout and wires the radio
 * group listener and both buttons. It then checks the radio button that matches
 * GlobalVar.g_CallStyle, and that check fires the listener, so dialStyle starts in step with the
 * stored mode. Save writes the settings and closes the parent form; cancel closes it without
 * writing.
 */
package com.lantefen.more;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.BaseFrom;
import com.zenrelin.R;

public class DialConfigSetFrom extends BaseFrom
{
	/**
	 * Mode code kept in step with the checked radio button: 0 manual choose, 1 direct dial, 2 back
	 * dial, 3 auto choose. It stays 0 when GlobalVar.g_CallStyle is outside 0 to 3, because then
	 * no button gets checked.
	 */
	public int dialStyle = 0;
	private RadioGroup   m_GroupCallMode ;//拨号方式选择:不回呼、回呼
	private RadioButton  m_RadioSystem;
	private RadioButton  m_RadioUser;
	private RadioButton  m_RadioVoipCall;
	private RadioButton  m_RadioCallBack;
	private CheckBox	 cb_removeListenCall;
	private Button       m_button_save;
	private Button       m_button_cancel;
	private ChildFrom m_ParentActivity;
	
	public DialConfigSetFrom(ChildFrom context) 
	{
		super(context);
		m_ParentActivity = context;
		this.setFrameByResId(R.layout.setting_dial_frame);
		// initControl must run before getConfig so the group listener already exists when
		// getConfig checks a button, which is what updates dialStyle.
		this.initControl();
		this.getConfig();
	}
	
	private void initControl()
	{
		m_GroupCallMode = (RadioGroup) this.getParentFrame().findViewById(R.id.radioGroup_dialConfig);
		m_RadioSystem = (RadioButton) this.getParentFrame().findViewById(R.id.radioButton_autoChoose);
		m_RadioUser = (RadioButton) this.getParentFrame().findViewById(R.id.radioButton_manualChoose);
		m_RadioVoipCall = (RadioButton) this.getParentFrame().findViewById(R.id.radioButton_directDial);
		m_RadioCallBack = (RadioButton) this.getParentFrame().findViewById(R.id.radioButton_backDial);
		cb_removeListenCall = (CheckBox)this.getParentFrame().findViewById(R.id.checkButton_removeListenCall);
		// For example, checking radioButton_backDial sets dialStyle to 2, which Save then stores
		// under "dialStyle".
		m_GroupCallMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radioButton_autoChoose:
					dialStyle = 3;
					break;
				case R.id.radioButton_manualChoose:
					dialStyle = 0;
					break;
				case R.id.radioButton_directDial:
					dialStyle = 1;
					break;
				case R.id.radioButton_backDial:
					dialStyle = 2;
					break;
				default:
					break;
				}
			}
		});
		m_button_save= (Button) this.getParentFrame().findViewById(R.id.btn_edittongyong_Save);
		m_button_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppSettingApi.setIntegerSharedData("dialStyle", GlobalVar.g_CallStyle);
				AppSettingApi.setBooleanSharedData("removeListenCall", cb_removeListenCall.isChecked());
				AppSettingApi.setIntegerSharedData("dialStyle", dialStyle);
				// GlobalVar is updated as well, so the rest of the app sees the new values without
				// rereading the settings.
				GlobalVar.g_removeListenCall = cb_removeListenCall.isChecked();
				GlobalVar.g_CallStyle=dialStyle;
				m_ParentActivity.finish();
			}
		});
		m_button_cancel = (Button)this.getParentFrame().findViewById(R.id.btn_edittongyong_cancel);
		m_button_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				m_ParentActivity.finish();
			}
		});
	}

	private void getConfig()
	{
		switch(GlobalVar.g_CallStyle)
		{
			case 0:m_RadioUser.setChecked(true);break;//用户选择
			case 1:    m_RadioVoipCall.setChecked(true);break;//网络电话
			case 2:m_RadioCallBack.setChecked(true);break;//回拨电话
			case 3:m_RadioSystem.setChecked(true);break;//智能选择
		}
		cb_removeListenCall.setChecked(GlobalVar.g_removeListenCall);
		
	}
}
