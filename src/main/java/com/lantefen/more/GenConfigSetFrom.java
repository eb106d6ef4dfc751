/*
 * Edits the user's area code. The field shows GlobalVar.g_UserCity and accepts up to four digits.
 * Save validates the text before storing it in GlobalVar and in shared settings under "cityCode".
 * The parent form closes after a successful save or on cancel; a failed save keeps it open and
 * shows a short toast.
 */
package com.lantefen.more;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.BaseFrom;
import com.lantefen.views.publicActivity.MessageDialog;
import com.zenrelin.R;

public class GenConfigSetFrom extends BaseFrom 
{
	private EditText m_text_citycode;
	private Button   m_button_save;
	private Button   m_button_cancel;
	public  ChildFrom m_ParentActivity;
	
	public GenConfigSetFrom(ChildFrom context) 
	{
		super(context);
		m_ParentActivity = context;
		this.setFrameByResId(R.layout.setting_general_frame);
		this.initView();
	}
	private void initView()
	{
		m_text_citycode = (EditText)this.getParentFrame().findViewById(R.id.editText_citycode_setdial); 
		// Caps input at four characters, so a code that passes the checks on save has three or
		// four digits.
		InputFilter[] filter={new InputFilter.LengthFilter(4)};
		m_text_citycode.setFilters(filter);
		m_text_citycode.setInputType(InputType.TYPE_CLASS_NUMBER);
		m_text_citycode.setText(GlobalVar.g_UserCity == null ?"":GlobalVar.g_UserCity);
		
		m_button_save= (Button) this.getParentFrame().findViewById(R.id.btn_edittongyong_Save);
		m_button_save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MessageDialog toast=new MessageDialog(m_ParentActivity,false);
				String code = m_text_citycode.getText().toString().trim();
				// An empty code skips validation and is saved as-is, which clears the stored area
				// code. A non-empty code must be all digits, at least three long, and start with
				// one 0 but not 00: 010 passes, 10 fails on length, 0010 fails on the double zero.
				if (!code.equals("")) {
					if (!code.matches("\\d*")) {
						toast.SetShowText(R.string.setting_area_code_error_tip).ShowBySecnds(2);
						return;
					}
					if (code.length() < 3 || !code.startsWith("0") || code.startsWith("00")) {
						toast.SetShowText(R.string.setting_area_code_error_tip).ShowBySecnds(2);
						return;
					}
				}
				// 将新的城市编码设置全局变量
				GlobalVar.g_UserCity = m_text_citycode.getText().toString().trim();
				// 将新的城市编码保存到SP中
				boolean flag = AppSettingApi.setStringSharedData("cityCode",GlobalVar.g_UserCity);
				// The form only closes when the settings write reports success.
				if (flag) {
					m_ParentActivity.finish();
				} else {
					toast.SetShowText("设置失败").ShowBySecnds(1);
				}
				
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

	
	
}
