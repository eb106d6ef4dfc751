/*
 * Collects a feedback text and a contact entry and submits them to the server. The click listener
 * from getSaveListener rejects an empty description. It then sets m_postServerState so that
 * repeated clicks are ignored, and hands submitListener to an ExecUiThread. That callback runs
 * twice: first off the UI thread to send the request and build a result, then on the display
 * thread to show the message. The second run clears the flag so the form can be submitted again.
 */
package com.lantefen.more;

import android.view.View;
import android.widget.EditText;

import com.lantefen.api.function.SystemUtil;
import com.lantefen.api.net.HttpRequest;
import com.lantefen.api.net.ServerIp;
import com.lantefen.event.CallBackArges;
import com.lantefen.event.CallBackFunction;
import com.lantefen.event.ExecUiThread;
import com.lantefen.main.ChildFrom;
import com.lantefen.views.BaseFrom;
import com.lantefen.views.publicActivity.MessageDialog;
import com.zenrelin.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UserReturnFrom extends BaseFrom{
	/**
	 * Holds a Boolean that is true while a submission is in flight; it is set by the click
	 * listener and cleared by the UI half of submitListener.
	 */
	Object m_postServerState = false;
	ChildFrom m_ParentForm;
	private EditText m_et_description;
	private EditText m_et_contact;

	public UserReturnFrom(ChildFrom context) 
	{
		super(context);
		
		m_ParentForm = context;
		setFrameByResId(R.layout.user_return_info);
		
		m_et_contact= (EditText)this.getParentFrame().findViewById(R.id.editText_contact);
		m_et_description= (EditText)this.getParentFrame().findViewById(R.id.editText_description);
		
		
	}
	/**
	 * Callers attach this listener to the view that triggers saving.
	 */
	public View.OnClickListener getSaveListener()
	{
		return m_clickListener;
	}
	
	private android.view.View.OnClickListener m_clickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			if(m_et_description.getText().toString().equals(""))
			{
				MessageDialog.ShowMessage(m_ParentForm, "你还没有输入反馈内容哦！", 5);
			}
			else
			{
				// A second click while a request is pending returns here without starting another
				// one.
				synchronized (m_postServerState) {
					if ((Boolean) m_postServerState)
						return;
					m_postServerState = true;
				}
				ExecUiThread delegateAgent = new ExecUiThread();
				delegateAgent.SetCallBack(submitListener);
				delegateAgent.ThreadExecByValue();
			}
		}
	};
	
	private CallBackFunction submitListener = new CallBackFunction()
	{
		public void EventActivated(final CallBackArges eventObject) 
		{
        	// The worker half does the network call and passes the outcome to the display thread
        	// in a new CallBackArges.
        	if (eventObject.isUiThread == false)
        	{
        		CallBackArges backArges = new CallBackArges(false);
        		HttpRequest httpNet = new HttpRequest();
        		String qq = "";
				// Both fields are URL-encoded as UTF-8. If encoding throws, that field is sent as
				// an empty string.
				try {
					qq = URLEncoder.encode(m_et_contact.getText().toString(),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        		String desc = "";
				try {
					desc = URLEncoder.encode(m_et_description.getText().toString(),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
        		HttpRequest.httpSimpRespone info =httpNet.PostHttpRequest(ServerIp.SaveReturnInfo(qq,desc));
        		if(info.Request)
        		{
        			HttpRequest.HttpInfoRespone expInfo = HttpRequest.HttpInfoRespone.decode(info.strMsg, 0);
        			// A result code of "0" means success: the object is set to true and a
        			// thank-you text is attached. Any other code shows the server's message.
        			if(expInfo.m_resultCode.equals("0"))
        			{
        				backArges.setObject(true);
        				backArges.setEventParam("谢谢您的提供宝贵的信息");
        			}
        			else
        			{
        				backArges.setEventParam(expInfo.m_resultMsg);
        			}
        		}
        		else
        		{
        			// A failed request carries the network-error string from resources.
        			backArges.setEventParam(SystemUtil.GetStringByResid(R.string.http_network_error));
        		}
        		eventObject.getDisplayThread().SetDisplayEventParam(backArges);
        		eventObject.getDisplayThread().ThreadExecByDisplay();
        	}
        	else
        	{
        		// On success the thanks is shown and the form closes 3000 ms later. A failure only
        		// shows its message.
        		if(eventObject.getObject().equals(true) && eventObject.getEventParam()!=null)
        		{
        			MessageDialog.ShowMessage(m_ParentForm, (String)eventObject.getEventParam(), 5);
                	getParentFrame().postDelayed(new Runnable() {            		
	            		@Override
	            		public void run() {
	            			m_ParentForm.finish();
	            		}
	                }, 3000);
        		}
        		else if(eventObject.getObject()!=null && eventObject.getEventParam() != null)
        		{
            		MessageDialog.ShowMessage(m_ParentForm, (String)eventObject.getEventParam(), 5);
        		}
        		
        		// Cleared in every case, so the user can retry after an error.
        		m_postServerState = false;
        	}
		}
	};
}
