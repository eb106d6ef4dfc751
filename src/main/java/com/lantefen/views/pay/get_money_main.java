/*
 * Shows a list of ways to earn credit, built from an XML string that is cached in shared
 * preferences under "getmoneyitems" and refreshed from the server when the main toolbar fires its
 * get-money callback. onCreate renders the cached string at once. GetMoneyInfo fetches a new
 * string on a worker thread, stores it and posts UpdateUIFromCallRunnable, which parses it into
 * GetMoneyListItemInfo entries for the GetMoneyItemList view. Tapping an entry runs
 * itemSelectCallBack, which dispatches on the entry's method to a WeChat share, a QQ share or an
 * offer wall. The activity also handles WeChat request and response events and forwards activity
 * results to the Tencent instance.
 */
package com.lantefen.views.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.ShowMessageFromWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.lantefen.BaseFrom;
import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.display.control.GetMoneyItemList;
import com.lantefen.display.control.GetMoneyListItemInfo;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.FrameType;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class get_money_main extends BaseFrom implements IWXAPIEventHandler{
	/**
	 * Static, so one list is shared by every instance of this activity; UpdateUIFromCallRunnable
	 * clears and refills it on each parse, and SetItems is handed this same list object.
	 */
	private static ArrayList<GetMoneyListItemInfo> SettingItemList = new ArrayList<GetMoneyListItemInfo>();
	private GetMoneyItemList payItemList;
	
	private String strmain_memo = "";
	/**
	 * Raw XML text of the list; written by GetMoneyInfo's worker thread and read by
	 * UpdateUIFromCallRunnable on the UI thread.
	 */
	private String getmoneyitems = "";
	
	TextView get_money_memo;
	Button btn_help;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.get_money_main);

		payItemList=(GetMoneyItemList) findViewById(R.id.get_money_list_pay);
		RelativeLayout get_money_pay_rel=(RelativeLayout) findViewById(R.id.get_money_pay_rel);
		get_money_pay_rel.setLayoutParams(ChildFrom.GetTitleHeightParam(get_money_pay_rel, 0));
		
		get_money_memo = (TextView) findViewById(R.id.get_money_memo);
		
		btn_help = (Button)findViewById(R.id.get_money_main_show_help);
		btn_help.setOnClickListener(buttonListener);
		
		// Taps on the list reach itemSelectCallBack only through this field, so it must be set for
		// entries to do anything.
		payItemList.m_itemClickCallBack=itemSelectCallBack;
		
		// mTencent stays null until this line; doShareToQQ, shareToQQ and onActivityResult all
		// rely on it.
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
		
		// Cached XML from the last successful fetch, or an empty string on first run, in which
		// case the runnable below skips parsing and just passes the current static list to the
		// view.
		getmoneyitems = AppSettingApi.getStringSharedData("getmoneyitems", "");
		// onCreate runs on the UI thread, so runOnUiThread executes the renderer immediately
		// instead of queueing it.
		runOnUiThread(new UpdateUIFromCallRunnable());
		
		//面板按钮刷新绑定
		GlobalVar.g_MainToolBar.m_mainToolBar.setGetMoneyBack(new SimpleCallBack(){
			@Override
			public void SimpleCallBack(int eventModel, Object ob){
				GetMoneyInfo();
			}
		});
	}
	
	/**
	 * Starts the fetch and returns true at once, before the request finishes, so the caller learns
	 * nothing about success; the result only appears later through the posted runnable. Nothing is
	 * fetched when GlobalVar.phonenum is null or empty.
	 */
	public boolean GetMoneyInfo(){
		new Thread(){
			public void run(){
				if (GlobalVar.phonenum!=null&&!GlobalVar.phonenum.equals("")){
					// Looper.prepare gives this worker thread a looper, quit before Looper.loop below,
					// so the thread ends after the request.
					Looper.prepare();
					
					HttpRequest httpNet = new HttpRequest();
					HttpRequest.httpSimpRespone info;
					// The request is built by ServerIp.GetNoMoney from the global phone number and
					// password.
					info = httpNet.PostHttpRequest(ServerIp.GetNoMoney(GlobalVar.phonenum,GlobalVar.Password));
					// Only a completed request with status 200 replaces the cache; on any other
					// outcome the previously cached list stays on screen.
					if (info.Request&&info.returnCode == 200){
						getmoneyitems = info.strMsg;
						// Persisted before the refresh so the next onCreate can show this list
						// without waiting for the network.
						AppSettingApi.setStringSharedData("getmoneyitems",getmoneyitems);
						// Views may only be touched on the UI thread, so parsing and rendering are
						// posted there rather than done on this worker thread.
						runOnUiThread(new UpdateUIFromCallRunnable());
					}
					
					Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
					Looper.loop();
				}
			}
			
		}.start();
		return true;
	}
	
	/**
	 * Only the help button is handled; it opens the Money_Help child frame through WindowsApi.
	 */
	View.OnClickListener buttonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.get_money_main_show_help:
				{
					//说明页面
					Intent moneyHelpintent = new Intent();
					moneyHelpintent.putExtra("type", ChildFrom.ChildViewType.Money_Help);
					WindowsApi.OpenFrame(FrameType.Activity_UpdateChild, get_money_main.this, moneyHelpintent);
				}
				break;
			}
		}
	};
	
	/**
	 * Dispatches on the tapped entry's method string; each branch is a separate if, and an unknown
	 * method does nothing.
	 */
	public SimpleCallBack itemSelectCallBack=new SimpleCallBack(){

		@Override
		public void SimpleCallBack(int eventModel, Object ob) {
			GetMoneyListItemInfo item=(GetMoneyListItemInfo)ob;
			
			if(item.m_method.equals("shareweixinhaoyou")){
				// The parameter is split on a literal '|' (escaped because split takes a regex).
				// For param "P|T|D|X" the page url becomes "Puser=" plus the phone number, the
				// title T, the description D, and X is passed as the app id; fewer than four
				// fields skips the share, extra fields are ignored.
				String[] Instruction=item.m_param.split("\\|");
				if (Instruction.length>=4){
					String webpageUrl = Instruction[0]+"user="+GlobalVar.phonenum;
					String title = Instruction[1];
					String description = Instruction[2];
					String appid = Instruction[3];
					// The second argument, 0 here and 1 in the next branch, is the only difference
					// between the two WeChat share branches.
					AppApi.ShareWeixin(get_money_main.this,0,webpageUrl, title, description, appid);
				}
				
			}
			
			if(item.m_method.equals("shareweixinpenyou")){
				String[] Instruction=item.m_param.split("\\|");
				if (Instruction.length>=4){
					String webpageUrl = Instruction[0]+"user="+GlobalVar.phonenum;
					String title = Instruction[1];
					String description = Instruction[2];
					String appid = Instruction[3];
					AppApi.ShareWeixin(get_money_main.this,1,webpageUrl, title, description, appid);
				}
				
			}
			
			if (item.m_method.equals("shareqq")){
				String[] Instruction=item.m_param.split("\\|");
				if (Instruction.length>=4){
					String webpageUrl = Instruction[0]+"user="+GlobalVar.phonenum;
					String title = Instruction[1];
					String description = Instruction[2];
					// For QQ the fourth field is used as an icon url instead of an app id.
					String iconurl = Instruction[3];
					doShareToQQ(get_money_main.this,webpageUrl, title, description, iconurl);
				}
			}
			
			if(item.m_method.equals("wanpu")){
				// Each offer-wall method maps to a fixed code passed to
				// OfferWallView.showOfferWall.
				OfferWallView.showOfferWall(get_money_main.this, 3);
			}
			
			if(item.m_method.equals("wiyun")){
				OfferWallView.showOfferWall(get_money_main.this, 5);
			}
			
			if(item.m_method.equals("youmi")){
				OfferWallView.showOfferWall(get_money_main.this, 6);
			}
			
			if(item.m_method.equals("dianle")){
				OfferWallView.showOfferWall(get_money_main.this, 7);
			}
			
			if(item.m_method.equals("midi")){
				OfferWallView.showOfferWall(get_money_main.this, 9);
			}
		}
		
	};
	
	private class UpdateUIFromCallRunnable implements Runnable {
		@Override
		public void run() {
			// A null or empty string skips parsing entirely, leaving the memo and the static list
			// as they were.
			if (getmoneyitems!=null&&!getmoneyitems.equals("")){
				Document document  = Xml.loadString(getmoneyitems);
				// Clearing the list and hiding the memo happen before the null check on the
				// document, so a string that does not parse leaves an empty list and a hidden
				// memo.
				SettingItemList.clear();
				get_money_memo.setVisibility(View.GONE);
				if (document!=null){
					if(document.hasChildNodes()){
						NodeList list = document.getChildNodes(); 
						// Walks the document's top-level element and its direct children only: a
						// retVal child may set the memo text, each item child becomes one list
						// entry, and deeper nodes are never visited.
						for (int i = 0; i < list.getLength(); i++) {  
							Node result = list.item(i);  
							if(result.getNodeType()==Node.ELEMENT_NODE){
								if (result.hasChildNodes()){
									NodeList itemlist = result.getChildNodes();
									for (int j=0;j<itemlist .getLength();j++){
										Node item = itemlist.item(j);
										 int type = item.getNodeType();  
							                String localName = item.getNodeName();  
							                if ((type == Node.ELEMENT_NODE) && (localName != null) && (localName.equals("retVal"))) {  
							                  NamedNodeMap values = item.getAttributes();  
							                  // The memo is shown only when main_memo exists and
							                  // is non-empty; otherwise it stays hidden from the
							                  // step above.
							                  if (values.getNamedItem("main_memo")!=null&&values.getNamedItem("main_memo").getNodeValue()!=null&&!values.getNamedItem("main_memo").getNodeValue().equals("")){
							                	  get_money_memo.setVisibility(View.VISIBLE);
							                	  get_money_memo.setText(values.getNamedItem("main_memo").getNodeValue());
							                  }
							                } else  if(type == Node.ELEMENT_NODE && (localName != null) && (localName.equals("item"))){
							                	  NamedNodeMap values = item.getAttributes();
							                	  // title, desc, image and method are required:
							                	  // getNamedItem returns null for an absent attribute,
							                	  // so a missing one throws here. Only param is
							                	  // optional and defaults to an empty string.
							                	  String title =values.getNamedItem("title").getNodeValue();
							                	  String desc =values.getNamedItem("desc").getNodeValue();
							                	  String image =values.getNamedItem("image").getNodeValue();
							                	  String method =values.getNamedItem("method").getNodeValue();
							                	  String param="";
							                	  if (values.getNamedItem("param")!=null){
							                		  param =values.getNamedItem("param").getNodeValue();
							                	  }
							                	  // An image name not matched below keeps the resource
							                	  // id 0.
							                	  int iimage=0;
							                	  if (image.equals("weixinpenyou")){
							                		  iimage =R.drawable.weixinpenyou;
							                	  }else if (image.equals("weixin")){
							                		  iimage=R.drawable.weixin;
							                	  }else if (image.equals("qq")){
							                		  iimage=R.drawable.qq;
							                	  }else if (image.equals("dianle")){
							                		  iimage=R.drawable.dianle;
							                	  }else if (image.equals("youmi")){
							                		  iimage=R.drawable.youmi;
							                	  } else if (image.equals("wiyun")){
							                		  iimage=R.drawable.wiyun;
							                	  } else if (image.equals("midi")){
							                		  iimage=R.drawable.midi;
							                	  }else if (image.equals("wanpu")){
							                		  iimage=R.drawable.wanpu;
							                	  }
							                	  GetMoneyListItemInfo listItem=new GetMoneyListItemInfo(title,desc,iimage,method,param);
							                	  SettingItemList.add(listItem);
							                }
							                
									}
							}
							}
						}
					}
				}
			}
			// Runs on every call, even when parsing was skipped, so the view always receives the
			// current static list.
			payItemList.SetItems(SettingItemList);
		}
	}
	
	
	//腾讯QQ
	Tencent mTencent = null;
	
    /**
     * Builds the QQ share bundle from the parsed fields and shares from this activity; only errors
     * are handled, shown as a dialog, which requires context to be an Activity.
     */
    private void doShareToQQ(final Context context,String webpageUrl,String title,String description,String iconUrl) {
        final Bundle params = new Bundle();
        params.putString("targetUrl", webpageUrl);
        params.putString("title", title);
        params.putString("imageUrl", iconUrl);
        params.putString("summary", description);
        params.putString("appName", "示例应用");
        params.putString("site", "示例应用");
        mTencent.shareToQQ(get_money_main.this, params, new BaseUiListener() {
            @Override
            public void onError(UiError e) {
                SystemUtil.showMessageDialog((Activity)context, e.errorMessage);
            }
        });     
    }

    /**
     * Shares a fixed invite message from the app settings; an empty content uses
     * AppSettingApi.getInvertMessage(2) as the summary, and a null content throws on equals. The
     * share call runs on a new thread and its callbacks only write log entries.
     */
    public void shareToQQ(final Context context,String gotoUriImg,String content) {

		final Bundle bundle = new Bundle();
    	bundle.putString("targetUrl", AppSettingApi.getInvertUrl());
    	bundle.putString("title", "给你推荐个好用的省钱电话");
    	
    	if(content.equals("")){
    		bundle.putString("summary", AppSettingApi.getInvertMessage(2));
    	}else{
    		bundle.putString("summary", content);
    	}
    	
    	bundle.putString("appName", "示例应用");
        bundle.putString("site", "示例应用");
		new Thread(
				 new Runnable() {
					@Override
						public void run() {  
				            mTencent.shareToQQ((Activity) context, bundle, new IUiListener() {
								@Override
								public void onError(UiError e) {
									AppApi.WriteLog(Log.WARN, "shareToQQ Thread   onError"+e.errorMessage);
								}
								@Override
								public void onCancel() {
									AppApi.WriteLog(Log.WARN, "shareToQQ Thread   onCancel");
								}
								@Override
								public void onComplete(JSONObject response) {
									AppApi.WriteLog(Log.WARN, "shareToQQ Thread   onComplete");
								} 
				            });  
				        }  
				    }).start();  
	}
    
    /**
     * Listener whose callbacks do nothing by default; onComplete forwards to doComplete so a
     * subclass can override that single hook.
     */
    private class BaseUiListener implements IUiListener {
    	@Override
        public void onComplete(JSONObject response) {
            doComplete(response);
        }

        protected void doComplete(JSONObject values) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }  
    
    /**
     * Every result is offered to the Tencent instance first so the QQ SDK can finish its share
     * flow and fire the listeners; the result is not used for anything else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	if (mTencent != null) {
            if (mTencent.onActivityResult(requestCode, resultCode, data) || data == null) {
                return;
            }
        }
    }
    
	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		case 4: // message shown from WeChat
			goToShowMsg((ShowMessageFromWX.Req) req);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}
	
	private void goToShowMsg(ShowMessageFromWX.Req showReq) {
		WXMediaMessage wxMsg = showReq.message;		
		// Assumes the message's media object is a WXAppExtendObject; any other type makes this
		// cast throw.
		WXAppExtendObject obj = (WXAppExtendObject) wxMsg.mediaObject;
		
		StringBuffer msg = new StringBuffer(); // 组织一个待显示的消息内容
		msg.append("description: ");
		msg.append(wxMsg.description);
		msg.append("\n");
		msg.append("extInfo: ");
		msg.append(obj.extInfo);
		msg.append("\n");
		msg.append("filePath: ");
		msg.append(obj.filePath);
		
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}
	
	
}
