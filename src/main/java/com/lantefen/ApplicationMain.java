/*
 * Hosts the main tabbed screen and starts the app's background work. onCreate builds a TabHost
 * with a "default" dial tab at host index 0 and five sections after it, so section n is always
 * host tab n+1. The bottom MainMenuBar sends clicks through toolBarButtonCallBack into
 * ShowMainTabByIndex. The chosen section is kept in the static m_CurentSelectTabIndex and saved to
 * the bundle under mainTableName. StartPjService fetches server parameters on a worker thread and
 * binds SipService, whose proxy the static service field holds for GetSysParmByWeb.
 */
package com.lantefen;

import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.View;
import android.widget.TabHost;

import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.ISipService;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.db.entity.Contacts;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.main.ContactFrom;
import com.lantefen.main.DialFrom;
import com.lantefen.main.MainMenuBar;
import com.lantefen.main.SettingFrom;
import com.lantefen.pjsip.PjSipService;
import com.lantefen.service.SipService;
import com.lantefen.service.impl.SipCallSessionImpl;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.SMSApi;
import com.lantefen.utils.PreferencesWrapper;
import com.lantefen.views.pay.get_money_main;
import com.lantefen.views.pay.pay_main;
import com.zenrelin.R;

import org.w3c.dom.Document;

public class ApplicationMain extends TabActivity {


	
	/**
	 * Static, so the last section outlives this activity within the process; -1 means none chosen
	 * yet, and onCreate then opens section 0.
	 */
	static int m_CurentSelectTabIndex = -1;
	/**
	 * Serves both as the prefix of the section tab tags and indicators and as the bundle key for
	 * the saved section.
	 */
	public final static String mainTableName = "changtong_tab_";
	
	
	
	private TabHost m_mainToolBarHost = null; // tab界面显示
	public static ApplicationMain mainActivity = null;
	/**
	 * Null until the SipService bind completes and again after a disconnect, so callers must check
	 * it.
	 */
	public static ISipService service;
	public MainMenuBar m_mainToolBar = null;
	
	private ServiceConnection connection = new ServiceConnection() {

		public void onServiceConnected(ComponentName arg0, IBinder arg1) {
			ApplicationMain.service = ISipService.Stub.asInterface(arg1);
		}

		public void onServiceDisconnected(ComponentName arg0) {
			ApplicationMain.service = null;
		}
	};
	
	 
	/**
	 * The toolbar passes the clicked section as eventModel; false leaves the bar's selection
	 * alone.
	 */
	SimpleCallBack toolBarButtonCallBack = new SimpleCallBack(){
		@Override
		public void SimpleCallBack(int eventModel,Object ob) {
			ApplicationMain.this.ShowMainTabByIndex(eventModel,false);
		}
	};
	boolean m_inputstate = false;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 mainActivity = this;
		 
