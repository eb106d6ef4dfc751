/*
 * Shows the list of purchasable items, built from an XML string cached in shared preferences under
 * "moneyitems" and refreshed from the server when the main toolbar fires its pay callback.
 * onCreate renders the cached string at once. GetMoneyInfo fetches a new string on a worker
 * thread, stores it and posts UpdateUIFromCallRunnable, which parses it into PayMainListItemInfo
 * entries for the PayMainItemList view. Tapping an entry whose method is selectPayItem opens the
 * payment method selection frame with that item's price, id, pay modes and names.
 */
package com.lantefen.views.pay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.BaseFrom;
import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.display.control.PayMainItemList;
import com.lantefen.display.control.PayMainListItemInfo;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.FrameType;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class pay_main extends BaseFrom{
	/**
	 * Static, so one list is shared by every instance of this activity and is cleared and refilled
	 * by each parse.
	 */
	private static ArrayList<PayMainListItemInfo> SettingItemList = new ArrayList<PayMainListItemInfo>();
	private PayMainItemList payItemList;
	
	private String strmain_memo = "";
	/**
	 * Raw XML text; written by the worker thread in GetMoneyInfo and read by the renderer on the
	 * UI thread.
	 */
	private String moneyitems = "";
	
	TextView pan_main_memo;
	Button btn_help;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pay_main);
		payItemList=(PayMainItemList) findViewById(R.id.pay_main_list_pay);
		pan_main_memo = (TextView) findViewById(R.id.pan_main_memo);
		RelativeLayout pay_main_pay_rel=(RelativeLayout) findViewById(R.id.pay_main_pay_rel);
		pay_main_pay_rel.setLayoutParams(ChildFrom.GetTitleHeightParam(pay_main_pay_rel, 0));
		// Taps on the list reach itemSelectCallBack only through this field.
		payItemList.m_itemClickCallBack=itemSelectCallBack;
		
		btn_help = (Button)findViewById(R.id.pay_main_show_help);
		btn_help.setOnClickListener(buttonListener);
		
		// Cached XML from the last successful fetch, or empty on first run, in which case the
		// renderer skips parsing.
		moneyitems = AppSettingApi.getStringSharedData("moneyitems", "");
		runOnUiThread(new UpdateUIFromCallRunnable());
		
		//面板按钮刷新绑定
		GlobalVar.g_MainToolBar.m_mainToolBar.setPayMainBack(new SimpleCallBack(){
			@Override
			public void SimpleCallBack(int eventModel, Object ob){
				GetMoneyInfo();
			}
		});
	}
	
	/**
	 * Returns true at once, before the request finishes; the fetch does nothing unless
	 * GlobalVar.phonenum is non-empty.
	 */
	public boolean GetMoneyInfo(){
		new Thread(){
			public void run(){
				if (GlobalVar.phonenum!=null&&!GlobalVar.phonenum.equals("")){
					Looper.prepare();
					
					HttpRequest httpNet = new HttpRequest();
					HttpRequest.httpSimpRespone info;
					// The request is built by ServerIp.GetPayMoneyIndex from the global phone
					// number and password.
					info = httpNet.PostHttpRequest(ServerIp.GetPayMoneyIndex(GlobalVar.phonenum,GlobalVar.Password));
					// Only status 200 replaces and persists the cached string; otherwise the old
					// list stays on screen.
					if (info.Request&&info.returnCode == 200){
						moneyitems = info.strMsg;
						AppSettingApi.setStringSharedData("moneyitems",moneyitems);
						runOnUiThread(new UpdateUIFromCallRunnable());
					}
					
					Looper.loop();
				}
			}
			
		}.start();
		return true;
	}
	
	View.OnClickListener buttonListener = new View.OnClickListener(){
		@Override
		public void onClick(View v){
			switch(v.getId()){
				case R.id.pay_main_show_help:
				{
					//说明页面
					Intent moneyHelpintent = new Intent();
					moneyHelpintent.putExtra("type", ChildFrom.ChildViewType.Money_Help);
					WindowsApi.OpenFrame(FrameType.Activity_UpdateChild, pay_main.this, moneyHelpintent);
				}
				break;
			}
		}
	};
	
	public SimpleCallBack itemSelectCallBack=new SimpleCallBack(){

		@Override
		public void SimpleCallBack(int eventModel, Object ob) {
			PayMainListItemInfo item=(PayMainListItemInfo)ob;
			
			// Only selectPayItem is acted on; any other method does nothing.
			if(item.m_method.equals("selectPayItem")){
				// payId must parse as a long and price as a double, or this throws
				// NumberFormatException.
				long payid =  Long.parseLong(item.m_payId);
				double pre =  Double.parseDouble(item.m_price);
				Intent intent = new Intent();
				intent.putExtra("paymodes", item.m_paymodes);
				intent.putExtra("price", pre);
				intent.putExtra("payId", payid);
				// Titles are joined with no separator and descriptions with a comma: t1 "A", t2
				// "B", d3 "C" give payItemName "ABC", and d1 "x" with an empty d2 gives payDesc
				// "x,".
				intent.putExtra("payItemName", item.m_title1+item.m_title2+item.m_desc3);
				intent.putExtra("payDesc",item.m_desc1+","+item.m_desc2);
				WindowsApi.OpenFrame(FrameType.Frame_pay_method_select, pay_main.this, intent);
			}
 
		}
		
	};
	
	private class UpdateUIFromCallRunnable implements Runnable {
		@Override
		public void run() {
			// A null or empty string skips parsing; the list is still handed to the view at the
			// end.
			if (moneyitems!=null&&!moneyitems.equals("")){
				Document document  = Xml.loadString(moneyitems);
				// Cleared and memo hidden before the null document check, so a string that does
				// not parse leaves an empty list.
				SettingItemList.clear();
				pan_main_memo.setVisibility(View.GONE);
				if (document!=null){
					if(document.hasChildNodes()){
						NodeList list = document.getChildNodes(); 
						// Visits the top-level element and its direct children only: retVal may
						// set the memo, and each item child becomes one entry.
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
							                  if (values.getNamedItem("main_memo")!=null&&values.getNamedItem("main_memo").getNodeValue()!=null&&!values.getNamedItem("main_memo").getNodeValue().equals("")){
							                	  pan_main_memo.setVisibility(View.VISIBLE);
							                	  pan_main_memo.setText(values.getNamedItem("main_memo").getNodeValue());
							                  }
							                } else  if(type == Node.ELEMENT_NODE && (localName != null) && (localName.equals("item"))){
							                	  NamedNodeMap values = item.getAttributes();
							                	  // t1, t2, d1, d2 and d3 are optional and default to
							                	  // empty strings.
							                	  String	title1 ="";
							                	  String title2 ="";
							                	  String desc1 ="";
							                	  String  desc2 ="";
							                	  String desc3 ="";
							                	  if (values.getNamedItem("t1")!=null){
							                		  title1 =values.getNamedItem("t1").getNodeValue();
							                	  }
							                	  if (values.getNamedItem("t2")!=null){
							                		  title2 =values.getNamedItem("t2").getNodeValue();
							                	  }
							                	  if (values.getNamedItem("d1")!=null){
							                		  desc1 =values.getNamedItem("d1").getNodeValue();
							                	  }
							                	  if (values.getNamedItem("d2")!=null){
							                		  desc2 =values.getNamedItem("d2").getNodeValue();
							                	  }
							                	  if (values.getNamedItem("d3")!=null){
							                		  desc3 =values.getNamedItem("d3").getNodeValue();
							                	  }
							                	  
							                	  // image, paymodes, price, payId and method are
							                	  // required; a missing one makes getNamedItem return
							                	  // null and these lines throw. price and payId stay
							                	  // strings here and are only parsed when the item is
							                	  // tapped.
							                	  String image =values.getNamedItem("image").getNodeValue();
							                	  String paymodes =values.getNamedItem("paymodes").getNodeValue();
							                	  String price =values.getNamedItem("price").getNodeValue();
							                	  String payId =values.getNamedItem("payId").getNodeValue();
							                	  String method =values.getNamedItem("method").getNodeValue();
							                	  // Only money and share map to drawables; any other
							                	  // image name keeps 0.
							                	  int iimage=0;
							                	  if (image.equals("money")){
							                		  iimage =R.drawable.money;
							                	  }else if (image.equals("share")){
							                		  iimage=R.drawable.share;
							                	  }
							                	  PayMainListItemInfo listItem=new PayMainListItemInfo(title1,title2,desc1, desc2, desc3, iimage, paymodes, price, payId, method);
							                	  SettingItemList.add(listItem);
							                }
							                
									}
							}
							}
						}
					}
				}
			}
			// Runs even when parsing was skipped, so the view always gets the current static list.
			payItemList.SetItems(SettingItemList);
		}
	}
}
