/*
 * Activity that hosts one frame object chosen by the CreateFromEvent extra. onCreate turns the
 * extra into a FrameType and builds the frame with OpenFrameByType; when the frame is a
 * BaseContainer it shows the frame's parent view and calls onCreateView, and onDestroy reverses
 * this with onDestroyView. Activity results go to a callback a frame can register.
 */
package com.lantefen;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lantefen.event.CallBackArges;
import com.lantefen.event.CallBackFunction;
import com.lantefen.views.BaseContainer;
import com.lantefen.views.FrameType;
import com.lantefen.views.pay.dianxin_card_pay;
import com.lantefen.views.pay.pay_methd_select;

public class ContainerFrom extends BaseFrom {

	
	private Object MainFrame = null;
	private CallBackFunction  ActivityResultCallBack = null;	 
	/**
	 * Returns null for any other type or when building the method-selection frame fails, and
	 * catches every exception, so callers only ever see a frame or null.
	 */
	public static Object OpenFrameByType(FrameType  viewTag,ContainerFrom activity,Intent PassParmes )
	{ 	
		try {
			switch(viewTag)
			{
			 case Frame_Pay_dianxin:
			 {
					try {
						dianxin_card_pay viewFrame = new dianxin_card_pay(activity,activity);
						if(activity == null)
							viewFrame.setIntent(PassParmes); 
						return  viewFrame;
					} catch (Exception e) {
						e.printStackTrace();
					}
			 }
			 // falls through to the method selection frame when the card frame fails
			 case Frame_pay_method_select:
			 {
					try {
						pay_methd_select viewFrame = new pay_methd_select(activity,activity);
						if(activity == null)
							viewFrame.setIntent(PassParmes); 
						return viewFrame;
					} catch (Exception e) {
						e.printStackTrace();
					}
				 
				 break;
			 }
		}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState,false);
		 // When no frame is built, no content view is set at all.
		 FrameType ContainerViewTag = FrameType.StringToFrameType( getIntent().getStringExtra(ContainerFrom.CreateFromEvent) );
		 MainFrame  = OpenFrameByType(ContainerViewTag,this,this.getIntent());
		 if(MainFrame != null && MainFrame instanceof BaseContainer)
		 {
			 setContentView(((BaseContainer)MainFrame).getParentFrame()); //初始化页面
			 ((BaseContainer)MainFrame).onCreateView(null); //连接窗口运行空间
		 }
	}
	
	@Override
	public void setContentView(View view) {
		// Every content change also puts the frame background on the window; a null view changes
		// only the background.
		SetFrameBackBound(null);
	    if(view != null)
		super.setContentView(view);
	}
	
	 @Override
	 protected void onDestroy() {
		 try {
			 if(MainFrame != null && MainFrame instanceof BaseContainer)
			 {
				setContentView(((BaseContainer)MainFrame).getParentFrame());
				((BaseContainer)MainFrame).onDestroyView(null); //销毁页面空间
			 }
			 
			 DestroyControl();
		} catch (Exception e) {	}
		super.onDestroy();
	 }

	 
	 public void setActivityResultCallBack(CallBackFunction ResultCallBack)
	 {
		 this.ActivityResultCallBack = ResultCallBack;
	 }
	 
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // The callback runs before the superclass handler, with data, request code and result
		 // code wrapped in one CallBackArges.
		 if(this.ActivityResultCallBack != null)
		 {
			 this.ActivityResultCallBack.EventActivated(new CallBackArges(data,requestCode,resultCode));
		 }
		super.onActivityResult(requestCode, resultCode, data);
	}  
}