		 // The index saved by onSaveInstanceState, or -1 when starting fresh.
		 int saveModel = -1;
		 if( savedInstanceState != null)
		 	{
			 saveModel = savedInstanceState.getInt( mainTableName,-1);
		 	}
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.main_tab); 
		 m_mainToolBar = (MainMenuBar)findViewById(R.id.desktop_buttombar);	 
		 m_mainToolBar.SetShowFrame(this,null);
		 m_mainToolBar.IsFristToolBar=true;
		 m_mainToolBar.ToolBarClickCallBack = toolBarButtonCallBack;
		 m_mainToolBar.SetSelectTabIndex(0);
		 m_mainToolBar.setVisibility(View.GONE);
		 m_mainToolBarHost  = getTabHost();
		 
		 GlobalVar.g_MainToolBar = this;
		 m_mainToolBar.setVisibility(View.VISIBLE);
 		 AddTabToMainToolBar();
 		 // The remembered section, or 0, is shown first; an "index" extra, or failing that the
 		 // saved bundle value, then overrides it. Example: no extra and bundle value 2 give
 		 // ModeCard 2, which shows host tab 3.
 		 ShowMainTabByIndex(m_CurentSelectTabIndex > -1 ? m_CurentSelectTabIndex : 0,true);
		 int ModeCard = getIntent().getIntExtra("index", -1);		 
		 if( ModeCard ==-1 && saveModel != -1)
	    	{ ModeCard = saveModel;}
	    
	     if( ModeCard > -1)
			 {ShowMainTabByIndex(ModeCard,true);}
			 
			 // 建立联系人索引
			 Contacts.getInstance().LoadContacts();
			 
			 //系统生成快捷方式
			 Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			 // Asks the launcher for a home-screen shortcut, with "duplicate" false so repeat
			 // launches should not add another.
			 shortcut.putExtra("duplicate",false);
			 shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
			 
			 Parcelable icon= Intent.ShortcutIconResource.fromContext(this, R.drawable.icon);
			 shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,icon);
			 sendBroadcast(shortcut); 
			 SipService.StartEngine();
			 SMSApi.getInstance().Listener(this);
	}
	
	

	/**
	 * Runs the parameter request on its own thread. Looper.prepare lets code there create
	 * Handlers; the looper is quit before loop(), so the thread ends after the request.
	 */
	public void StartPjService()
	{
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				
				String username = PreferencesWrapper
						.getPreferenceStringValue("username");
				String Password = PreferencesWrapper
						.getPreferenceStringValue("password");
				// Without both a stored username and password the server is not queried and the
				// thread goes straight to the looper exit.
				if(username!=null && ! username.equals("") && Password!=null && !Password.equals(""))
				{
					GetSysParmByWeb();	
					ServerIp.UpdateShareInfo();
				}
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();
			}
	    }.start();
		
		// Runs on the caller's thread without waiting for the worker, so service may still be null
		// when GetSysParmByWeb checks it.
		connectService();
	}
	
    private void connectService() {
    	new PreferencesWrapper(this);
        Intent serviceIntent = new Intent("com.lantefen.service.SipService");
        // Makes the action intent explicit to this app, which bindService requires on current
        // Android.
        serviceIntent.setPackage(getPackageName());
        serviceIntent.putExtra("outgoing_activity", getComponentName());
        // Started as well as bound, so the service is not tied to this activity's binding alone.
        startService(serviceIntent);
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        
	}
	
	/**
	 * Waits for the HTTP response, which is why StartPjService calls it on a worker thread. It
	 * posts only when the account is marked registered and has a username, and parses only when
	 * the decoded result code is "200".
	 */
	public void GetSysParmByWeb()
	{
		String passwd = PreferencesWrapper.getPreferenceStringValue("password");
		boolean breg = PreferencesWrapper.getPreferenceBooleanValue("registered", false);
		String username = PreferencesWrapper.getPreferenceStringValue("username");
		
		if(breg && username!=null && !username.equals("")){	    	    		
		    	HttpRequest netcheckname = new HttpRequest();    	
		    	HttpRequest.httpSimpRespone callBackinfo = netcheckname.PostHttpRequest(ServerIp.GetSysParam(username, passwd));
		    	if(callBackinfo.Request)
		    	{
		    		if("200".equals( HttpRequest.HttpInfoRespone.decode(callBackinfo.strMsg, 0).m_resultCode))
		    		{	    		
		    			Document callDoc = Xml.loadString(callBackinfo.strMsg);				
						String frequency = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/frequency/"));	
						String needWebRTC = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/needWebRTC/"));	
						String shouldSetupAudioBeforeInit = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/shouldSetupAudioBeforeInit/"));	
						String UseModeApi = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/UseModeApi/"));
						String snd_speaker_level = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/snd_speaker_level/"));	
						String snd_mic_level = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/snd_mic_level/"));	
						String echo_cancellation_tail = Xml.getStringByNode(Xml.GetNodeByPath(callDoc, "result/echo_cancellation_tail/"));
						// Each node value is stored as read, except that a missing node or the
						// text "null" stores "" so an older value is cleared. Example: frequency
						// "null" stores "" under remotefrequency.
						if(frequency!=null && !frequency.equals("null"))PreferencesWrapper.setPreferenceStringValue("remotefrequency", frequency);
						else PreferencesWrapper.setPreferenceStringValue("remotefrequency", "");
												
						if(needWebRTC!=null && !needWebRTC.equals("null"))PreferencesWrapper.setPreferenceStringValue("needWebRTC", needWebRTC);
						else PreferencesWrapper.setPreferenceStringValue("needWebRTC", "");
						
						if(shouldSetupAudioBeforeInit!=null && !shouldSetupAudioBeforeInit.equals("null"))PreferencesWrapper.setPreferenceStringValue("shouldSetupAudioBeforeInit",shouldSetupAudioBeforeInit);
						else PreferencesWrapper.setPreferenceStringValue("shouldSetupAudioBeforeInit", "");
						
						
						// From here on the preference keys differ from the node names (remote_
						// prefix, capital Snd), so readers must use these keys.
						if(UseModeApi!=null && !UseModeApi.equals("null"))PreferencesWrapper.setPreferenceStringValue("remote_UseModeApi",UseModeApi);
						else PreferencesWrapper.setPreferenceStringValue("remote_UseModeApi", "");
						
						
						if(snd_speaker_level!=null && !snd_speaker_level.equals("null"))PreferencesWrapper.setPreferenceStringValue("remote_Snd_Speaker_level",snd_speaker_level);
						else PreferencesWrapper.setPreferenceStringValue("remote_Snd_Speaker_level", "");
						
	
						
						if(snd_mic_level!=null && !snd_mic_level.equals("null"))PreferencesWrapper.setPreferenceStringValue("remote_Snd_Mic_level",snd_mic_level);
						else PreferencesWrapper.setPreferenceStringValue("remote_Snd_Mic_level", "");
				
						
						
						if(echo_cancellation_tail!=null && !echo_cancellation_tail.equals("null"))PreferencesWrapper.setPreferenceStringValue("remote_echo_cancellation_tail",echo_cancellation_tail);
						else PreferencesWrapper.setPreferenceStringValue("remote_echo_cancellation_tail", "");
						
						
						// Asks for a restart only when bound and no call info is found for
						// PjSipService.sipcallid; with no userAgentReceiver, mainCallInfo stays
						// null and the restart is requested.
						if(service!=null){
							SipCallSessionImpl mainCallInfo = null;
							try {
								 if (PjSipService.userAgentReceiver != null){									
									 mainCallInfo = PjSipService.userAgentReceiver.getCallInfo(PjSipService.sipcallid) ;
						    	}
								 if(mainCallInfo==null)
							    service.askThreadedRestart();
							} catch (RemoteException e) {
								
								e.printStackTrace();
							}	
						}
		    		}
		    	}
		}
	}
	
	 
	/**
	 * Rebuilds all tabs from nothing: the hosted activities and old tabs are removed, then the
	 * default tab and sections 0–4 are added in order, giving the offset of one that
	 * ShowMainTabByIndex adds.
	 */
	private void AddTabToMainToolBar()	 
		 {
		     getLocalActivityManager().removeAllActivities();
		     m_mainToolBarHost.setCurrentTab(0);
		     m_mainToolBarHost.clearAllTabs();
		     Intent intent = null;
		   	 TabHost.TabSpec spec = m_mainToolBarHost.newTabSpec("default");  
		   	 intent = new Intent(this,DialFrom.class); 
		   	 spec.setIndicator("default");
			 spec.setContent(intent); 
			 m_mainToolBarHost.addTab(spec); 
		    
		     // Section 0 opens DialFrom like the default tab, 1 ContactFrom, 2 pay_main, 3
		     // get_money_main, 4 SettingFrom; the bound of 5 must match the 0–4 range
		     // ShowMainTabByIndex accepts.
		     for (int i = 0 ; i < 5 ; i++)
		    	 {
		    	 	switch(i)
		    	 	{
		    	 	 case 0:
		    	 	 {
		    	 	  spec = m_mainToolBarHost.newTabSpec(mainTableName + i);  
					  intent = new Intent(this,DialFrom.class); 
					 break;} 
		    	 	 case 1:	
		    	 	 {
		    	 		spec = m_mainToolBarHost.newTabSpec(mainTableName + i);  
		 				intent = new Intent(this,ContactFrom.class); 
		 				 break;
		    	 	 }
		    	 	case 2:
		    	 	{
		    	 		spec = m_mainToolBarHost.newTabSpec(mainTableName + i);  
		 				intent = new Intent(this,pay_main.class); 		
		 				 break;
		    	 	}
		    	 	case 3:
		    	 	{
		    	 		spec = m_mainToolBarHost.newTabSpec(mainTableName + i);  
		 				intent = new Intent(this,get_money_main.class); 
		 				 break;
		    	 	}
		    	 	case 4:
		    	 	{
		    	 		spec = m_mainToolBarHost.newTabSpec(mainTableName + i);  
		 				intent = new Intent(this,SettingFrom.class); 
		 				 break;
		    	 	}
		    	 }
		    	 	 spec.setIndicator(mainTableName + i);
					 spec.setContent(intent); 
					 m_mainToolBarHost.addTab(spec); 
		     	}
		      m_mainToolBarHost.setup();
		 }
	   
	 
	 /**
	  * Any index outside 0–4 falls back to 0, so 7 selects host tab 1. The index is remembered
	  * even when its tab already shows, but the bottom bar is updated only when the tab changes
	  * and SetButtomBarIndex is true.
	  */
	 void ShowMainTabByIndex(int ModeCard,boolean SetButtomBarIndex)
	 {
		if( ModeCard <0 || ModeCard > 4) ModeCard = 0;	
		m_CurentSelectTabIndex = ModeCard;
		if(( m_mainToolBarHost.getCurrentTab() != ModeCard + 1))
		 	{
		 		m_mainToolBarHost.setCurrentTab(ModeCard + 1);
			 if(SetButtomBarIndex)
			 		m_mainToolBar.SetSelectTabIndex(ModeCard);
		 	}		 
	 }
	 /**
	  * An action other than the call button is ignored and the call button opens section 1; with
	  * no action the remembered section is shown again, or section 1 if none is set.
	  */
	 @Override
		protected void onNewIntent(Intent intent) {
			String Action = intent.getAction();

			if (Action != null) {
				if (!Action.equals(Intent.ACTION_CALL_BUTTON))
					return;
				ShowMainTabByIndex(1,false);
			} else {
				if (m_CurentSelectTabIndex >= 0){
					ShowMainTabByIndex(m_CurentSelectTabIndex,false);
					return;
				}
				ShowMainTabByIndex(1,false);
			}

		}
	 
	 @Override
	protected void onStop() {
		super.onStop();
		
	}
	 
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onDestroy() {
		try {
			unbindService(connection);
		} catch (IllegalArgumentException e) {
			// connectService never bound it
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate, where an "index" extra still takes priority over it.
		outState.putInt( mainTableName,  m_CurentSelectTabIndex);
		super.onSaveInstanceState(outState);
	}

	
}
