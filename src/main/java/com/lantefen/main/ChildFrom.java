/*
 * Activity that shows one child screen picked by the ChildViewType passed in the "type" intent
 * extra. onCreate builds the title frame and binds its views, then createView sets the title and
 * builds the matching content view. That view goes inside the scroll view or, when createView
 * turned scrolling off, into the non-scrolling layout. A type with no content view closes the
 * activity at once. The back button calls finish, which notifies m_viewCallBack with code 0 when
 * it is set.
 */
package com.lantefen.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lantefen.BaseFrom;
import com.lantefen.display.control.ChildFrame;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.more.DialConfigSetFrom;
import com.lantefen.more.GenConfigSetFrom;
import com.lantefen.more.HelpFrom;
import com.lantefen.more.UserCdrFrom;
import com.lantefen.more.UserMoneyFrom;
import com.lantefen.more.UserReturnFrom;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

/**
 * 
 * 输入type确定显示界面类型(见ChildViewType)
 *
 */
public class ChildFrom extends BaseFrom {

	Button m_btn_Back;
	Button m_button_save;
	TextView m_tv_title;
	LinearLayout m_lly_mainLayout;
	LinearLayout m_lly_noScrollLayout;
	ScrollView m_scrollView;
	SimpleCallBack m_viewCallBack = null;
	boolean m_openScrollModel = true;
	public enum ChildViewType {
		NONE,
		Set_More_Boot,  //启动设置
		Set_More_Dial,  //拨打设置
		Set_More_General,  //通用设置
		Set_Freeback,  //意见反馈
		Set_Cdr,     //通话记录
		More_Query_Money,  //选择我的余额
		Money_Help  //软件帮助
	}
	ChildViewType m_ChildType = ChildViewType.NONE;
	ChildFrame m_typeslly_Root;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SetFrameBackBound(null);
		m_typeslly_Root = new ChildFrame(ChildFrom.this);
		m_typeslly_Root.SetSubView(R.layout.child_frame);
		// The ChildFrame must be the content view before setView, because every findViewById there
		// searches it.
		setContentView(m_typeslly_Root);
		m_ChildType = (ChildViewType) getIntent().getSerializableExtra("type");
		setView();
		setListener();
		// createView runs before the layout choice below because the Money_Help case clears
		// m_openScrollModel.
		View content_view = createView();
		if (content_view == null) {
			finish();
		} else {
			if(m_openScrollModel)
			{
				m_lly_mainLayout.addView(content_view, WindowsApi.g_FillFrameParms);
			}
			else
			{
				m_scrollView.setVisibility(View.GONE);
				m_lly_noScrollLayout.setVisibility(View.VISIBLE);
				m_lly_noScrollLayout.addView(content_view, WindowsApi.g_FillFrameParms);
			}
		}
	}

	@Override
	public void finish() {
		// Exceptions thrown by the callback are swallowed so super.finish always runs.
		try {
			if (m_viewCallBack != null)
				m_viewCallBack.SimpleCallBack(0, null);
		} catch (Exception e) {
		}
		super.finish();
	}

	/**
	 * set base view's var
	 */
	void setView() {
		m_btn_Back = (Button) findViewById(R.id.setting_child_back);
		m_lly_mainLayout = (LinearLayout) findViewById(R.id.setting_child_layout);
		m_tv_title = (TextView) findViewById(R.id.setting_child_title);
		m_button_save = (Button) findViewById(R.id.setting_child_ok);
		m_scrollView=(ScrollView)findViewById(R.id.setting_child_scroll);
		m_lly_noScrollLayout=(LinearLayout)findViewById(R.id.setting_child_list_layout);
		//设置标题高度
		RelativeLayout child_frame_Layout=(RelativeLayout)findViewById(R.id.child_frame_Layout);
		// Replaces the title bar height using the screen-height table in GetTitleHeightParam, with
		// no extra offset.
		child_frame_Layout.setLayoutParams(GetTitleHeightParam(child_frame_Layout,0));
		
	}
	//根据不同的屏幕分辨率设置顶部标题的高度
	public static  ViewGroup.LayoutParams GetTitleHeightParam(View buttonview,int add)
	{
		// Reuses the view's own parameters when it has some, otherwise a full-width, wrap-height
		// FrameLayout set. Thresholds are tested from largest down and the first match wins: a
		// 1280-pixel-high screen gets 92 plus add, a 1000-pixel one falls to the 960 step and gets
		// 72, and anything under 782 gets 40.
		ViewGroup.LayoutParams parmes = buttonview.getLayoutParams();
		if(parmes==null)  parmes= new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if(WindowsApi.screenHeight>=1920)  parmes.height=150+add;  
		  else if(WindowsApi.screenHeight>=1500)  parmes.height=120+add;
		 else if(WindowsApi.screenHeight>=1280)  parmes.height=92+add;
		 else if(WindowsApi.screenHeight>=1208)  parmes.height=90+add;
		 else if(WindowsApi.screenHeight>=1184)  parmes.height=86+add;
		 else if(WindowsApi.screenHeight>=1024)   parmes.height=78+add;
		 else if(WindowsApi.screenHeight>=960)   parmes.height=72+add;
		 else if(WindowsApi.screenHeight>=854)  parmes.height=72+add;
		 else if(WindowsApi.screenHeight>=800)  parmes.height=70+add;
		 else if(WindowsApi.screenHeight>=782)  parmes.height=69+add;
		 else parmes.height=40+add;

		return parmes;
	}
	/**
	 * Depends on setView having bound m_btn_Back; calling it earlier would throw on a null button.
	 */
	void setListener() {
		m_btn_Back.setOnClickListener(viewListener);
	}

	View createView() {
		// Returns null for NONE or any unhandled type, which makes onCreate finish the activity.
		View result = null;
		switch (m_ChildType) {
		case Set_More_Boot:  //启动设置
		{
			// Set_More_Boot builds the same dial configuration view and title as Set_More_Dial.
			m_tv_title.setText(R.string.settingtop_setting_callset);
			DialConfigSetFrom updateView = new DialConfigSetFrom(this);
			result = updateView.getParentFrame();
		}
			break;
		case Set_More_Dial: //拨打设置
		{
			m_tv_title.setText(R.string.settingtop_setting_callset);
			DialConfigSetFrom updateView = new DialConfigSetFrom(this);
			result = updateView.getParentFrame();
		}
			break;
		case Set_More_General: //通用设置
		{
			m_tv_title.setText(R.string.settingtop_setting_tongyong);

			GenConfigSetFrom updateView = new GenConfigSetFrom(this);
			result = updateView.getParentFrame();
		}
			break;
		case More_Query_Money:
		{
			m_tv_title.setText(R.string.settingtop_select_selectmoney);
			UserMoneyFrom updateView = new UserMoneyFrom(this);
			result = updateView.getParentFrame();
		}
			break;
		case Set_Cdr: //通话记录
		{
			m_tv_title.setText(R.string.settingtop_setting_getcdr);
			UserCdrFrom updateView = new UserCdrFrom(this);
			result = updateView.getParentFrame();
		}
			break;
		case Set_Freeback: //意见反馈
		{
			m_tv_title.setText(R.string.settingtop_help_userfeedback);
			UserReturnFrom updateView = new UserReturnFrom(this);
			// Only the feedback screen shows the save button, wiring it to the feedback view's own
			// save listener.
			m_button_save.setVisibility(View.VISIBLE);
			m_button_save.setText(R.string.settingtop_help_userfeedback_submit);
			m_button_save.setOnClickListener(updateView.getSaveListener());
			result = updateView.getParentFrame();
		}
			break;
		case Money_Help: //软件帮助
		{
			m_tv_title.setText(R.string.settingtop_help_softhelp);
			HelpFrom updateView = new HelpFrom(this);
			// The help view goes into the non-scrolling layout; onCreate checks this flag after
			// createView returns.
			m_openScrollModel = false;
			result = updateView.getParentFrame();
		}
			break;
		default: {
		}
		}
		return result;
	}

	View.OnClickListener viewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.setting_child_back:
				finish();
				break;
			
			default:
				break;
			}
		}
	};
}
