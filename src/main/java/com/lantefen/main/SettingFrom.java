/*
 * Builds the settings screen, whose table rows either switch the main toolbar tab or open a child
 * frame, and runs the update check and download. A tap on the update row starts an ExecUiThread
 * whose callback does the HTTP request on a worker. It then hands either a message or the parsed
 * XML result to the display side, which offers a download dialog. DownFileApi reports download
 * progress, completion or failure through mainMessageRecv, which finally offers to install the
 * downloaded package. The downloadurl field carries the URL from the display step to the download
 * button.
 */
package com.lantefen.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;

import com.lantefen.BaseFrom;
import com.lantefen.api.function.DownFileApi;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.event.CallBackArges;
import com.lantefen.event.CallBackFunction;
import com.lantefen.event.ExecUiThread;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.FileApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.FrameType;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.publicActivity.DlgEnum;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

// 功能：设置界面
public class SettingFrom extends BaseFrom
{
	public static SharedPreferences sharedPre = null;
	
	/**
	 * Written on the display side of the update callback from the parse result and read only when
	 * the user confirms the download, so it always holds the URL from the latest check.
	 */
	String downloadurl;
	
	private TableRow		m_RowCdr;		//查询CDR
	private TableRow		m_RowQueryMoney;    //查询余额
	private TableRow		m_RowDialConfig; //拨号配置
	private TableRow		m_RowSystemConfig; //通用设置
	private TableRow		m_RowHelp;		//使用帮助
	private TableRow        m_RowUserReturn;//用户反馈
	private TableRow		m_RowAbout;		//关于我们
	private TableRow	    m_RowUpdateProgram;//检查更新
	
	private TableRow		m_RowPay;//话费充值


	/**
	 * requestWindowFeature must run before setContentView, as Android rejects window features once
	 * content is added; initControl must run before installEvent because the listeners are
	 * attached to the rows it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState, true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.entity_setting);
		SetFrameBackBound(null);
		initControl();
		installEvent();
	}

	/**
	 * 得到各个控件,并设置行高
	 */
	private void initControl()
	{
		m_RowPay = (TableRow)findViewById(R.id.tableRow_pay_money);
		m_RowQueryMoney = (TableRow)findViewById(R.id.tableRow_queryMoney);
		m_RowCdr = (TableRow)findViewById(R.id.tableRow_search_cdr);
		m_RowUpdateProgram = (TableRow)findViewById(R.id.tableRow_update);
		m_RowSystemConfig = (TableRow)findViewById(R.id.tableRow_tongyong);
		m_RowDialConfig =(TableRow)findViewById(R.id.tableRow_dialConfig);
		m_RowHelp = (TableRow)findViewById(R.id.tableRow_help);
		m_RowUserReturn = (TableRow)findViewById(R.id.tableRow_feedback);
		m_RowAbout = (TableRow)findViewById(R.id.tableRow_about);
		
		RelativeLayout RelativeLayout_pay_money= (RelativeLayout)findViewById(R.id.RelativeLayout_pay_money);
		RelativeLayout RelativeLayout_search_cdr= (RelativeLayout)findViewById(R.id.RelativeLayout_search_cdr);
		RelativeLayout RelativeLayout_queryMoney= (RelativeLayout)findViewById(R.id.RelativeLayout_queryMoney);
		RelativeLayout RelativeLayout_feedback= (RelativeLayout)findViewById(R.id.RelativeLayout_feedback);		
		RelativeLayout RelativeLayout_dialConfig= (RelativeLayout)findViewById(R.id.RelativeLayout_dialConfig);
		RelativeLayout RelativeLayout_tongyong= (RelativeLayout)findViewById(R.id.RelativeLayout_tongyong);
		RelativeLayout RelativeLayout_update= (RelativeLayout)findViewById(R.id.RelativeLayout_update);
		RelativeLayout RelativeLayout_help= (RelativeLayout)findViewById(R.id.RelativeLayout_help);
		
		
		RelativeLayout_pay_money.setLayoutParams(GetRowHeightParam(RelativeLayout_pay_money,1));
		RelativeLayout_search_cdr.setLayoutParams(GetRowHeightParam(RelativeLayout_search_cdr,1));
		RelativeLayout_queryMoney.setLayoutParams(GetRowHeightParam(RelativeLayout_queryMoney,1));
		RelativeLayout_feedback.setLayoutParams(GetRowHeightParam(RelativeLayout_feedback,1));
		RelativeLayout_dialConfig.setLayoutParams(GetRowHeightParam(RelativeLayout_dialConfig,1));
		RelativeLayout_tongyong.setLayoutParams(GetRowHeightParam(RelativeLayout_tongyong,1));
		RelativeLayout_update.setLayoutParams(GetRowHeightParam(RelativeLayout_update,1));
		RelativeLayout_help.setLayoutParams(GetRowHeightParam(RelativeLayout_help,1));

		
		LinearLayout setting_title_LinearLayout= (LinearLayout)findViewById(R.id.setting_title_LinearLayout);
		setting_title_LinearLayout.setLayoutParams(ChildFrom.GetTitleHeightParam(setting_title_LinearLayout,0));
	}
	
