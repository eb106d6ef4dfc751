/*
 * Shows a list of help entries and an optional memo, both built from an XML string cached in
 * shared settings under "moneyHelpItems". The constructor renders the cached copy at once. A
 * background thread then fetches a fresh copy, stores it and renders again on the UI thread.
 * UpdateUIFromCallRunnable does all the parsing and list updates, reading the moneyHelpItems field
 * that both threads write.
 */
package com.lantefen.more;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lantefen.api.Arithmetic.Xml;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.display.control.HelpItemList;
import com.lantefen.display.control.HelpListItemInfo;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.main.ChildFrom;
import com.lantefen.system.manager.AppSettingApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.BaseFrom;
import com.zenrelin.R;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class HelpFrom extends BaseFrom{
	
	/**
	 * Static, so every HelpFrom instance shares it. Each render clears it before refilling it, and
	 * when the XML string is empty it is handed to the list unchanged.
	 */
	private static ArrayList<HelpListItemInfo> SettingItemList = new ArrayList<HelpListItemInfo>();
	private HelpItemList helpItemList;
	ChildFrom m_ParentForm;
	private String strmain_memo = "";
	TextView main_memo;
	private String moneyHelpItems = "";
	
	public SimpleCallBack itemSelectCallBack = new SimpleCallBack()
	{		
		@Override
		public void SimpleCallBack(int eventModel, Object ob) {
			HelpListItemInfo item = (HelpListItemInfo)ob;
			if (item.m_method.equals("selectPayItem"))
			{
				
			}
		}
	};
	
	public HelpFrom (ChildFrom context)
	{
		super(context);
		this.m_ParentForm = context;
		this.setFrameByResId(R.layout.help);
		helpItemList = (HelpItemList)this.getParentFrame().findViewById(R.id.help_list);
		main_memo = (TextView)this.getParentFrame().findViewById(R.id.help_memo);
		helpItemList.m_itemClickCallBack = itemSelectCallBack;
		moneyHelpItems = AppSettingApi.getStringSharedData("moneyHelpItems", "");
		// Renders the cached XML right away so the screen is filled before the network reply
		// arrives.
		m_ParentForm.runOnUiThread(new UpdateUIFromCallRunnable());
		this.GetHelpInfo();
	}
	
	public boolean  GetHelpInfo()
	{
		Thread thr=new Thread() {
			public void run()
			{
				// Nothing is fetched while GlobalVar.phonenum is null or empty, which leaves the
				// cached copy on screen.
				if( GlobalVar.phonenum!=null&& !GlobalVar.phonenum.equals("") )
				{
					Looper.prepare();
					HttpRequest httpNet = new HttpRequest(); 
					HttpRequest.httpSimpRespone info= httpNet.PostHttpRequest(ServerIp.GetMoneyHelpItem());
					if (info.Request)
					{
						// Only an HTTP 200 reply replaces and caches the XML; any other outcome
						// keeps the previous copy without a notice.
						if (info.returnCode == 200)
						{
							moneyHelpItems = info.strMsg;
							AppSettingApi.setStringSharedData("moneyHelpItems", moneyHelpItems);
							m_ParentForm.runOnUiThread(new UpdateUIFromCallRunnable());
						}
					}
					Looper.myLooper().quit(); // loop() returns at once, so the thread ends here
					Looper.loop();
				}
			}
		};
		thr.start();
		return true;
	}
	
	private class UpdateUIFromCallRunnable implements Runnable 
	{
		public void run()
		{
			if (moneyHelpItems != null && !moneyHelpItems.equals(""))
			{
				// Expects a root element whose children are a retVal element, with an optional
				// main_memo attribute, and item elements carrying title, desc, image and method
				// attributes.
				Document document=Xml.loadString(moneyHelpItems);
				SettingItemList.clear();
				// The memo starts hidden on each render and reappears only if a retVal with a
				// non-empty main_memo is found.
				main_memo.setVisibility(View.GONE);
				/* 解析信息，得到各个记录的值 */
				if (document != null&&document.hasChildNodes()) 
				{ 
					NodeList list=document.getChildNodes();
					for (int i = 0; i < list.getLength(); i++) 
					{
						Node result = list.item(i);
						/* 如果节点有子节点 */
						if (result.getNodeType()==Node.ELEMENT_NODE&& result.hasChildNodes()) 
						{ 
							NodeList itemlist=result.getChildNodes();
							for (int j = 0; j < itemlist.getLength(); j++) 
							{
								Node item = itemlist.item(j);
								int type=item.getNodeType();
								String localName=item.getNodeName();
								if (type==Node.ELEMENT_NODE && localName!=null &&localName.equals("retVal"))
								{
									NamedNodeMap values=item.getAttributes();
									if( values.getNamedItem("main_memo")!=null &&values.getNamedItem("main_memo").getNodeValue()!=null &&!values.getNamedItem("main_memo").getNodeValue().equals(""))
									{
										main_memo.setVisibility(View.VISIBLE);
										main_memo.setText( values.getNamedItem("main_memo").getNodeValue( ) );
									}
								}
								else if (type==Node.ELEMENT_NODE && localName!=null &&localName.equals("item"))
								{
									NamedNodeMap values=item.getAttributes();
									String title=values.getNamedItem("title").getNodeValue( );
									String desc = values.getNamedItem("desc").getNodeValue( );
									String image = values.getNamedItem("image").getNodeValue( );
									String method = values.getNamedItem("method").getNodeValue( );
									int iimage = 0;
									// Only the names money and share map to a drawable; any other
									// image value leaves the icon id at 0.
									if(image.equals("money"))
									{
										iimage = R.drawable.money;
									}
									else if(image.equals("share"))
									{
										iimage = R.drawable.share;
									}
									HelpListItemInfo listItem = 	new HelpListItemInfo(title,desc,iimage,method);
									SettingItemList.add(listItem);
								}
							}
						}
					}
				}
			}
			helpItemList.SetItems( SettingItemList );
		}
	}
}
