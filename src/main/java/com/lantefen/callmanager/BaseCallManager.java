/*
 * Places an outgoing call, either as a VoIP call through an ISipService or as a server callback,
 * choosing the route from an explicit mode, the global dial style, a user pick or the network
 * type. genCall checks the number and prefixes the saved area code to short local numbers, asking
 * for the code first if none is set. It then passes the number to CallToPhone, which dispatches to
 * voipOneCall or Callback; voipOneCall falls back to Callback when makeCall throws
 * RemoteException. All state is static: later calls overwrite the last display number, dial
 * number, display name, call log id and in-call intent. Two dialogs edit and persist the dial
 * style and the area code held in GlobalVar.
 */
package com.lantefen.callmanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lantefen.ApplicationMain;
import com.lantefen.api.ISipService;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.db.entity.Contacts;
import com.lantefen.display.calllog.CallRecordValue;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.pjsip.PjSipService;
import com.lantefen.service.SipService;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.PhoneApi;
import com.lantefen.views.publicActivity.DlgEnum;
import com.lantefen.views.publicActivity.ListDialogLayout;
import com.lantefen.views.publicActivity.ListSelectDia;
import com.lantefen.views.publicActivity.MessageDialog;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

import java.util.ArrayList;

public class BaseCallManager {
	/**
	 * Display name from the latest genCall, stored as an empty string when genCall was given null.
	 */
	public static   String   m_calledDisplayName="";
	public static   String   m_DisplayPhoneNum = "";
	/**
	 * Number in the form actually dialled after PhoneApi.CaluDialogNumber, set by Callback and
	 * voipOneCall; getCalledPhoneNum does not return this field.
	 */
	public static   String   m_calledPhoneNum="";
	/**
	 * Taken from the record inserted by voipOneCall; Callback leaves it unchanged.
	 */
	public static   long    calllogid=0;//当前拨出电话的id
	/**
	 * Holds the last in-call intent started by voipOneCall.
	 */
	public static   Intent     callintent=null;
	public static String getCalledDisplayName() {
		return m_calledDisplayName;
	}
	public static void setCalledDisplayName(String calledDisplayName) {
		BaseCallManager.m_calledDisplayName = calledDisplayName;
	}
	/**
	 * Returns m_DisplayPhoneNum, the number as entered, not m_calledPhoneNum; setCalledPhoneNum
	 * writes the same field.
	 */
	public static String getCalledPhoneNum() {
		return m_DisplayPhoneNum;
	}
	public static void setCalledPhoneNum(String calledPhoneNum) {
		BaseCallManager.m_DisplayPhoneNum = calledPhoneNum;
	}
	
