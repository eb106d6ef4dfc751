/*
 * Runs the dial screen: a keypad builds a number that is mirrored into a text view and a hidden
 * autocomplete field, and whether that number is empty decides whether call records, matching
 * contacts or a help panel are shown, next to a balance line fetched from the server. Call records
 * load through ReloadCallRecord, which runs selectOldCallListener first with isUiThread false to
 * read records and then again to install them, either reading the whole log or merging an
 * incremental batch through RemoveDuplicateCallRecord. Call log changes arrive as a broadcast with
 * app_broadcast 2, and only the instance held in g_MainDialFrom acts on it. Taps on the keypad,
 * lists and icons end either in CheckRegisterAndCall, which may register the device first, or
 * directly in BaseCallManager.genCall. UpdateUIFromCallRunnable recomputes panel, list and balance
 * visibility and is posted to the UI thread after changes.
 */
package com.lantefen.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.ApplicationMain;
import com.lantefen.BaseFrom;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.db.entity.CallRecordContactItemInfo;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.db.entity.Contacts;
import com.lantefen.display.calllog.CallContactLayout;
import com.lantefen.display.calllog.CallRecordLayout;
import com.lantefen.display.calllog.CallRecordValue;
import com.lantefen.display.control.DialInputFrame;
import com.lantefen.display.control.ScollListView;
import com.lantefen.display.user.CheckPhoneDialog;
import com.lantefen.event.CallBackArges;
import com.lantefen.event.CallBackFunction;
import com.lantefen.event.ExecUiThread;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.service.SipService;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.PhoneApi;
import com.lantefen.system.phone.SystemPhoneApi;
import com.lantefen.utils.PreferencesWrapper;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.publicActivity.ListDialogLayout;
import com.lantefen.views.publicActivity.ListSelectDia;
import com.zenrelin.R;

import java.util.ArrayList;
import java.util.Date;

public class DialFrom extends BaseFrom{
	/**
	 * Action used by the call log observer and by other senders; the receiver registered in
	 * onCreate filters on it, and the int extra app_broadcast selects the work (2, 5 or 6).
	 */
	public static final String DIALFROM_NOTFINCE_ACTION="com.lantefen.main.DialFrom";

    /**
     * Records shown by the record adapter. The worker phase never edits the list the adapter
     * holds: it builds a copy or a new list, and the display phase hands it over with
     * SetCallRecords.
     */
    private ArrayList<CallRecordValue.CallRecordInfo> m_listCallRecord;
    private TextView m_TextInputNum;
    /**
     * Number being typed. The keypad and clipboard paths rewrite it and then copy it into
     * m_TextInputNum and m_autoCmpText; the text length of m_TextInputNum drives
     * UpdateUIFromCallRunnable.
     */
    private String m_CallPhoneNum = "";
    private ScollListView m_SelectCallRecordView;
    private ScollListView m_SelectContactsView;
    private CallRecordLayout m_LinearCallReocrdFrame;
    public CallContactLayout m_LinearContactFrame;
    private LinearLayout m_HelpFrame;
    private ImageView m_DelNumber;
    /**
     * Formatted number set by Call and read by the worker phase of callthread.
     */
    public String m_UserInputNumber;
	private CallLogChangeObserver m_CallRecordChangeNotfince=null;
	DialInputFrame m_dialPanelInput;
    RelativeLayout m_Panel_InputNum;
    RelativeLayout m_Panel_Money;
    private AutoCompleteTextView m_autoCmpText;
	private TextView dail_money;
	private String money="";

