/*
 * Shows a titled dialog with a list of selectable items and an optional row of one or two buttons,
 * reporting clicks to an IDialogsMenuCallBack. SetItems copies the items, SetDialogButtons stores
 * the buttons, and show() binds the list adapter and lays out the button row before displaying.
 * SetListener must run after construction with a non-null context, because it attaches the
 * item-click listener to the inflated views. An enabled item click or a button click passes the
 * item's itemId and the item itself to the callback, then cancels the dialog while
 * AutoListListenerToCloseDial is true.
 */
package com.lantefen.views.publicActivity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lantefen.api.function.SystemUtil;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.publicActivity.ListDialogLayout.ListDialogItemInfo;
import com.zenrelin.R;

import java.util.ArrayList;

public class ListSelectDia extends BaseDia
{
	public interface IDialogsMenuCallBack
	{
		/**
		 * Item and button clicks pass the item's itemId, this dialog, the clicked
		 * ListDialogItemInfo as tag1 and null as tag2.
		 */
		void CallBack(int 事件ID, ListSelectDia popWindow, Object tag1, Object tag2);
	}

	private LinearLayout m_lly_mainPanel, m_lly_helpView;
	LinearLayout m_lly_button,m_lly_button_left,m_lly_button_right;
	private TextView m_tv_titleView, m_tv_dialogInfo;
	private ListView m_lv_listcheck;
	ImageView m_iv_button_ico_left,m_iv_button_ico_right;
	TextView m_tv_button_text_left,m_tv_button_text_right;
	boolean m_isShowTwoText=false;
	ListDialogLayout m_dataListAdapter=null;
	ArrayList<ListDialogLayout.ListDialogItemInfo> m_adapterArrayList=null;
	ArrayList<ListDialogLayout.ListDialogItemInfo> m_dialog_buttonList=null;
	
	/**
	 * 点选列表的时候是否自动关闭对话框
	 * 默认自动关闭
	 */
	public boolean AutoListListenerToCloseDial=true;
	/**
	 * True while at least one dialog button is stored; InitControl reads it to decide whether the
	 * button row is needed.
	 */
	boolean m_showDialogButton=false;
	private IDialogsMenuCallBack m_iViewCallBack = null;
	
	/**
	 * 构造方法,默认文字占一行
	 * @param context
	 */
	public ListSelectDia(Context context)
	{
		super(context,R.style.weidongdialog);
		m_context=context;
		// With a null context nothing is inflated and m_lly_mainPanel stays null; setTitle checks
		// for that, and SetListener skips installing events.
		if(m_context!=null)
		{
			m_lly_mainPanel=(LinearLayout) LayoutInflater.from(m_context).inflate(
					R.layout.userdialog_select, null);
			m_lv_listcheck=(ListView) this.m_lly_mainPanel.findViewById(R.id.dialogmenu_list);
			m_lv_listcheck.setCacheColorHint(Color.TRANSPARENT);
			m_tv_titleView=(TextView) this.m_lly_mainPanel.findViewById(R.id.dialogmenu_title);
			m_lly_helpView=(LinearLayout) this.m_lly_mainPanel.findViewById(R.id.dialogmenu_help);
			m_lly_helpView.setVisibility(View.GONE);
			m_tv_titleView.setText(R.string.dial_menu_list_title);
			m_tv_dialogInfo=(TextView) this.m_lly_mainPanel.findViewById(R.id.dialogmenu_showinfo);
		}
		m_dialog=getWindow();
		setWindowProperty();
	}
	
	/**
	 * 设置回调并安装列表事件
	 */
	public void SetListener(IDialogsMenuCallBack ViewCallBackListener)
	{
		m_iViewCallBack=ViewCallBackListener;
		if(m_context!=null)
		{
			InstallEvent();
		}
	}
	