	/**
	 * 插入呼叫记录
	 * 
	 * @param callPhone
	 * @param m_callModel 拨打方式
	 * @return 插入的呼叫记录
	 */
	static CallRecordValue.CallRecordInfo insertCallReocrd(String callPhone, int m_callModel) {
		// The contact is matched on the exact number passed in; with no match, contactID and
		// contactName keep their defaults. Both times start at 0 and typeInOut is 2, and the
		// caller reads the record's id after InsertCallRecordToDB has run.
		ContactItemInfo Contact=Contacts.getInstance().getContactInfoByPhone(callPhone);
		CallRecordValue.CallRecordInfo callRecord=new CallRecordValue.CallRecordInfo();
		if (Contact!=null) {
			callRecord.contactID=Contact.ItemId;
			callRecord.contactName=Contact.ContactName;
		}
		callRecord.callphoneNumber=callPhone;
		callRecord.accptedTime=0;
		callRecord.stopTime=0;
		callRecord.typeInOut=2;
		CallRecordValue.InsertCallRecordToDB(callRecord);
		return callRecord;
	}
	/**
	 * 回呼电话
	 * @param context  当前APP的activity
	 * @param PhoneNumber  被拨打电话
	 * @param showName  联系人姓名
	 */
	public static void Callback(Activity context,String PhoneNumber,String showName,boolean shownum){
		AppApi.WriteLog(5, "Callback  start  exec");
		// Without a network only the error is shown, and no shared field changes.
		if (!HttpRequest.CheckNetConnection()) {
			AppApi.ShowNetError(context);
		}else {
			m_DisplayPhoneNum=PhoneNumber;
			// shownum goes to PhoneApi.CaluDialogNumber, which derives the dial form;
			// CallBackManager then opens the callback screen with that form.
			m_calledPhoneNum=PhoneApi.CaluDialogNumber(PhoneNumber,shownum);
			CallBackManager.getInstance().updateSetToCallBackCall(context, m_calledPhoneNum);
		}
	}
	/**
	 * Voip拨打电话
	 * @param context  当前APP的activity对象
	 * @param PhoneNumber 被拨打电话
	 * @param showName  联系人姓名
	 */
	public static void voipOneCall(Activity context,String PhoneNumber,String showName,boolean shownum,ISipService service){
		AppApi.WriteLog(5, "voipOneCall  PhoneNumber="+PhoneNumber+" showName"+showName);
		try {
			//先清除之前的缓存信息
			if(PjSipService.userAgentReceiver!=null){
				// Drops the cached info of the previous SIP call id; if removeCallInfos throws
				// SameThreadException, the reset to -1 is skipped and sipcallid keeps its old
				// value.
				PjSipService.userAgentReceiver.removeCallInfos(PjSipService.sipcallid);
			}
			PjSipService.sipcallid=-1;
		} catch (SipService.SameThreadException e) {//异常不做处理
			e.printStackTrace();
		}
		//先打开通话页面，再生成呼叫记录
		callintent = new Intent("com.lantefen.phone.action.INCALL");
		callintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(callintent);
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The "registered" preference defaults to false, so accounts are re-added only when it is
		// stored as true.
		boolean registered = pref.getBoolean("registered", false);
		if(registered){//如果注册上，则直接使用service的方法
			try {
				service.addAllAccounts();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		
		// The record is written after the in-call screen has started, and its id is kept in
		// calllogid.
		CallRecordValue.CallRecordInfo callRecord =insertCallReocrd(PhoneNumber, 1);
		calllogid=callRecord.call_record_id;
		m_DisplayPhoneNum=PhoneNumber;
		String phone=PhoneApi.CaluDialogNumber(PhoneNumber,shownum);
		m_calledPhoneNum=phone;
		AppApi.WriteLog(5, "voipOneCall call service.makeCall");
		// On RemoteException the in-call screen is already open. Callback then receives the
		// converted number, so m_DisplayPhoneNum is replaced by the dial form and CaluDialogNumber
		// runs on it again.
		try {
			service.makeCall(phone, 1);
		} catch (RemoteException e) {
			//voip拨打电话失败了，自动走回拨
			Callback(context, phone, showName, shownum);
			e.printStackTrace();
		}
		AppApi.WriteLog(5, "voipOneCall  end end");
	}
	/**
	 * Dispatches on the dial mode, where -1 means GlobalVar.g_CallStyle. The values match
	 * showDialconfigDialog: 0 asks, 1 uses VoIP, 2 uses callback and 3 chooses by network; 4 is
	 * handled like 3, and any other value places no call. Parameters are copied to finals for the
	 * dialog listener.
	 */
	static void CallToPhone(Activity context,String PhoneNumber,String inshowName,int istyeModel,ISipService inservice){
		final Activity tempContext=context;
		final String PhoneNumber_Out=PhoneNumber;
		final String showName=inshowName;
		final ISipService service =inservice;
		int styeModel=istyeModel;
		//未指定拨打方式时使用全局设置
		if (styeModel==-1) {
			styeModel=GlobalVar.g_CallStyle;
		}
		switch (styeModel) {
		case 0://选择拨打方式
			ListSelectDia phonelist=new ListSelectDia(context);
			phonelist.setTitle("请选择拨打方式");
			// Menu ids here differ from the style values: 1 is VoIP, 3 is callback and 5 opens the
			// dial settings, all with shownum false. Choosing settings places no call.
			ArrayList<ListDialogLayout.ListDialogItemInfo> longMenuList = new ArrayList<ListDialogLayout.ListDialogItemInfo>(6);
			longMenuList.add(new ListDialogLayout.ListDialogItemInfo(1, SystemUtil.GetStringByResid(R.string.call_model_voip_phone)));
			longMenuList.add(new ListDialogLayout.ListDialogItemInfo(3, SystemUtil.GetStringByResid(R.string.call_model_callback_phone)));
			longMenuList.add(new ListDialogLayout.ListDialogItemInfo(5, "设置"));
			phonelist.SetItems(longMenuList, true);
			phonelist.SetListener(new ListSelectDia.IDialogsMenuCallBack() {
				
				@Override
				public void CallBack(int MenuId, ListSelectDia thisDiaLogs,Object tag1,
						Object tag2) {
					switch (MenuId) {
					case 1:
						//voip拨打电话
						voipOneCall(tempContext, PhoneNumber_Out, showName,false,service);
						break;
					case 2:
						//voip拨打电话
						voipOneCall(tempContext, PhoneNumber_Out, showName,true,service);
						break;
					case 3:
						//回呼电话
						Callback(tempContext, PhoneNumber_Out,showName,false);
						break;
					case 4:
						//回呼电话
						Callback(tempContext, PhoneNumber_Out,showName,true);
						break;
					case 5:
						showDialconfigDialog(tempContext);
						break;
					}
				}
			});
			phonelist.show();
			break;
		case 1://voip拨打电话
			voipOneCall(context, PhoneNumber, showName,false,service);
			break;
		case 2: //回呼
			Callback(context, PhoneNumber,showName,false);
			break;
		case 3:
		case 4:
			// A CheckPhoneNetType result of 1 leads to VoIP; every other result goes to Callback,
			// which shows the network error when there is no connection.
			int nettype = HttpRequest.CheckPhoneNetType();
			if(nettype == 1){//如果是wifi的话，则直接用voip拨打
				voipOneCall(context, PhoneNumber, showName,false,service);
			}else{//否则用回拨
				Callback(context, PhoneNumber,showName,false);
			}
			break;
		}
	}
	/**
	 * 拨打电话
	 * @param context
	 * @param PhoneNumber_Out
	 * @param ContactId
	 * @param inshowName 联系人姓名
	 */
	public static void genCall(final Activity context,String PhoneNumber_Out,Long ContactId,String inshowName,int istyeModel,final ISipService service) {
		// A null number passes this check and the prefix check below and reaches CallToPhone
		// unchanged. A number of one or two characters gets an error dialog on the main activity
		// rather than on context.
		if ((PhoneNumber_Out != null && PhoneNumber_Out.length() < 3)) {
			UserDialog dialoge = new UserDialog(ApplicationMain.mainActivity);
			dialoge.setTitle(R.string.diao_title_string);
			dialoge.setMessageByString(PhoneNumber_Out + "号码错误，请输入正确号码");
			dialoge.setCancelable(true);
			dialoge.setCanceledOnTouchOutside(true);
			dialoge.AddButton(DlgEnum.ButtonType.ok,
					new UserDialog.ICallBack() {

						@Override
						public void EventActivated(DlgEnum.ButtonClickType pickType,
								UserDialog thisDialogs, Object Tag1, Object Tag2) {


						}
					});
			dialoge.show();
			AppApi.WriteLog(5, "genCall  PhoneNumber!=null && PhoneNumber.length()<3  return");
			return;
		}
		// The number and name are stored before any area code is prefixed, so getCalledPhoneNum
		// reports the number without it.
		setCalledPhoneNum(PhoneNumber_Out);
		String inPhoneNumber=PhoneNumber_Out;
		String strShowName = "";
		if (inshowName != null) {
			strShowName = inshowName;
		}
		setCalledDisplayName(strShowName);
		final Activity tempContext=context;
		final String tempPhone=inPhoneNumber;
		final String showName=inshowName;
		AppApi.WriteLog(5, "genCall  start PhoneNumber!=null && (PhoneNumber.length() == 3");
		// Local numbers of length 3, 5 (except "88888"), 7 or 8 that do not start with 0 get the
		// area code prefixed. For example, "12345678" with code "010" becomes "01012345678", while
		// "0123" or a six-digit number is dialled as given.
		if (PhoneNumber_Out != null
				&& (PhoneNumber_Out.length() == 3
						|| (PhoneNumber_Out.length() == 5 && !PhoneNumber_Out
								.equals("88888")) // “88888”不加区号
						|| PhoneNumber_Out.length() == 7 || PhoneNumber_Out
						.length() == 8) && !PhoneNumber_Out.startsWith("0")) {
			if (GlobalVar.g_UserCity.equals("")) {
				inPhoneNumber=PhoneNumber_Out;
				AppApi.WriteLog(5, "genCall  start showCityConfigDialog");
				// With no area code set, the dialog comes first and the call continues from its
				// callback, whether the user confirmed or cancelled; a code still empty leaves the
				// number as entered. This path passes the raw inshowName, which may be null, where
				// the direct path passes the empty-string form.
				showCityConfigDialog(tempContext, new SimpleCallBack() {
					
					@Override
					public void SimpleCallBack(int eventModel, Object ob) {
						String PhoneNumber=tempPhone;
						if (!StringUtil.isEmpty(GlobalVar.g_UserCity)) {
							PhoneNumber = GlobalVar.g_UserCity + PhoneNumber;
						}
						CallToPhone(context, PhoneNumber, showName, istyeModel,
								service);
					}
				});
				return;
			} else {
				inPhoneNumber = GlobalVar.g_UserCity + PhoneNumber_Out;
			}
		}

		CallToPhone(context, inPhoneNumber, strShowName,istyeModel,service);
	}
	//showDialconfigDialog 让用户设置拨打方式
	public static void showDialconfigDialog(final Context context) {
		LayoutInflater factory = LayoutInflater.from(context);
		View textEntryView = factory.inflate(R.layout.setting_dial_frame, null);
		final RadioButton radio1=(RadioButton) textEntryView.findViewById(R.id.radioButton_manualChoose);
		final RadioButton radio2=(RadioButton) textEntryView.findViewById(R.id.radioButton_directDial);
		final RadioButton radio3=(RadioButton) textEntryView.findViewById(R.id.radioButton_backDial);
		final RadioButton radio4=(RadioButton) textEntryView.findViewById(R.id.radioButton_autoChoose);
		LinearLayout  layout_button=(LinearLayout) textEntryView.findViewById(R.id.layout_button);
		// A stored style outside 0 to 3 leaves every button unchecked.
		switch (GlobalVar.g_CallStyle) {
		case 0:
			radio1.setChecked(true);
			break;
		case 1:
			radio2.setChecked(true);
			break;
		case 2:
			radio3.setChecked(true);
			break;
		case 3:
			radio4.setChecked(true);
			break;
		}
		layout_button.setVisibility(View.GONE);
		final UserDialog dialogs = new UserDialog(context);
		dialogs.setTitle("拨打设置");
		dialogs.setContentView(textEntryView);
		dialogs.AddButton(DlgEnum.ButtonType.ok_cancel, new UserDialog.ICallBack() {
			@Override
			public void EventActivated(DlgEnum.ButtonClickType pickType,
					UserDialog thisDialogs, Object Tag1, Object Tag2) {
				if (pickType.equals(DlgEnum.ButtonClickType.ok)) {
					// When no button is checked, OK stores 3. GlobalVar is updated before
					// persisting, so it keeps the new value even if saving "dialStyle" fails and
					// only the failure message appears.
					if (radio1.isChecked()) {
						GlobalVar.g_CallStyle=0;
					}else if (radio2.isChecked()) {
						GlobalVar.g_CallStyle=1;
					}else if (radio3.isChecked()) {
						GlobalVar.g_CallStyle=2;
					}else{
						GlobalVar.g_CallStyle=3;
					}
					Boolean issucess=false;
					issucess = AppSettingApi.setIntegerSharedData("dialStyle", GlobalVar.g_CallStyle);
					MessageDialog toast = new MessageDialog(context, false);
					if (!issucess) {
						toast.SetShowText("设置失败，请重试");
						toast.ShowBySecnds(1);
					}
				}
			}
		});
		dialogs.show();
	}
	// showCityConfigDialog 让用户管理城市区号
		public static void showCityConfigDialog(final Context contxt,final SimpleCallBack backListener) {
			LayoutInflater factory = LayoutInflater.from(contxt);
			View textEntryView = factory.inflate(R.layout.user_input_from, null);
			final EditText editTextUpdateCityCode = (EditText) textEntryView
					.findViewById(R.id.edt_public_view_input);
			TextView tipTv=(TextView) textEntryView.findViewById(R.id.public_view_input_tip);
			tipTv.setVisibility(View.VISIBLE);
			tipTv.setText(R.string.setting_area_code_tip);
			  // Input is limited to four digits and prefilled with the current code.
			  InputFilter[] filters = {new InputFilter.LengthFilter(4)}; //最大4位
			  editTextUpdateCityCode.setFilters(filters);
			  editTextUpdateCityCode.setInputType(InputType.TYPE_CLASS_NUMBER);
		    editTextUpdateCityCode.setText(GlobalVar.g_UserCity==null?"":GlobalVar.g_UserCity);
			final UserDialog dialogs = new UserDialog(contxt);
			dialogs.setTitle(R.string.setting_area_code_setting);
			dialogs.setContentView(textEntryView);
			dialogs.AddButton(DlgEnum.ButtonType.ok_cancel, new UserDialog.ICallBack() {

				@Override
				public void EventActivated(DlgEnum.ButtonClickType pickType,UserDialog thisDialogs, Object Tag1, Object Tag2) {
					if (pickType.equals(DlgEnum.ButtonClickType.ok)) {
						MessageDialog toast = new MessageDialog(contxt, false);
						String code=editTextUpdateCityCode.getText().toString().trim();
						// Because && binds tighter than ||, this accepts an empty code or a three-
						// or four-digit code starting with a single 0. For example, "010" and
						// "0755" pass, while "01", "10" and "0010" fail.
						if(code.equals("")||(code.length()>=3&&code.startsWith("0"))&&!code.startsWith("00")){//区号可为空，否则至少三位、以0开头且不以00开头
							// The trimmed code is persisted as "cityCode". The listener gets 1 on
							// confirm and 0 on cancel.
							GlobalVar.g_UserCity=editTextUpdateCityCode.getText().toString().trim();
							AppSettingApi.setStringSharedData("cityCode", GlobalVar.g_UserCity);
							if(backListener!=null){
								backListener.SimpleCallBack(1,null);
							}
						}else{
							toast.SetShowText(R.string.setting_area_code_error_tip).ShowBySecnds(2);
							// An invalid code reopens the dialog with the same listener, so the
							// listener is not called until a valid confirm or a cancel.
							showCityConfigDialog(contxt, backListener);
						}
					}else{
						if(backListener!=null){
							backListener.SimpleCallBack(0,null);
						}
					}

				}
			});
			dialogs.show();
			// After 500 ms the soft keyboard is toggled so the field can be typed into.
			editTextUpdateCityCode.postDelayed(new Runnable() {
				@Override
		          public void run() {
		              InputMethodManager inputManager = (InputMethodManager) contxt.getSystemService(Context.INPUT_METHOD_SERVICE);
		              inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		          }
			}, 500);
		}

}