	private boolean bIsTestMic = false;
	/**
	 * The live dial screen, set in onCreate and cleared in onDestroy only by the instance it
	 * points to; UpdateItemReceiver ignores broadcasts in every other instance.
	 */
	public static DialFrom g_MainDialFrom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,true);		
		setContentView(R.layout.dial_frame); 
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		m_Receiver=new UpdateItemReceiver();
		IntentFilter intentFilter=new IntentFilter();		
		intentFilter.addAction(DIALFROM_NOTFINCE_ACTION);
		registerReceiver(m_Receiver, intentFilter);
		
		m_HelpFrame =(LinearLayout)findViewById(R.id.dial_show_t9_img);
		m_TextInputNum = (TextView) findViewById(R.id.dailnumber);
		dail_money = (TextView) findViewById(R.id.dail_money);
		m_DelNumber = ((ImageView) findViewById(R.id.dialframe_title_delnum));
		m_dialPanelInput = (DialInputFrame)findViewById(R.id.dial_panel_number);
        m_SelectCallRecordView =(ScollListView)findViewById(R.id.dialoldcalllist);
        m_SelectContactsView =(ScollListView)findViewById(R.id.dialpipeilist);
        // Inflated without a parent and never added to the screen; it shares the contact adapter
        // and receives every new value of the typed number.
        m_autoCmpText = (AutoCompleteTextView)LayoutInflater.from(this).inflate(R.layout.dial_search, null).findViewById(R.id.autocomplete);
        m_autoCmpText.setVisibility(View.GONE);
        m_LinearContactFrame =new CallContactLayout(this,  Contacts.getInstance().callRecordContacts);
        m_SelectContactsView.setAdapter(m_LinearContactFrame);
        m_autoCmpText.setAdapter(m_LinearContactFrame);
        m_Panel_InputNum = (RelativeLayout) findViewById(R.id.dial_panel_inputnum);
        m_Panel_Money = (RelativeLayout) findViewById(R.id.dial_panel_money);
        g_MainDialFrom = DialFrom.this;
		initClickEvent();
        // Constructed, with the object discarded, before the static PreferencesWrapper calls that
        // SetMoney and UpdateUIFromCallRunnable make.
        new PreferencesWrapper(this);
        // false requests a full read: selectOldCallListener inverts it to isReadAll true, which
        // creates the record adapter that later incremental reloads use.
        ReloadCallRecord(false);
        // Starts the balance request in the background; until SetMoney runs, the balance shown
        // comes from the stored usermoney preference.
        GetUserMoney();
        if (!bIsTestMic)
        {
        	bIsTestMic = true;
        }

	}
	
	/**
	 * Picks a row height in pixels from WindowsApi.screenHeight by descending thresholds, writing
	 * it into the view's own LayoutParams object when it has one, else into a new match-parent
	 * one. For example 1280 gives 73, 1000 falls in the 960 band and gives 50, and anything under
	 * 782 gives 40.
	 */
	ViewGroup.LayoutParams GetTextHeightParam(View buttonview)
	{
		ViewGroup.LayoutParams parmes=buttonview.getLayoutParams();
		if(parmes==null)
		{
			parmes=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		if(WindowsApi.screenHeight>=1920)
		{
			parmes.height=110;
		}
		else if(WindowsApi.screenHeight>=1500)
		{
			parmes.height=86;
		}
		else if(WindowsApi.screenHeight>=1280)
		{
			parmes.height=73;
		}
		else if(WindowsApi.screenHeight>=1208)
		{
			parmes.height=70;
		}
		else if(WindowsApi.screenHeight>=1184)
		{
			parmes.height=68;
		}
		else if(WindowsApi.screenHeight>=1024)
		{
			parmes.height=63;
		}
		else if(WindowsApi.screenHeight>=960)
		{
			parmes.height=50;
		}
		else if(WindowsApi.screenHeight>=800)
		{
			parmes.height=50;
		}
		else if(WindowsApi.screenHeight>=782)
		{
			parmes.height=45;
		}
		else
		{
			parmes.height=40;
		}
		return parmes;
		
	}
	/**
	 * Keeps the balance in the field for UpdateUIFromCallRunnable and in the usermoney preference,
	 * which that runnable reads when the field is empty. It is called from the balance worker
	 * thread, so the refresh is posted with runOnUiThread.
	 */
	public void SetMoney(String amoney)
	{
		money = amoney;
		PreferencesWrapper.setPreferenceStringValue("usermoney", amoney);
		runOnUiThread(new UpdateUIFromCallRunnable());
	}
	/**
	 * Returns true as soon as the thread is started, whatever the outcome; the balance arrives
	 * only through SetMoney. Without a phone number in GlobalVar the thread ends without sending a
	 * request.
	 */
	public boolean GetUserMoney()
	{
		new Thread()
		{
			public void run()
			{
				if (GlobalVar.phonenum == null || GlobalVar.phonenum.equals(""))
				{
					return;
				}
				// prepare() gives this worker thread a Looper for any Handler made during the
				// request; it is quit before loop(), so the thread ends after the request.
				Looper.prepare();
				HttpRequest httpNet = new HttpRequest();
				HttpRequest.httpSimpRespone info = httpNet.PostHttpRequest(ServerIp.GetMoney());
				if(info.Request)
                {
                    HttpRequest.HttpInfoRespone expInfo = HttpRequest.HttpInfoRespone.decode(info.strMsg, 0);
                    // Only result code "0" counts as success, and then m_resultMsg is taken as the
                    // balance text; any other code or a failed request leaves the shown balance
                    // unchanged.
                    if(expInfo.m_resultCode.equals("0"))
                    {
						SetMoney(expInfo.m_resultMsg);
	                	runOnUiThread(new UpdateUIFromCallRunnable());
                    }
                }
				Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
				Looper.loop();
			}
		}.start();
		return true;
	}
    @Override
    protected void onResume() {
        super.onResume();
    }
    /**
     * Wires the keypad, list and toolbar events and then registers the call log observer, so it
     * expects every view looked up in onCreate to be set already.
     */
    private void initClickEvent()
    {
    	View.OnClickListener onclickListener=new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
	        	// Delete takes the shown text, not m_CallPhoneNum, and drops its last character:
	        	// "1234" becomes "123", and empty stays empty. Both panels share this listener but
	        	// match no branch, so their clicks do nothing.
	        	if(v.getId()==(R.id.dialframe_title_delnum))
				{
					String operaNum = m_TextInputNum.getText().toString();
					if(operaNum.length() > 0)
					{
						m_CallPhoneNum = operaNum.substring(0, operaNum.length() - 1);
					}
					else
					{
						m_CallPhoneNum ="";
					}
		        	m_TextInputNum.setText(m_CallPhoneNum);
		            setInputNumberTextSize();
			        m_autoCmpText.setText(m_CallPhoneNum);
			        m_LinearContactFrame.notifyDataSetChanged();
			        runOnUiThread(new UpdateUIFromCallRunnable());
				}
				
			}
		};
		m_DelNumber.setOnClickListener(onclickListener);
		m_TextInputNum.setOnLongClickListener(onLongClickListener);
        m_Panel_InputNum.setOnClickListener(onclickListener);
		m_Panel_Money.setOnClickListener(onclickListener);
		m_dialPanelInput.m_mainCallBack= new SimpleCallBack() {
			
			@Override
			public void SimpleCallBack(int eventModel, Object ob) {
				// 14: add contact, 15: call, 10/11/12: '*', '#', '+', otherwise a digit
				if(eventModel==14)
				{
					Uri uri = SystemPhoneApi.GetPhoneContactContentUri();
					Intent intent = new Intent(Intent.ACTION_INSERT,uri); 
					intent.putExtra("phone", m_CallPhoneNum); 
					// Request code 2; the new contact form is prefilled with the typed number
					// through the phone extra.
					DialFrom.this. startActivityForResult(intent,2);
					
				}
				else if(eventModel==15)
				{
					// A known contact supplies its id and name to the call; otherwise id 0 and an
					// empty name are passed. The input is cleared afterwards whatever
					// CheckRegisterAndCall returns.
					ContactItemInfo contactitem = Contacts.getInstance().getContactInfoByPhone(m_CallPhoneNum);
					if (contactitem != null)
					{
						CheckRegisterAndCall(m_CallPhoneNum, contactitem.ItemId, contactitem.ContactName);						
					}
					else
					{
						CheckRegisterAndCall(m_CallPhoneNum, 0L, "");					
					}
					m_CallPhoneNum ="";
					m_TextInputNum.setText(m_CallPhoneNum);
		            setInputNumberTextSize();
			        m_autoCmpText.setText(m_CallPhoneNum);
			        m_LinearContactFrame.notifyDataSetChanged();
				}
				else
				{
	                // The check runs before appending, so the number grows to at most 22
	                // characters: at length 21 one more is added, at 22 the key is ignored. Paste
	                // from the long-press menu is not limited by it.
	                if (m_CallPhoneNum.length() <= 21) {
	                    if (eventModel == 10) {
	                        m_CallPhoneNum += "*";
	                    } else if (eventModel == 11) {
	                        m_CallPhoneNum += "#";
	                    } else if (eventModel == 12) {
	                        m_CallPhoneNum += "+";
	                    } else {
	                        m_CallPhoneNum += String.valueOf(eventModel);
					}
					m_TextInputNum.setText(m_CallPhoneNum);
				    setInputNumberTextSize();
					m_autoCmpText.setText(m_CallPhoneNum);
					m_LinearContactFrame.notifyDataSetChanged();
	                }
				}
			}
		};
		// Tapping a record goes through the registration check in CheckRegisterAndCall; the long
		// press (callRecordFrameLongClick) calls without it.
		m_SelectCallRecordView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CallRecordValue.CallRecordInfo mCallInfo=(CallRecordValue.CallRecordInfo)m_LinearCallReocrdFrame.getItem(position);
				if(m_TextInputNum!=null && mCallInfo!=null)
				{
					callByCallRecord(mCallInfo,false);
				}
			}
		});
		// The contact adapter reports its call button as event 0 and refresh requests as event 1
		// through callContactCallBack.
		m_LinearContactFrame.m_adapterCallBack=callContactCallBack;
		m_SelectContactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CallRecordContactItemInfo contactInfo = m_LinearContactFrame.getItem(position);
				if(contactInfo != null)
	            {	   
					// A tap passes id 0 and a null name, while the long press passes both and
					// skips the registration check.
					CheckRegisterAndCall(contactInfo.PhoneNum,0L, null);
	            }
			}
		});
		
		m_SelectContactsView.setOnItemLongClickListener(callContactFrameLongClick);
		m_SelectCallRecordView.setOnItemLongClickListener(callRecordFrameLongClick);		
		// Event 0 from the list loads the incremental batch from getCallRecordByMaxid instead of
		// rereading the whole log.
		m_SelectCallRecordView.m_ScrollOverCallBack=new SimpleCallBack() {
			@Override
			public void SimpleCallBack(int eventModel, Object ob) {
				if(eventModel==0)
				{
					ReloadCallRecord(true);
				}
			}
		};
		// Every scroll state change on either list calls SetDiakeyBoradIcoState(false) on the main
		// toolbar.
		AbsListView.OnScrollListener listScrollListener=new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GlobalVar.g_MainToolBar.m_mainToolBar.SetDiakeyBoradIcoState(false);
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		};
		m_SelectCallRecordView.setOnScrollListener(listScrollListener);
		m_SelectContactsView.setOnScrollListener(listScrollListener);
		
		// The toolbar's keypad button toggles the keypad between GONE and VISIBLE.
		GlobalVar.g_MainToolBar.m_mainToolBar.setDialKeyboardInfo(m_dialPanelInput, new SimpleCallBack() {
			@Override
			public void SimpleCallBack(int eventModel, Object ob) {
				m_dialPanelInput.setVisibility(m_dialPanelInput.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
			}
		});
		// The Handler is created on the UI thread here, so onChange is delivered there;
		// notifyForDescendants true also reports changes to single call log rows.
		m_CallRecordChangeNotfince = new CallLogChangeObserver(new Handler());
        this.getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, m_CallRecordChangeNotfince);  
    }
    /**
     * The menu opens only when there is typed text or clipboard text. Ids 0 and 1 need typed text
     * and id 2 needs clipboard text; the clipboard snapshot is stored on the dialog with setData
     * and read back with getData. Id 0 copies, 1 copies and clears the number, 2 pastes and then
     * empties the clipboard.
     */
    View.OnLongClickListener onLongClickListener=new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			switch (v.getId()) {
			case R.id.dailnumber:
				CharSequence Cliper=StringUtil.getClipboardData();
				// && binds tighter than ||, so this reads: the clipboard has text, or the input
				// has text.
				if(Cliper!=null && Cliper.length()>0 || m_TextInputNum.getText().length()>0)
				{
					ArrayList<ListDialogLayout.ListDialogItemInfo> longMenuList=new ArrayList<ListDialogLayout.ListDialogItemInfo>(4);
					if(m_TextInputNum.getText().length()>0)
					{
						longMenuList.add(new ListDialogLayout.ListDialogItemInfo(0, "\u590d\u5236"));
						longMenuList.add(new ListDialogLayout.ListDialogItemInfo(1, "\u526a\u5207"));
					}
					if(Cliper!=null && Cliper.length()>0)
					{
						longMenuList.add(new ListDialogLayout.ListDialogItemInfo(2, "\u7c98\u8d34"));
					}
					ListSelectDia gmlist = GetSubMenuItem();
					gmlist.setData(Cliper);
					gmlist.SetItems(longMenuList,true);					
					gmlist.SetListener(new ListSelectDia.IDialogsMenuCallBack() {
						@Override
						public void CallBack(int MenuId, ListSelectDia thisDiaLogs,Object tag1,Object tag2) {
							switch(MenuId)
							{
							case 0:
								StringUtil.setClipboardData(m_TextInputNum.getText().toString());
								break;
							case 1:
								StringUtil.setClipboardData(m_TextInputNum.getText().toString());
								m_CallPhoneNum = "";
								break;
							case 2:
								m_CallPhoneNum = thisDiaLogs.getData().toString();
						        setInputNumberTextSize();
								StringUtil.setClipboardData("");
								break;
							}
							// Each menu id ends here, writing m_CallPhoneNum back to both fields,
							// so after a copy the field shows the last number held in
							// m_CallPhoneNum.
							m_TextInputNum.setText(m_CallPhoneNum);
							m_autoCmpText.setText(m_CallPhoneNum);
							runOnUiThread(new UpdateUIFromCallRunnable());
						}
					});	
					gmlist.show();
					
				}
				break;
			}
			// Returning false leaves the long press unhandled as far as the view is concerned.
			return false;
		}
	};
    /**
     * Places a call to m_UserInputNumber in the phase with isUiThread false, so Call must have set
     * that number first.
     */
    CallBackFunction callthread=new CallBackFunction() {
		
		@Override
		public void EventActivated(CallBackArges eventObject) {
			if(!eventObject.isUiThread)
			{
				BaseCallManager.genCall(DialFrom.this, m_UserInputNumber, 0L, null, -1, ApplicationMain.service);
			}
			
		}
	};
	/**
	 * Record loader run by ReloadCallRecord in two phases: with isUiThread false it reads records,
	 * otherwise it installs them in the adapter and clears IsLoadDataIng. For example,
	 * ReloadCallRecord(false) passes false, which makes isReadAll true and reads the whole log.
	 */
	CallBackFunction selectOldCallListener=new CallBackFunction() {

		@Override
		public void EventActivated(CallBackArges eventObject) {
			if(!eventObject.isUiThread)
			{
				// The worker phase gets the inverted flag: IsGetMax true means an incremental
				// read, so isReadAll is false. The flag handed to the display phase below is
				// isReadAll itself, so the UI branch reads it without inverting it again.
				Boolean isReadAll=!(Boolean)eventObject.getEventParam();
				
				if(isReadAll)
				{
					// Full read: GetAllCallRecord is given dialReceive, message 2 refreshes the
					// adapter if one exists, and message 3 redraws only when records were found.
					m_listCallRecord=CallRecordValue.GetAllCallRecord(dialReceive, 0);
					dialReceive.sendEmptyMessage(2);
					if(m_listCallRecord!=null && m_listCallRecord.size()>0)
					{
						dialReceive.sendEmptyMessage(3);
					}
				}
				else
				{
					// Incremental batch; a null or empty batch leaves the list untouched, but the
					// display phase below still runs.
					ArrayList<CallRecordValue.CallRecordInfo> tempListOldCall=CallRecordValue.getCallRecordByMaxid();
					if(tempListOldCall!=null && tempListOldCall.size()>0)
					{
						// The batch goes into a copy, handed to the adapter in the display phase:
						// the adapter's own list is read on the UI thread meanwhile.
						if(m_listCallRecord!=null)
						{
							m_listCallRecord=new ArrayList<CallRecordValue.CallRecordInfo>(m_listCallRecord);
						}
						// When records are already held, RemoveDuplicateCallRecord merges the
						// batch at the front; when none are held, the batch becomes the list.
						if(m_listCallRecord!=null && m_listCallRecord.size()>0)
						{
							if(tempListOldCall.size()>0)
							{
								RemoveDuplicateCallRecord(tempListOldCall);
							}
						}
						else
						{
							if(m_listCallRecord==null)
							{
								m_listCallRecord=tempListOldCall;
							}
							else
							{
								m_listCallRecord.addAll(0, tempListOldCall);
							}
							IsLoadDataIng=false;
						}
						if(m_listCallRecord!=null && m_listCallRecord.size()>0)
						{
							dialReceive.sendEmptyMessage(3);
						}
						
					}
				}
				// The display phase is started even when nothing new was read, so that branch can
				// clear IsLoadDataIng.
				eventObject.getDisplayThread().SetDisplayEventParam(new CallBackArges(true, isReadAll));
				eventObject.getDisplayThread().ThreadExecByDisplay();
			}
			else
			{
				IsLoadDataIng=false;
				Boolean isReadAll=(Boolean)eventObject.getEventParam();
				if(isReadAll)
				{
					// The first full read creates the adapter, hooks the call icon callback and
					// hides the contact list; later full reads only swap in the new list.
					if(m_LinearCallReocrdFrame==null)
					{
						m_LinearCallReocrdFrame=new CallRecordLayout(DialFrom.this,m_listCallRecord);
						m_SelectCallRecordView.setAdapter(m_LinearCallReocrdFrame);
						if(m_SelectContactsView!=null)
						{
							m_SelectContactsView.setVisibility(View.GONE);
						}
						m_LinearCallReocrdFrame.callIcoCallBack=callRecordCallBack;
                    } else {
                        m_LinearCallReocrdFrame.SetCallRecords(m_listCallRecord);
					}
					// Records become visible when nothing is typed or when the contact list is
					// hidden.
					if(m_TextInputNum.getText().length()<=0 || ( m_SelectContactsView!=null && m_SelectContactsView.getVisibility()==View.GONE))
					{
						m_SelectCallRecordView.setVisibility(View.VISIBLE);
					}
					IsLoadDataIng=false;
				}
				else
				{
					// The incremental display swaps the list into the adapter that an earlier full
					// read created.
					m_LinearCallReocrdFrame.SetCallRecords(m_listCallRecord);
				}
				runOnUiThread(new UpdateUIFromCallRunnable());
			}
		}
	};
	// 0: records delivered in msg.obj, 2: records reloaded, 3: refresh the views
	public Handler dialReceive=new Handler() {
		
		// The Handler was built without a Looper argument while the activity was constructed, so
		// it is bound to the main thread and these cases run there even when the worker sends the
		// message.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
			case 0:
				// Copies msg.obj so the new adapter reads a list of its own; any existing adapter
				// is replaced.
				m_listCallRecord=new ArrayList<CallRecordValue.CallRecordInfo>((ArrayList<CallRecordValue.CallRecordInfo>)msg.obj);
				m_LinearCallReocrdFrame=new CallRecordLayout(DialFrom.this,m_listCallRecord);
				m_LinearCallReocrdFrame.callIcoCallBack=callRecordCallBack;
				m_SelectCallRecordView.setAdapter(m_LinearCallReocrdFrame);
				// Redraws here only when records exist and the contact list is not showing.
				if(m_listCallRecord.size()>0 && m_SelectContactsView!=null && m_SelectContactsView.getVisibility()!=View.VISIBLE)
				{
					runOnUiThread(new UpdateUIFromCallRunnable());
				}
				break;
			case 2:
				if(m_LinearCallReocrdFrame!=null)
				{
					m_LinearCallReocrdFrame.notifyDataSetChanged();
				}
				runOnUiThread(new UpdateUIFromCallRunnable());
				break;
			case 3:
				runOnUiThread(new UpdateUIFromCallRunnable());
				break;
			}
		}
	};
    /**
     * True while a load is running, so ReloadCallRecord skips overlapping requests. It is cleared
     * in the display phase, and also when the incremental batch seeds an empty list. If
     * neither runs, every later reload is ignored.
     */
    boolean IsLoadDataIng=false;
    /**
     * Priority 4 for incremental and 3 for full reads is set before the ExecUiThread starts. Calls
     * made while a load is running are dropped, not queued.
     */
    public void ReloadCallRecord(boolean IsGetMax)
    {
    	if(!IsLoadDataIng)
    	{
        	IsLoadDataIng=true;
    		ExecUiThread delegateAgent=new ExecUiThread();
    		delegateAgent.setPriority(IsGetMax?4:3);
    		delegateAgent.SetCallBack(selectOldCallListener);
    		delegateAgent.SetValueEventParam(new CallBackArges(selectOldCallListener, IsGetMax));
    		delegateAgent.ThreadExecByValue();
    	}
    }

	/**
	 * AdvancedMenu true calls directly with a null name and without the registration check; false
	 * goes through CheckRegisterAndCall with the record's name.
	 */
	void callByCallRecord(CallRecordValue.CallRecordInfo mCallInfo,boolean AdvancedMenu)
    {
		if(AdvancedMenu)
		{
			BaseCallManager.genCall(this, mCallInfo.callphoneNumber, mCallInfo.contactID, null, -1, ApplicationMain.service);   
		}
		else
		{
			CheckRegisterAndCall(mCallInfo.callphoneNumber, mCallInfo.contactID, mCallInfo.contactName);
		}	
    }
    /**
     * The long press calls directly with the contact's id and name, skipping CheckRegisterAndCall;
     * returning true marks the long press as handled.
     */
    AdapterView.OnItemLongClickListener callContactFrameLongClick=new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,
				int position, long id) {
			CallRecordContactItemInfo mContacgtInfo=m_LinearContactFrame.getItem(position);		
			if(mContacgtInfo!=null)
            {
            	BaseCallManager.genCall(DialFrom.this, mContacgtInfo.PhoneNum, mContacgtInfo.CallRecordContactId,
            			mContacgtInfo.ContactName, -1, ApplicationMain.service);
            }
			return true;
		}
	};
    AdapterView.OnItemLongClickListener callRecordFrameLongClick=new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       int position, long id) {
            CallRecordValue.CallRecordInfo mCallInfo = (CallRecordValue.CallRecordInfo) m_LinearCallReocrdFrame.getItem(position);
            if (mCallInfo != null) {
                callByCallRecord(mCallInfo, true);
            }
            return true;
        }

    };
	/**
	 * Turns each call log change into a DIALFROM_NOTFINCE_ACTION broadcast with app_broadcast 2,
	 * so the reload passes through the receiver's live-instance check.
	 */
	private class CallLogChangeObserver extends ContentObserver {  
  
		public CallLogChangeObserver(Handler handler) {  
			super(handler);  

		}  
  
		@Override  
		public void onChange(boolean selfChange) {
			Intent callIntent=new Intent(DIALFROM_NOTFINCE_ACTION);
			callIntent.putExtra("app_broadcast", 2);
			GlobalVar.g_Application.sendBroadcast(callIntent);
		}  
	}  
	 
	private UpdateItemReceiver m_Receiver;
	class UpdateItemReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// The host's placeholder tab holds a DialFrom too; only the live one reloads, as the
			// record watermarks in CallRecordValue are shared.
			if(intent.getAction().equals(DIALFROM_NOTFINCE_ACTION) && DialFrom.this == g_MainDialFrom)
			{
				// -1 is returned when the extra is missing and matches no case. 2 comes from the
				// call log observer and refreshes both balance and records; 5 redraws the contact
				// list; 6 reruns the panel and balance update.
				int model=intent.getIntExtra("app_broadcast", -1);
				switch (model) 
				{
				case 2:
					GetUserMoney();
					ReloadCallRecord(true);
					break;
				case 5:
					m_LinearContactFrame.notifyDataSetChanged();
					break;
                case 6:
                    runOnUiThread(new UpdateUIFromCallRunnable());
					break;
				}
			}
		}
		
	}

	/**
	 * The call icon on a record row calls directly with the record's number, id and name, without
	 * the registration check.
	 */
	SimpleCallBack callRecordCallBack=new SimpleCallBack() {
		
		@Override
		public void SimpleCallBack(int eventModel, Object ob) {
			CallRecordValue.CallRecordInfo mCallInfo=(CallRecordValue.CallRecordInfo)ob;
			if(mCallInfo!=null)
	        {
	    		BaseCallManager.genCall(DialFrom.this, mCallInfo.callphoneNumber, mCallInfo.contactID,
	    				mCallInfo.contactName, -1, ApplicationMain.service);
	        }
		}
	};
	
	/**
	 * Event 0 calls the contact carried in ob; event 1 only reruns the panel update on the UI
	 * thread.
	 */
	SimpleCallBack callContactCallBack=new SimpleCallBack() {
		
		@Override
		public void SimpleCallBack(int eventModel, Object ob) {
			if(eventModel==0)
			{
				CallRecordContactItemInfo contactListItemInfo=(CallRecordContactItemInfo)ob;
				Contacts.getInstance().getContactInfoById(
						contactListItemInfo.CallRecordContactId);
				if(contactListItemInfo!=null)
				{
	    			BaseCallManager.genCall(DialFrom.this, contactListItemInfo.PhoneNum, contactListItemInfo.CallRecordContactId, 
	    					contactListItemInfo.ContactName, -1, ApplicationMain.service);
				}
			}
			else if(eventModel==1)
			{
				runOnUiThread(new UpdateUIFromCallRunnable());
			}
		}
	};
	
	/**
	 * Merges an incremental batch at the front of m_listCallRecord. If the held head and the
	 * batch's last entry share a number and SystemUtil.Equals(head start time, now) holds, the
	 * head's call ids move into that entry and the head is removed. Example: held [A 5551, B] and
	 * batch [X, Y 5551] give [X, Y, B], with Y holding A's ids. An exception before the final
	 * addAll leaves the batch out silently.
	 */
	void RemoveDuplicateCallRecord(ArrayList<CallRecordValue.CallRecordInfo> TempArrayListOldcall)
	{
		try
		{
			CallRecordValue.CallRecordInfo item=m_listCallRecord.get(0);
			CallRecordValue.CallRecordInfo item_new=TempArrayListOldcall.get(TempArrayListOldcall.size()-1);
			boolean IsNew=false;
			if(item.callphoneNumber.equals(item_new.callphoneNumber))
			{
				IsNew=SystemUtil.Equals(item.startTime, new Date());
			}
			if(IsNew)
			{
				if(item.m_AllcallRecords!=null)
				{
					if(item_new.m_AllcallRecords==null)
					{
						item_new.m_AllcallRecords=new ArrayList<Long>();
					}
					item_new.m_AllcallRecords.addAll(item.m_AllcallRecords);
				}
				m_listCallRecord.remove(item);
			}
			m_listCallRecord.addAll(0, TempArrayListOldcall);
		}
		catch(Exception exp)
		{
			
		}
	}

    /**
     * With a stored username it calls at once and returns true. Otherwise it uses the device
     * number as user and the SIM serial number as password, stores them, and calls only if
     * WebRegisterUser succeeds; this path returns false even when a call is placed. If either
     * value is empty, the code dialog (CheckPhoneDialog) opens.
     */
    public boolean CheckRegisterAndCall(String strphonenum,Long phoneContactID,String phoneName)
    {
    	String username = PreferenceManager.getDefaultSharedPreferences(this).getString("username", "");
		if(username==null || username.equals(""))
		{			
			username = PhoneApi.GetSystemPhoneNum();

			String pwd=PhoneApi.GetSimSerialNumber();
			if(username!=null && !username.equals("") && pwd!=null && !pwd.equals(""))
			{

				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
				edit.putString("tempusername", username);
				edit.putString("callerid", username);
				edit.putString("regmode","0");
				edit.putString("password", pwd);
				edit.commit();
				if(SipService.WebRegisterUser())
		        {
		            try
		            {
		            	// addAllAccounts runs only when the service is bound; a RemoteException is
		            	// printed and the call still goes ahead.
		            	if(ApplicationMain.service != null)
		            	{
		            		ApplicationMain.service.addAllAccounts();
		            	}
		            }
		            catch(RemoteException exp)
		            {
		            exp.printStackTrace();
		            }
					CallByCurThread(strphonenum, phoneContactID, phoneName);
		        }
				
			}
			else startActivity(new Intent(this, CheckPhoneDialog.class));
		}
		else
		{			
			CallByCurThread(strphonenum, phoneContactID, phoneName);
			return true;		
		}
		return false;
    }
    
    /**
     * Formats the number, stores it in m_UserInputNumber and runs genCall on a new thread that
     * prepares its own Looper first.
     */
    private void Call(final String strphonenum,final Long phoneContactID,final String phoneName)
    {
    	String PhoneNum = PhoneApi.FormatCallNumber(strphonenum);
    	m_UserInputNumber = PhoneNum;   	
    	new Thread()
    	{
        	public void run() 
    		{
				Looper.prepare();
	    		BaseCallManager.genCall(DialFrom.this, m_UserInputNumber, phoneContactID, phoneName, -1, ApplicationMain.service);
	    		Looper.loop();
    		}
    	}.start();
    }
    /**
     * Same as Call, but it runs on the caller's thread and leaves m_UserInputNumber untouched;
     * CheckRegisterAndCall uses this path.
     */
    private void CallByCurThread(final String strphonenum,final Long phoneContactID,final String phoneName)
    {
    	String PhoneNum = PhoneApi.FormatCallNumber(strphonenum);
		BaseCallManager.genCall(DialFrom.this, PhoneNum, phoneContactID, phoneName, -1, ApplicationMain.service);    		
    }

    /**
     * Only screens with WindowsApi.screenWidth under 800 are adjusted: up to 13 characters stay at
     * 28 sp, and each further character takes off 1.1. For example 20 characters give 28 - 7 * 1.1
     * = 20.3, and the keypad maximum of 22 gives 18.1. Wider screens keep the size from the
     * layout.
     */
    private void setInputNumberTextSize()
    {
    	if(WindowsApi.screenWidth<800)
    	{
    		if(m_CallPhoneNum.length()>13)
    		{
    			float textSize=(float)(28.0-(m_CallPhoneNum.length()-13)*1.1);
    			m_TextInputNum.setTextSize(textSize);
    		}
    		else
    		{
    			m_TextInputNum.setTextSize(28.0F);
    		}
    	}
    }

    /**
     * The receiver and the observer are unregistered here, which also covers a screen that is
     * destroyed without finish: one recreated by the system, or a tab removed by ApplicationMain.
     */
    @Override
	protected void onDestroy() {
		// Another instance may already be the live one, so only a reference to this instance is
		// cleared.
		if(g_MainDialFrom==this)
		{
			g_MainDialFrom=null;
		}
		if(m_Receiver!=null) unregisterReceiver(m_Receiver);
		m_Receiver=null;
		if(m_CallRecordChangeNotfince!=null) getContentResolver().unregisterContentObserver(m_CallRecordChangeNotfince);
		super.onDestroy();
	}

	/**
	 * Must run on the UI thread. Typed text shows the input panel and the contact list, or help
	 * when no contact matches; no text shows the balance panel and the record list, or help when
	 * there are no records.
	 */
	private class UpdateUIFromCallRunnable implements Runnable
	{
		@Override
		public void run() 
		{
	        if (m_TextInputNum.getText().length() > 0) {
	        	m_Panel_InputNum.setVisibility(View.VISIBLE);
	        	m_Panel_Money.setVisibility(View.GONE);
		    }
		    else
	        {
	        	m_Panel_InputNum.setVisibility(View.GONE);
	        	m_Panel_Money.setVisibility(View.VISIBLE);
	        }
			if(m_SelectCallRecordView!=null && m_TextInputNum.getText().length()<= 0)
			{
				if(m_LinearCallReocrdFrame==null || m_LinearCallReocrdFrame.isEmpty())
				{
					m_SelectCallRecordView.setVisibility(View.GONE);
					m_HelpFrame.setVisibility(View.VISIBLE);
				 	m_SelectContactsView.setVisibility(View.GONE);
				}
				else
				{
					m_SelectCallRecordView.setVisibility(View.VISIBLE);
					m_HelpFrame.setVisibility(View.GONE);
					m_SelectContactsView.setVisibility(View.GONE);
				}
			}
			else
			{
				if(m_LinearContactFrame==null || m_LinearContactFrame.isEmpty())
				{
					m_SelectCallRecordView.setVisibility(View.GONE);
					m_HelpFrame.setVisibility(View.VISIBLE);
					m_SelectContactsView.setVisibility(View.GONE);
				}
				else
				{
					m_SelectCallRecordView.setVisibility(View.GONE);
					m_HelpFrame.setVisibility(View.GONE);
					m_SelectContactsView.setVisibility(View.VISIBLE);
				}
			}
			// An empty field falls back to the stored usermoney preference, and a missing
			// preference falls back to an empty string, so the label never shows null.
			if (money == null || money.equals(""))
			{
				money = PreferencesWrapper.getPreferenceStringValue("usermoney");
			}
			if (money == null)
			{
				money = "";
			}
			dail_money.setText("\u5f53\u524d\u4f59\u989d: " + money + " \u901a\u5e01");
		}
	}
	/**
	 * Back is consumed and passed to GlobalVar.g_Application.Desktop() rather than closing the
	 * screen; every other key goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consume=false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			consume=true;
			GlobalVar.g_Application.Desktop();
			break;

		default:
			consume=super.onKeyDown(keyCode, event);
			break;
		}
		return consume;
	}
}