	/**
	   * 设置提示是否可见
	 */
	public void SetHelp(boolean isShow)
	{
		m_lly_helpView.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	/**
	 * 设置对话框的提示
	 * @param text
	 */
	public void SetDialInfoText(String text)
	{
		m_tv_dialogInfo.setText(text);
	}
	/**
	 * 设置是否显示提示文本
	 */
	public void SetDialInfoVisiblity(boolean isShow)
	{
		m_tv_dialogInfo.setVisibility((isShow)?View.VISIBLE:View.GONE);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// feature requests once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(m_lly_mainPanel);
	}
	
	
	@Override
	public void setTitle(CharSequence title)
	{
		if(m_lly_mainPanel!=null)
		{
			if(title!=null)
			{
				m_tv_titleView.setText(title.toString());
			}
			else
			{
				// A null title clears the text instead of failing.
				m_tv_titleView.setText("");
			}
		}
	}
	
	@Override
	public void setTitle(int titleId)
	{
		if(m_lly_mainPanel!=null)
		{
			String value=SystemUtil.GetStringByResid(titleId);
			m_tv_titleView.setText(value);
		}
	}	
	
	public String getTitle()
	{
		return m_tv_titleView.getText().toString();
	}
	
	/**
	 * The dialog keeps a copy of the list passed in, so the caller's list is never changed and may
	 * be passed again. A null list with isAddCancelItem throws. Changes appear on the next show().
	 */
	public void SetItems(ArrayList<ListDialogItemInfo> adapterArrayList,boolean isAddCancelItem)
	{
		if(m_adapterArrayList!=null)
		{
			m_adapterArrayList.clear();
		}
		m_adapterArrayList=null;
		m_adapterArrayList=adapterArrayList!=null?new ArrayList<ListDialogItemInfo>(adapterArrayList):null;
		if(isAddCancelItem)
		{
			// The cancel entry is appended to the copy with id -1000, and outside taps also cancel
			// the dialog. For example, three items become four, and the last one reports -1000
			// when clicked.
			m_adapterArrayList.add(new ListDialogItemInfo(-1000,"取消"));
			this.setCanceledOnTouchOutside(true);
		}
		
	}
	
	
	/**
	 * 设置同行的对话框事件
	 * @param DialogButton1
	 */
	public void SetDialogButtons(ListDialogItemInfo DialogButton1)
	{
		SetDialogButtons(DialogButton1,null);
	}
	
	/**
	 * 设置同行的对话框事件
	 * @param DialogButton1
	 * @param DialogButton2
	 */
	public void SetDialogButtons(ListDialogItemInfo DialogButton1,ListDialogItemInfo DialogButton2)
	{
		// Previous buttons are dropped first, and only non-null arguments are kept, in order. So
		// SetDialogButtons(null, b) stores just b, which then shows as the left button at index 0.
		m_showDialogButton=false;
		if(m_dialog_buttonList!=null)m_dialog_buttonList.clear();
		if(DialogButton1!=null || DialogButton2!=null)
		{
			if(m_dialog_buttonList==null)m_dialog_buttonList=new ArrayList<ListDialogItemInfo>(2);
			if(DialogButton1!=null)
			{
				m_dialog_buttonList.add(DialogButton1);
				m_showDialogButton=true;
			}
			if(DialogButton2!=null)
			{
				m_dialog_buttonList.add(DialogButton2);
				m_showDialogButton=true;
			}
		}
		// While the dialog is showing, the row is rebuilt at once; otherwise show() applies it.
		if(isShowing())setDialogButton();
	}
	
	
	
	
	/**
	 * 绑定事件
	 */
	View.OnClickListener dilaogClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			switch(view.getId())
			{
				case R.id.control_dialogsList_button_left:
				case R.id.control_dialogsList_button_right:
					try
					{
						// The left button maps to index 0 and the right button to index 1,
						// matching the order setDialogButton used for their texts.
						ListDialogItemInfo SelectMenuItemInfo=m_dialog_buttonList.get((view.getId()==R.id.control_dialogsList_button_left)?0:1);
						if(m_iViewCallBack!=null)m_iViewCallBack.CallBack(SelectMenuItemInfo.itemId,ListSelectDia.this,SelectMenuItemInfo,null);
					}
					catch (Exception e)
					{
						// Any failure, such as a missing button entry, is only printed, and the
						// dialog is still cancelled below.
						e.printStackTrace();
					}
					if(AutoListListenerToCloseDial)cancel();
					break;
				default:
					break;
				}
		}
	};
	
	
	/**
	 * 获取Dialog按钮操作控件
	 */
	private boolean InitControl()
	{
		// Returns true when the panel exists and the row is either wanted or was looked up before.
		// The control lookups run once and stay cached in the fields.
		boolean isSucsee=false;
		// Once found, the controls are also needed to hide the row when the buttons are removed.
		if(m_showDialogButton || m_lly_button!=null)
		{
			if(m_lly_mainPanel!=null)
			{
				if(m_lly_button==null)
				{
					m_lly_button=(LinearLayout)m_lly_mainPanel.findViewById(R.id.control_dialogsList_button);
					m_lly_button_left=(LinearLayout)m_lly_button.findViewById(R.id.control_dialogsList_button_left);
					m_lly_button_right=(LinearLayout)m_lly_button.findViewById(R.id.control_dialogsList_button_right);
					m_iv_button_ico_left=(ImageView)m_lly_button.findViewById(R.id.control_dialogsList_button_left_ico);
					m_iv_button_ico_right=(ImageView)m_lly_button.findViewById(R.id.control_dialogsList_button_right_ico);
					m_tv_button_text_left=(TextView)m_lly_button.findViewById(R.id.control_dialogsList_button_left_text);
					m_tv_button_text_right=(TextView)m_lly_button.findViewById(R.id.control_dialogsList_button_right_text);
				}
				isSucsee=true;
			}
		}
		return isSucsee;	
	}
	/**
	 * 设置按钮
	 */
	private void setDialogButton()
	{
		if(InitControl())
		{
			if(m_dialog_buttonList!=null && m_dialog_buttonList.size()>0)
			{
				m_lly_button.setVisibility(View.VISIBLE);
				//只有一个
				if(m_dialog_buttonList.size()==1)
				{
					// A single button takes the left slot with the single-button background, and
					// the right slot is hidden.
					m_tv_button_text_left.setText(m_dialog_buttonList.get(0).ExternText1);
					m_lly_button_left.setBackgroundResource(R.drawable.listitem_button_bg);
					m_lly_button_left.setOnClickListener(dilaogClickListener);
					m_lly_button_right.setVisibility(View.GONE);
				}
				else if(m_dialog_buttonList.size()==2)
				{
					// With two buttons, entry 0 goes left and entry 1 goes right, each with its
					// own side's background. The right slot is shown again in case an earlier
					// single-button layout hid it.
					m_tv_button_text_left.setText(m_dialog_buttonList.get(0).ExternText1);
					m_tv_button_text_right.setText(m_dialog_buttonList.get(1).ExternText1);
					m_lly_button_left.setBackgroundResource(R.drawable.listitem_button_left);
					m_lly_button_right.setBackgroundResource(R.drawable.listitem_button_right_bg);
					m_lly_button_right.setVisibility(View.VISIBLE);
					m_lly_button_left.setOnClickListener(dilaogClickListener);
					m_lly_button_right.setOnClickListener(dilaogClickListener);
				}
			}
			else
			{
				// A null or empty button list hides the whole row.
				m_lly_button.setVisibility(View.GONE);
			}
		}
	}
	
	
	/**
	 * 获取点选项
	 * @param MenuId
	 */
	public ListDialogItemInfo GetMenuItemByMenuId(int MenuId)
	{
		if(m_adapterArrayList!=null)
		{
			// A linear scan returns the first match, so with duplicate ids only the earliest item
			// is found; the -1000 cancel entry can be found this way too.
			for(ListDialogItemInfo item:m_adapterArrayList)
			{
				if(item.itemId==MenuId)
				{
					return item;
				}
			}
		}
		return null;
	}
	
	
	/**
	 * 获取点选项
	 * @param Postion
	 */
	public ListDialogItemInfo GetMenuItemByPostion(int Postion)
	{
		// Positions outside 0..size-1, or an absent item list, give null.
		return (m_adapterArrayList!=null && Postion>=0 && Postion<m_adapterArrayList.size())?m_adapterArrayList.get(Postion):null;
	}
	

	public Context getSuperContext() {
		return m_context;
	}
	
	
	/**
	 * 安装点选列表的相关事件
	 */
	void InstallEvent()
	{
		// A null callback attaches nothing. A listener installed earlier stays in place, but it
		// finds m_iViewCallBack null and skips the callback.
		if(m_iViewCallBack!=null)
		{
			//帮助
			m_lly_helpView.setOnClickListener(dilaogClickListener);
			//选项中的实体
			m_lv_listcheck.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					try
					{
						// The row position is used directly as an index into the current item list.
						ListDialogItemInfo SelectMenuItemInfo=m_adapterArrayList.get(position);
						// Disabled items return early, so the callback does not run and the dialog
						// does not close.
						if(SelectMenuItemInfo.Enabled)
						{
							if(m_iViewCallBack!=null)m_iViewCallBack.CallBack(SelectMenuItemInfo.itemId,ListSelectDia.this,SelectMenuItemInfo,null);
						}
						else
						{
							return;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					// Reached after an enabled item's callback, or after a printed failure.
					if(AutoListListenerToCloseDial)cancel();
				}
			});
		}
	}
	
	public void setWindowProperty()
	{
		// The window is fully opaque and centered, with its width taken from
		// WindowsApi.GetScreenSize(250); the constructor calls this once the window is known.
		WindowManager.LayoutParams wl = m_dialog.getAttributes();
		wl.alpha =1.0f;
		wl.gravity = Gravity.CENTER;
		wl.width =WindowsApi.GetScreenSize(250);
		this.setProperty(wl);
	}
	
	/**
	 * 显示窗口方法
	 */
	@Override
	public void show()
	{
		// The adapter is created on the first show with the current item copy. Later shows hand
		// the current copy to SetItems, which refreshes the rows.
		if(m_dataListAdapter==null)
		{
			m_dataListAdapter=new ListDialogLayout(m_context,m_adapterArrayList);
			m_lv_listcheck.setAdapter(m_dataListAdapter);
		}
		else
		{
			m_dataListAdapter.SetItems(m_adapterArrayList);
		}
		// The button row is laid out before the dialog appears, so it reflects the latest
		// SetDialogButtons call.
		setDialogButton();
		super.show();
	}
}
