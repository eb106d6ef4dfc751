/*
 * Lets the user pick a payment method for one top-up item and starts that method's payment flow.
 * initData reads the item and a comma-separated list of allowed method codes from the launching
 * intent, then fills the list. A tap on a list item goes to itemSelectCallBack. UnionPay and
 * Alipay first fetch order data from the server in a background callback, which posts a numbered
 * Message to messageRecv. That handler launches the payment SDK or shows a result dialog, and card
 * payments open a separate frame.
 */
package com.lantefen.views.pay;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;
import com.lantefen.ContainerFrom;
import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.function.StringUtil;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.ServerIp;
import com.lantefen.display.control.PayOneItemList;
import com.lantefen.display.control.PayOneListItemInfo;
import com.lantefen.event.CallBackArges;
import com.lantefen.event.CallBackFunction;
import com.lantefen.event.ExecUiThread;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.BaseContainer;
import com.lantefen.views.FrameType;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class pay_methd_select extends BaseContainer {

	private PayOneItemList payItemList;//支付方式列表
	private TextView userText;//账号
	
	private Button m_button_return;
	private String m_payChunnel;
	
	private TextView payItemText1;//充值项目
	private TextView payItemText2;//充值项目
	
	/**
	 * Item id and price come from the launching intent and default to 0 when absent; they are sent
	 * to the server order calls and forwarded to the card payment frame.
	 */
	private long itemid;
	private double itemMoney;
	
	public pay_methd_select (Context context,ContainerFrom baseWindows){
		super(context, baseWindows);
		setFrameByResId(R.layout.pay_one_select);
	}
	
	@Override
	public void onCreateView(Object ares) {
		payItemList = (PayOneItemList)findViewByResId(R.id.pay_one_list_pay);
		userText = (TextView)findViewByResId(R.id.view_pay_select_account_text);
		payItemText1 = (TextView)findViewByResId(R.id.view_pay_select_payItem_text1);
		payItemText2 = (TextView)findViewByResId(R.id.view_pay_select_payItem_text2);
		
		RelativeLayout pay_select_pay_rel = (RelativeLayout)findViewByResId(R.id.pay_select_pay_rel);
		// Gives the title bar area its height from ChildFrom before any content is filled in.
		pay_select_pay_rel.setLayoutParams(ChildFrom.GetTitleHeightParam(pay_select_pay_rel, 0));
		
		m_button_return = (Button)findViewByResId(R.id.view_pay_select_button_return);
		
        // The list reports taps through this public field, so it must be set before the list can
        // be clicked.
        payItemList.m_itemClickCallBack = itemSelectCallBack;
        m_button_return.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getBaseFrom().finish();
			}
		});
        
        // Receives the result Intent of the UnionPay activity started in messageRecv case 4. A
        // null Intent shows nothing.
        getBaseFrom().setActivityResultCallBack(new CallBackFunction() {
			
			@Override
			public void EventActivated(CallBackArges eventObject) {
				Intent data = (Intent)eventObject.getObject();
				/*************************************************
				 * 支付接口回调
				 *************************************************/
				String msg = "";
				if (data != null) {
					/*
					 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
					 */
					String str = data.getExtras().getString("pay_result");
					// Only "success", "fail" and "cancel" map to a message. Any other value leaves
					// msg empty, and the dialog still appears.
					if (str.equalsIgnoreCase("success")) {
						msg = "支付成功";
					} else if (str.equalsIgnoreCase("fail")) {
						msg = "支付失败";
					} else if (str.equalsIgnoreCase("cancel")) {
						msg = "支付取消";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(getBaseFrom());
					builder.setTitle("支付结果");
					builder.setMessage(msg);
					builder.setInverseBackgroundForced(true);
					builder.setNegativeButton("关闭",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});
        
        initData();
	}

	/**
	 * 初始化控件
	 */
	private void initData(){
		
		Intent  intent = getIntent();  
		// Expected as numeric method codes joined by commas, for example "1,3" shows UnionPay and
		// the Shenzhouxing card.
		m_payChunnel = intent.getStringExtra("paymodes");
		itemid = intent.getLongExtra("payId", 0);
		itemMoney = intent.getDoubleExtra("price", 0);
		// The phone number shown as the account comes from GlobalVar, not from the intent.
		userText.setText("账号: "+GlobalVar.phonenum);
		payItemText1.setText("充值项目： "+intent.getStringExtra("payItemName"));
		payItemText2.setText("                 "+intent.getStringExtra("payDesc"));
		ArrayList<String> paymodes = StringUtil.SplitString(m_payChunnel, ",");
		
		//设置listview资源
        ArrayList<PayOneListItemInfo> SettingItemList=new ArrayList<PayOneListItemInfo>();
        //银联
        PayOneListItemInfo a1=new PayOneListItemInfo(1, getResources().getString(R.string.pay_yinlian), R.drawable.yinliang);
        //支付宝
        PayOneListItemInfo a2=new PayOneListItemInfo(2, getResources().getString(R.string.pay_zhifubao), R.drawable.zhifubao);
        //充值卡
        PayOneListItemInfo a3=new PayOneListItemInfo(3, getResources().getString(R.string.pay_shenzhouxing), R.drawable.yidong_img);
        PayOneListItemInfo a4=new PayOneListItemInfo(4, getResources().getString(R.string.pay_liantongka), R.drawable.liantong_img);
        PayOneListItemInfo a5=new PayOneListItemInfo(5, getResources().getString(R.string.pay_dianxinka), R.drawable.dianxin);
        // Each code picks one of the five prepared items, in the order given. Codes outside 1..5
        // are skipped. A repeated code adds the same item twice. Each entry must parse as an
        // integer.
        if(paymodes != null){
        for (int i = 0; i < paymodes.size(); i++) {
			switch (Integer.parseInt(paymodes.get(i))) {
			case 1:
				SettingItemList.add(a1);
				break;
			case 2:
				SettingItemList.add(a2);
				break;
			case 3:
				SettingItemList.add(a3);
				break;
			case 4:
				SettingItemList.add(a4);
				break;
			case 5:
				SettingItemList.add(a5);
				break;
			}
		}
        }
        
        // An empty or null paymodes string leaves the list empty.
        payItemList.SetItems(SettingItemList);
	}
	
	/**
	 * 支付选择回调事件
	 */
	public SimpleCallBack itemSelectCallBack=new SimpleCallBack(){

		@Override
		public void SimpleCallBack(int eventModel, Object ob) {
			// ob carries the id of the tapped PayOneListItemInfo (1..5); only eventModel 1 (a
			// selection) is handled.
			int type=(Integer)ob;
			switch (eventModel) {
			case 1:
				Intent intent;
				switch (type) {
				case 1://银联流程
					// The server request for a UnionPay transaction number runs through
					// getUPPayCallBack on a non-UI thread, so no network call blocks the UI here.
					ExecUiThread delegateAgent=new ExecUiThread();
					delegateAgent.SetCallBack(getUPPayCallBack);
					delegateAgent.ThreadExecByValue();
					break;
				case 2://支付宝流程
					boolean isMobile_spExist = true;
					if (isMobile_spExist) {
						ExecUiThread delegateAgentali=new ExecUiThread();
						delegateAgentali.SetCallBack(getAliPyCallback);
						delegateAgentali.ThreadExecByValue();
					}
					break;
					
				case 3:
				case 4:
				case 5:
					intent = new Intent();
					// Card codes 3, 4 and 5 become types 1, 2 and 3 for the card frame, together
					// with the item id and price.
					intent.putExtra("type", type-2);
					intent.putExtra("id", itemid);
					intent.putExtra("price", itemMoney);
					WindowsApi.OpenFrame(FrameType.Frame_Pay_dianxin, getBaseFrom(),intent);
					
					break;

				default:
					break;
				
				}
				break;

			default:
				break;
			
			}
			
		}
		
	};
	
	
	CallBackFunction getAliPyCallback = new CallBackFunction() {
		
		@Override
		public void EventActivated(CallBackArges eventObject) {
			// Does the work only when the event reports it is off the UI thread. Results reach the
			// UI only via messageRecv.
			if (!eventObject.isUiThread) {
				// 在非UI线程中
				
				CallBackArges arge = ServerIp.AliPay(itemid);
				// The server result holds success as a Boolean object and the signed order string
				// as the event param. Success posts what=3, failure posts what=10 with a fixed
				// error text.
				boolean functionResult = (Boolean) (arge.getObject());
				if (functionResult) {
					String rsgin = (String) arge.getEventParam();
					Message msg=Message.obtain();
					msg.what=3;
					msg.obj=rsgin;
					messageRecv.sendMessage(msg);
					
				} else {
					Message msg=Message.obtain();
					msg.what=10;
					msg.obj="系统错误，请联系客服88888(有奖反馈)";
					messageRecv.sendMessage(msg);
	
				}
			}
		}
	};
	
	CallBackFunction getUPPayCallBack = new CallBackFunction() {
		
		@Override
		public void EventActivated(CallBackArges eventObject) {
			if (!eventObject.isUiThread) {
				// 在非UI线程中
				
				CallBackArges arge = ServerIp.UPMPPay(itemid);
				boolean functionResult = (Boolean) (arge.getObject());
				if (functionResult) {
					String tn = (String) arge.getEventParam(); 
					Message msg=Message.obtain();
					msg.what=4;
					msg.obj=tn;
					messageRecv.sendMessage(msg);
					
				} else {
					String tn = (String) arge.getEventParam(); 
					Message msg=Message.obtain();
					msg.what=10;
					msg.obj=tn;
					messageRecv.sendMessage(msg);
	
				}
			}
		}
	};
	
	//处理程序集事件接收
	private Handler messageRecv=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String rsgin;
			
			switch (msg.what) {
			case 1:
	            String strRet = (String) msg.obj;
	            try {
	                // 获取交易状态码，具体状态代码请参见文档
	                String tradeStatus = "resultStatus={";
	                // Extracts the status between "resultStatus={" and "};memo=". For
	                // "resultStatus={9000};memo={};result={...}", start is 0+14=14 and imemoEnd is
	                // 18, giving "9000". The memo text starts 8 characters after imemoEnd, past
	                // "};memo={". Here that is 26, which equals iresultEnd, so message stays
	                // empty.
	                int imemoStart = strRet.indexOf("resultStatus=");
	                imemoStart += tradeStatus.length();
	                int imemoEnd = strRet.indexOf("};memo=");
	                int iresultEnd = strRet.indexOf("};result=");
	                tradeStatus = strRet.substring(imemoStart, imemoEnd);
	                String message = "";
	                if(iresultEnd>imemoEnd+8)
	                {
	                	message = strRet.substring(imemoEnd+8, iresultEnd);
	                }

	                if (tradeStatus.equals("9000")) {
	                	SystemUtil.showMessageDialog(getBaseFrom(), "支付成功");
	                } else { 	                
		                // A status missing from AlipyResult.sError, or mapped to an empty text,
		                // falls back to the memo text.
		                String strMessage = AlipyResult.sError.get(tradeStatus);
		                if(strMessage== null||strMessage.equals("")){
		                	strMessage = message;
		                }
		                SystemUtil.showMessageDialog(getBaseFrom(), strMessage);
		               
	                }
					
				} catch (Exception e) {
					e.printStackTrace();
					SystemUtil.showMessageDialog(getBaseFrom(), strRet);
				}
				break;


			case 2:
				String cachePath=(String)msg.obj;
				InstallAliPayPacket(getBaseFrom(), cachePath);
				break;
			case 3://启动支付提交
				rsgin=(String)msg.obj;
			
				
				if(!StringUtil.isEmpty(rsgin)){
					final String infos=rsgin;
					// alipay.pay blocks, so it runs on its own thread with a prepared Looper. The
					// result returns to the handler as what=1, and an exception sends what=10.
					new Thread(){
						public void run() {
							// 这里是阻塞动作，请放在线程中去执行
							Looper.prepare();

							try {
								// The handler is also passed to the SDK, which may post its own
								// messages, such as what=2 with an installer path.
								AliPay alipay = new AliPay(getBaseFrom(), messageRecv);

								String result = alipay.pay(infos);
								
								Message msg = new Message();
								msg.what = 1;
								msg.obj = result;
								messageRecv.sendMessage(msg);

							} catch (Exception e) {
								e.printStackTrace();
								messageRecv.sendEmptyMessage(10);
							}

							Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
							Looper.loop();
						}
				}.start();
					
					
					
				}
				
				break;
				
		case 4://启动银联
			String str = (String) msg.obj;
			Document document = Xml.loadString(str);

			// The transaction number is read from result/msg and the server mode from
			// result/paytype. Without a transaction number, UnionPay is not started.
			String tn = Xml.getStringByNode(Xml
					.GetNodeByPath(document, "result/msg/"));

			String serverMode = Xml.getStringByNode(Xml
					.GetNodeByPath(document, "result/paytype/")); 
			if (!StringUtil.isEmpty(tn)) {
				UPPayAssistEx.startPayByJAR(getBaseFrom(), PayActivity.class, null, null,
						tn, serverMode);
			}
			break;
		case 10:
			String obj=(String)msg.obj;
			// Shows a generic failure text whatever message object was sent.
			SystemUtil.showMessageDialog(getBaseFrom(), "支付失败");
			break;
		}
		
		}
		
	};	
	
	/**
	 * Asks before installing the Alipay package saved at cachePath. Cancel only closes the dialog.
	 */
	public void InstallAliPayPacket(Context context,final String cachePath){
		AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
		tDialog.setTitle(getResources().getString(R.string.pay_alipay_install_title));
		tDialog.setMessage(getResources().getString(R.string.pay_alipay_service_install));
		tDialog.setPositiveButton(getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Sets the cached file to mode 644 so the system package installer can read it
				// from this app's storage.
				SystemUtil.changeFileMod("644", cachePath);
		        Intent intent = new Intent(Intent.ACTION_VIEW);
		        // NEW_TASK lets the installer start even when context is not an Activity.
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
		        context.startActivity(intent);
			}
		});
		tDialog.setNegativeButton(getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		tDialog.show();

	}
	
	@Override
	public void onDestroyView(Object ares) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
}