	/**
	 * Picks a pixel row height from WindowsApi.screenHeight by the first threshold it reaches,
	 * times count. For example, a height of 1280 matches the 1280 branch, giving 102 with count 1.
	 * Below 480 no branch matches and the view keeps whatever height its params already had. The
	 * returned object is the view's own params when it has them, so the height is changed in
	 * place.
	 */
	ViewGroup.LayoutParams GetRowHeightParam(View buttonview,int count)
	{
		ViewGroup.LayoutParams parmes = buttonview.getLayoutParams(); 
		if(parmes == null )
		{
			//如果没有布局,新建布局
			parmes = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		if(WindowsApi.screenHeight>=1920)
		{
			parmes.height = 150 * count;
		}
		else if(WindowsApi.screenHeight>=1500)
		{
			parmes.height = 120 * count;
		}
		else if(WindowsApi.screenHeight>=1280)
		{
			parmes.height = 102 * count;
		}
		else if(WindowsApi.screenHeight>=1208)
		{
			parmes.height = 100 * count;
		}
		else if(WindowsApi.screenHeight>=1184)
		{
			parmes.height = 96 * count;
		}
		else if(WindowsApi.screenHeight>=1024)
		{
			parmes.height = 80 * count;
		}
		else if(WindowsApi.screenHeight>=960)
		{
			parmes.height = 75 * count;
		}
		else if(WindowsApi.screenHeight>=854)
		{
			parmes.height = 65 * count;
		}
		else if(WindowsApi.screenHeight>=800)
		{
			parmes.height = 60 * count;
		}
		else if(WindowsApi.screenHeight>=782)
		{
			parmes.height = 56 * count;
		}
		else if(WindowsApi.screenHeight>=480)
		{
			parmes.height = 40 * count;
		}
		return parmes;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	
	
	/**
	 * 安装事件处理函数
	 */
	private void installEvent()
	{
		// Every row shares one listener, which tells them apart by view id; the about row is
		// registered here but has no RelativeLayout height adjustment in initControl.
		m_RowPay.setOnClickListener(clickListener);
		m_RowCdr.setOnClickListener(clickListener);
		m_RowQueryMoney.setOnClickListener(clickListener);
		m_RowUpdateProgram.setOnClickListener(clickListener);
		m_RowSystemConfig.setOnClickListener(clickListener);
		m_RowDialConfig.setOnClickListener(clickListener);
		m_RowHelp.setOnClickListener(clickListener);
		m_RowUserReturn.setOnClickListener(clickListener);
		m_RowAbout.setOnClickListener(clickListener);
	}
	
	/**
	 * 定义点击回调事件函数
	 */
	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
		    	
		    	// Does not open a frame; it selects toolbar tab 2 and fires the toolbar's click
		    	// callback with the same index, so the main screen behaves as if that tab were
		    	// tapped. Nothing happens while the global toolbar is not yet set.
		    	case R.id.tableRow_pay_money://充值
		            if(GlobalVar.g_MainToolBar!=null && GlobalVar.g_MainToolBar.m_mainToolBar!=null)
		            {
				    	GlobalVar.g_MainToolBar.m_mainToolBar.SetSelectTabIndex(2);
						if(GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack!=null)
						{
							GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack.SimpleCallBack(2,null);
						}
		            }
			     break;
		    	case R.id.tableRow_queryMoney://查询余额
		    		// The child frames all open as Activity_UpdateChild, and the "type" extra
		    		// alone decides which child view ChildFrom shows.
		    		Intent intentquerymoney = new Intent();
		    		intentquerymoney.putExtra("type",ChildFrom.ChildViewType.More_Query_Money);
		    		WindowsApi.OpenFrame(FrameType.Activity_UpdateChild, SettingFrom.this,intentquerymoney);
		    	break;
		    		
		    	case R.id.tableRow_search_cdr://CDR查询
		    		Intent intentcdr = new Intent();
		    		intentcdr.putExtra("type",ChildFrom.ChildViewType.Set_Cdr);
		    		WindowsApi.OpenFrame(FrameType.Activity_UpdateChild, SettingFrom.this,intentcdr);
		    	break;
		    		
				case R.id.tableRow_feedback://用户反馈
					Intent intentfeedback = new Intent();
					intentfeedback.putExtra("type", ChildFrom.ChildViewType.Set_Freeback);
					WindowsApi.OpenFrame(FrameType.Activity_UpdateChild,SettingFrom.this, intentfeedback);
					break;
					
				case R.id.tableRow_dialConfig:// 拨号配置
					Intent intent = new Intent();
					intent.putExtra("type", ChildFrom.ChildViewType.Set_More_Dial);
					WindowsApi.OpenFrame(FrameType.Activity_UpdateChild,SettingFrom.this, intent);
					break;
					
				case R.id.tableRow_tongyong:// 通用设置
					Intent tongYong = new Intent();
					tongYong.putExtra("type",ChildFrom.ChildViewType.Set_More_General);
					WindowsApi.OpenFrame(FrameType.Activity_UpdateChild,SettingFrom.this, tongYong);
					break;
					
				// The row is disabled before the check starts and re-enabled only on the display
				// side of checkUpdateProgramCallback, so repeated taps cannot start overlapping
				// checks. With no network it stays enabled and only the error is shown.
				case R.id.tableRow_update://检测更新
					if (HttpRequest.CheckNetConnection())
					{
						m_RowUpdateProgram.setEnabled(false);
						ExecUiThread execThread = new ExecUiThread();
						execThread.SetCallBack(checkUpdateProgramCallback);
						execThread.ThreadExecByValue();
					}
					else
					{
						AppApi.ShowNetError(SettingFrom.this);
					}
					break;
										
				case R.id.tableRow_help:// 帮助
					Intent moneyHelpintent = new Intent();
					moneyHelpintent.putExtra("type",ChildFrom.ChildViewType.Money_Help);
					WindowsApi.OpenFrame(FrameType.Activity_UpdateChild,SettingFrom.this, moneyHelpintent);
					break;
					
                case R.id.tableRow_about:// 关于我们
    				if (HttpRequest.CheckNetConnection())
    				{
    					Intent intent1 = new Intent();
						// Passes a bare 10 as the type, not a ChildViewType value, because
						// MomeyFrom reads it rather than ChildFrom.
						intent1.putExtra("type",10);
						AppApi.OpenFrom(SettingFrom.this, MomeyFrom.class, intent1);
    				}
    				else
    				{
    					AppApi.ShowNetError(SettingFrom.this);
    				}
					break;
			}
		}
	};
	
	
	/**
	 * 检查版本更新回调事件
	 */
	CallBackFunction checkUpdateProgramCallback = new CallBackFunction()
	{
		@Override
		public void EventActivated(CallBackArges eventObject)
		{
			if (eventObject.isUiThread == false)
			{
				HttpRequest net = new HttpRequest();
				// Both timeouts are set to 10000 so a slow server cannot hold the check open
				// indefinitely; an empty or null phone number is sent as an empty user id.
				net.SetTimerOut(10000, 10000);
				String userid="";
				if(GlobalVar.phonenum!=null && !"".equals(GlobalVar.phonenum))
				{
					userid = GlobalVar.phonenum;
				}

				// The current time in milliseconds is passed with the user id when building the
				// request parameters.
				String parmes = ServerIp.getUpdateInfo(userid,System.currentTimeMillis());
				HttpRequest.PostParameterArray postParams = new HttpRequest.PostParameterArray();
				HttpRequest.httpSimpRespone requestInfo = net.PostHttpRequest(parmes, postParams);
				Object[] parseResult =  parseUpdateProgramInfo(requestInfo.strMsg);
				if (requestInfo.Request == true)
				{
					HttpRequest.HttpInfoRespone callBackInfoExplain= HttpRequest.HttpInfoRespone.decode(requestInfo.strMsg, 0);
					// A server result code of "0" is reported straight away as "already up to
					// date"; any other code sends the parsed XML fields on for the display side to
					// decide.
					if(callBackInfoExplain.m_resultCode.equals("0"))
					{
						eventObject.getDisplayThread().SetDisplayEventParam(new CallBackArges(false, SystemUtil.GetStringByResid(R.string.setting_checkupload_OK)));
					}
					else
					{
						eventObject.getDisplayThread().SetDisplayEventParam(new CallBackArges(true, parseResult));
					}
					
				}
				else
				{
					eventObject.getDisplayThread().SetDisplayEventParam(new CallBackArges(false, SystemUtil.GetStringByResid(R.string.http_network_error)));
				}
				// Must follow SetDisplayEventParam so the display pass sees the parameter just
				// set.
				eventObject.getDisplayThread().ThreadExecByDisplay();
			}
			else
			{
				// 显示数据
				m_RowUpdateProgram.setEnabled(true);
				if (eventObject.getObject() != null)
				{
					if (eventObject.getObject().equals(false))
					{
						ShowMessage(eventObject.getEventParam().toString());
					}
					else
					{
						Object[] showMes=( Object[]) eventObject.getEventParam();
						if(showMes!=null)
						{
							String retValue = (String) showMes[0];
							String contentValue = (String) showMes[1];
							// The array order is fixed by parseUpdateProgramInfo: flag, info,
							// exception flag, download URL.
							boolean isException = (Boolean) showMes[2];
							downloadurl =(String)showMes[3];
							 if (isException)
							{
								// 网络出现异常
								ShowMessage("网络出现异常");
							}
							else if (retValue == null || retValue.equals("0"))
							{
								ShowMessage(SystemUtil.GetStringByResid(R.string.setting_checkupload_OK));
							}
							else
							{
								String update_desc = contentValue;
								// The server separates lines of the update notes with "||", so
								// each one becomes a line break in the dialog.
								String newMsg = update_desc.replace("||","\n");
								UserDialog dialogs = new UserDialog(SettingFrom.this);
								dialogs.setTitle("升级提示");
								dialogs.setMessageByString(newMsg);
								dialogs.AddButton(DlgEnum.ButtonType.ok_cancel, new UserDialog.ICallBack()
								{
									@Override
									public void EventActivated(DlgEnum.ButtonClickType pickType, UserDialog thisDialogs,Object Tag1, Object Tag2)
									{
										//下载新版本
										if(pickType.equals(DlgEnum.ButtonClickType.ok))
										{
											// The download is only started when FileApi reports an
											// external storage path. The progress dialog is made
											// non-cancelable so it stays up until mainMessageRecv
											// cancels it on completion or failure.
											if(FileApi.HasExternPath())
											{
												GetShowProgreeDialogs().setCancelable(false);
												GetShowProgreeDialogs().setTitle("正在下载最新版本，请稍候...");
												GetShowProgreeDialogs().show();											
												DownFileApi downFile=new DownFileApi(mainMessageRecv);
												downFile.downFileByNewThread(downloadurl);
											}
											else
											{
												ShowMessage("SD卡不可用,请先插入SD卡");
											}
										}
									}
								});
								dialogs.show();
							}
						}
					}
				}
			}
		}
	};

	/**
	 * Created on the activity's main thread, so DownFileApi's messages from its download thread
	 * are handled on the UI thread, where the dialogs can be changed.
	 */
	private Handler mainMessageRecv = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case DownFileApi.DOWNING://下载进度
				{
					// arg1 carries the percentage downloaded, shown in the progress dialog title.
					GetShowProgreeDialogs().setTitle("已下载 "+msg.arg1+"%...");
					break;
				}
				case DownFileApi.DOWNCOMPLETE://下载完成
				{
					//停止下载窗口
					GetShowProgreeDialogs().cancel();
					//下载完成进行提示
					String m_strFileApk = (String) msg.obj;
					
					UserDialog dialogs = new UserDialog(SettingFrom.this);
					dialogs.setTitle("安装微通省钱电话");
					dialogs.setMessageByString("确定要安装最新版本的微通省钱电话?");
					dialogs.AddButton(DlgEnum.ButtonType.ok_cancel, new UserDialog.ICallBack()
					{
						@Override
						public void EventActivated(DlgEnum.ButtonClickType pickType, UserDialog thisDialogs,Object Tag1, Object Tag2)
						{
							if (pickType.equals(DlgEnum.ButtonClickType.ok))
							{
								Intent intent = new Intent();
								// ACTION_VIEW with the package-archive MIME type hands the file to
								// the system installer; NEW_TASK lets it open as its own task.
								intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setAction(android.content.Intent.ACTION_VIEW);
								File file = new File(m_strFileApk);
								intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
								SettingFrom.this.startActivity(intent);
							}
						}
					});
					dialogs.show();
					break;
				}
				case DownFileApi.DOWNFAILED://下载失败
				{
					//停止下载窗口
					GetShowProgreeDialogs().cancel();
					ShowMessage("升级文件下载失败,请确保网络连接正常");
					break;
				}
			}
		}
	};

	/**
	 * 处理升级程序
	 */
	public Object[] parseUpdateProgramInfo(String parseStr)
	{
		String retValue = "";
		String contentValue = "";
		String downurl="";
		boolean isException = false;
		DocumentBuilderFactory dombuiler = DocumentBuilderFactory.newInstance();
		try
		{
			DocumentBuilder builder_xml = dombuiler.newDocumentBuilder();
			InputSource inputS = new InputSource(new StringReader(parseStr));
			inputS.setEncoding("UTF-8");
			Document doc = builder_xml.parse(inputS);
			Element root = doc.getDocumentElement();
			NodeList books = root.getChildNodes();
			if (books != null)
			{
				for (int i = 0; i < books.getLength(); i++)
				{
					Node book = books.item(i);
					if (book.getNodeType() == Node.ELEMENT_NODE)
					{
						if (book.getNodeName().equals("flag"))
						{
							retValue = book.getFirstChild().getNodeValue();
						}
						if (book.getNodeName().equals("info"))
						{
							contentValue = book.getFirstChild().getNodeValue();
						}
						
						if (book.getNodeName().equals("downurl"))
						{
							downurl=book.getFirstChild().getNodeValue();
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			isException = true;
			e.printStackTrace();
		}
		Object[] parseResult = { retValue, contentValue, isException,downurl };
		return parseResult;
	}
	
	/**
	 * 提示显示框
	 */
	public void ShowMessage(String showText)
	{
		// A single OK button with a null callback, so the dialog only informs and triggers nothing
		// when closed.
		UserDialog dialog=new UserDialog(this);
		dialog.setTitle(R.string.diao_title_string);
		dialog.setMessageByString(showText);
		dialog.AddButton(DlgEnum.ButtonType.ok, null);
		dialog.show();
	}
	
	//捕获返回健,设置返回效果
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back is consumed and sends the app to the desktop through the application object
			// instead of finishing this activity.
			case KeyEvent.KEYCODE_BACK:// 捕获back键
			{
				GlobalVar.g_Application.Desktop();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
