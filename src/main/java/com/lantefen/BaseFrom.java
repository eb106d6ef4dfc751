/*
 * Base activity for the app's screens: it hides the title bar, registers each instance with
 * FromManager on create and unregisters it on finish and destroy. It lazily creates the dialogs it
 * owns and dismisses them in DestroyControl, which the IsFree flag lets run only once, so finish
 * and onDestroy may both call it.
 */
package com.lantefen;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.WindowsApi;
import com.lantefen.views.publicActivity.ListSelectDia;
import com.lantefen.views.publicActivity.MessageDialog;
import com.lantefen.views.publicActivity.ShowProgressDialog;
import com.lantefen.views.publicActivity.UserDialog;
import com.zenrelin.R;

public class BaseFrom extends Activity {

	
	/**
	 * Intent extra key that ContainerFrom reads to choose the frame it opens.
	 */
	public final static String CreateFromEvent="CreateFromEvent";
	ListSelectDia subMenuItem=null;
	MessageDialog message=null;
	UserDialog userdia=null;
	ShowProgressDialog processingdia=null;
	public Boolean isFirstFrom=false;
	/**
	 * Becomes true on the first DestroyControl call, after which later calls do nothing.
	 */
	private boolean IsFree = false;
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	@Override
	protected void onPause() {
		// An open message dialog is cancelled whenever the screen leaves the foreground.
		if(message!=null) message.CancalMessageDialog();
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	

	
	public void onCreate(Bundle savedInstanceState ) {
		onCreate(savedInstanceState,false);
	}
	
	/**
	 * requestWindowFeature only works before content is set, so subclasses must call this before
	 * setContentView.
	 */
	public void onCreate(Bundle savedInstanceState , boolean IsMainLoadActivity) {
		WindowsApi.initFrameSize(GlobalVar.g_Application);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        isFirstFrom = IsMainLoadActivity;
        super.onCreate(savedInstanceState);
        FromManager.getInstance().AddFromToStack(this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * 添加交互菜单
	 */
	public ListSelectDia GetSubMenuItem()
	{
		if(subMenuItem == null)
			subMenuItem= new ListSelectDia(this);
		return subMenuItem;
	}
	
	public ShowProgressDialog GetShowProgreeDialogs() {
		if(processingdia==null)
			{processingdia = new ShowProgressDialog(this);}
		return processingdia;
	}
	
	@Override
	protected void onDestroy() {
		DestroyControl();
		FromManager.getInstance().RemoveFromFormStack(this);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// Clears the shared call intent and unregisters before finishing; onDestroy unregisters
		// once more later.
		BaseCallManager.callintent = null;
		FromManager.getInstance().RemoveFromFormStack(this);
		finish(false);
	}

	/**
	 * True skips freeing the dialogs here and leaves it to onDestroy.
	 */
	public void finish(boolean DelayDispost) {
		if(!DelayDispost)
			DestroyControl();
		
		super.finish();
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
		
	}


	/**
	 * A null view puts the frame background on the whole window instead.
	 */
	public void SetFrameBackBound(View view) {
		if(view == null)
			getWindow().setBackgroundDrawableResource(R.drawable.frame_bg);
		else
		view.setBackgroundResource(R.drawable.frame_bg);
		
	}

	public void DestroyControl() {
		if(!IsFree){
			IsFree = true;
			if(message!=null)
			{
				message.CancalMessageDialog(); 
				message = null;
			}
			if(userdia!=null)
			{
				userdia.dismiss();
				userdia=null;
			}
			if(processingdia!=null)
			{
				processingdia.dismiss();
				processingdia=null;
			}
			if(subMenuItem!=null)
			{
				subMenuItem.dismiss();
				subMenuItem=null;
			}
		}
		
	}
}
