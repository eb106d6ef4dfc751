/*
 * Activity showing the phone contact list, with a search field as the list header and a letter
 * index beside it, and placing calls or texts for a picked contact. Clicks, long clicks and the
 * adapter's per-item callback all lead to CheckRegisterAndCall or an SMS. CheckRegisterAndCall
 * first auto-registers an unregistered user with the phone number and SIM serial before calling. A
 * broadcast with CONTACT_NOTFINCE_ACTION and app_broadcast 1 rebinds the adapter to the shared
 * Contacts list, which onResume reloads.
 */
package com.lantefen.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lantefen.ApplicationMain;
import com.lantefen.BaseFrom;
import com.lantefen.callmanager.BaseCallManager;
import com.lantefen.db.entity.ContactItemInfo;
import com.lantefen.db.entity.Contacts;
import com.lantefen.display.Contact.CharLocationFrame;
import com.lantefen.display.Contact.ContactsLayout;
import com.lantefen.display.control.ScollListView;
import com.lantefen.display.user.CheckPhoneDialog;
import com.lantefen.event.ExecUiThread;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.service.SipService;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.system.phone.PhoneApi;
import com.lantefen.views.publicActivity.ListDialogLayout;
import com.lantefen.views.publicActivity.ListSelectDia;
import com.zenrelin.R;

import java.util.ArrayList;

public class ContactFrom extends BaseFrom {

    private ScollListView m_ViewContacts;
    public ContactsLayout m_ContactLayout;
    private AutoCompleteTextView m_contactSearchEdit;
    private UpdateItemReceiver m_Receiver;
    /**
     * Action string the receiver listens for; senders add an int extra app_broadcast, where 1
     * means rebind the list.
     */
    public static final String CONTACT_NOTFINCE_ACTION="com.lantefen.main.ContactFrom";
    /**
     * Set in onCreate to the newest instance; cleared when that one is destroyed.
     */
    public static ContactFrom contactForm=null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState,true);
        setContentView(R.layout.contact_frame);
        initForm();

        m_Receiver = new UpdateItemReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CONTACT_NOTFINCE_ACTION);
        // Registered here and unregistered at onDestroy, which also comes without finish when the
        // system recreates the screen or ApplicationMain removes its tab.
        registerReceiver(m_Receiver, intentFilter);
        contactForm=this;

    }




    private void connectService() {

    }

    @Override
    protected void onResume() {
        super.onResume();

        connectService();

        // Reloads the shared contact list each time the screen returns to the front.
        Contacts.getInstance().LoadContacts();
    }





    private void initForm()
    {
        FrameLayout m_fy_frameLayout=(FrameLayout)findViewById(R.id.keyword_phone_layout);
        CharLocationFrame scollLetterView=new CharLocationFrame(this);
        scollLetterView.SetCharChangeCallBack(new SimpleCallBack() {
            @Override
            public void SimpleCallBack(int eventModel, Object ob) {
                // Event 0 carries the touched letter; the list index is offset by one because
                // position 0 is the search header, so a letter at adapter index 5 selects list row
                // 6. A result of -1 leaves the list where it is.
                if(eventModel==0&&m_ContactLayout!=null)
                {
                    int index=m_ContactLayout.getCharLocate(ob.toString().charAt(0));
                    if(index!=-1) m_ViewContacts.setSelection(index + 1);
                }
            }
        });
        m_fy_frameLayout.addView(scollLetterView);
        m_ViewContacts = (ScollListView) findViewById(R.id.list_contact);


        View search_view = LayoutInflater.from(this).inflate(R.layout.search_contact, null);
        Button m_btn_del=(Button)search_view.findViewById(R.id.scontrol_search_t9_del_button);
        m_contactSearchEdit = (AutoCompleteTextView) search_view.findViewById(R.id.control_search_t9_acTextView);
        // Suggestions filter from the first typed character, and the search field shares the
        // list's adapter.
        m_contactSearchEdit.setThreshold(1);
        m_contactSearchEdit.setDropDownWidth(0);
        m_ViewContacts.addHeaderView(search_view);

        m_ContactLayout = new ContactsLayout(this, Contacts.getInstance().contacts);
        m_ViewContacts.setAdapter(m_ContactLayout);
        m_contactSearchEdit.setAdapter(m_ContactLayout);
        if(m_contactSearchEdit!=null)  m_contactSearchEdit.setHint("共有" + Contacts.getInstance().getPhoneContactCount() + "个联系人");

        m_ViewContacts.setVisibility(View.VISIBLE);

        m_btn_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a full key down and key up for delete, so the field removes one character
                // as a hardware backspace would.
                KeyEvent key=new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
                m_contactSearchEdit.onKeyDown(key.getKeyCode(), key);
                key=new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL);
                m_contactSearchEdit.onKeyUp(key.getKeyCode(), key);
            }
        });
        m_ViewContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the search header and is ignored; other positions shift down by
                // one, so row 3 maps to adapter item 2.
                if (position != 0) {

                    ContactItemInfo contact = m_ContactLayout.getItem(position - 1);
                    CheckRegisterAndCall(contact);
                }
            }
        });
        m_ViewContacts.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (position != 0) {
                    ContactItemInfo contact = m_ContactLayout.getItem(position - 1);
                    CheckRegisterAndCall(contact);
                }

                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
        m_ContactLayout.OnClickItemCheckChange=new SimpleCallBack() {
            @Override
            public void SimpleCallBack(int eventModel, Object ob) {
                // Here ob is already an adapter index, with no header offset. Event 1 texts every
                // number of the contact, event 2 calls it, and other codes do nothing.
                ContactItemInfo contact = m_ContactLayout.getItem((Integer)ob);
                if(eventModel==1)  //群发短信
                {
                    ArrayList<String> phoneList=new ArrayList<>(1);
                    for(int i=0;i<contact.PhoneList.size();i++)
                        phoneList.add(contact.PhoneList.get(i).m_PhoneNum);
                    AppApi.SendSmsToFriend(true,ContactFrom.this,phoneList,contact.ContactName,false);
                }
                else if(eventModel==2)   //呼叫
                {
                    CheckRegisterAndCall(contact);
                }
            }
        };
    }
    /**
     * Returns true only for a user who is already registered. The auto-registration path returns
     * false even when the call goes ahead. A missing phone number or SIM serial number opens the
     * code dialog (CheckPhoneDialog) and returns false before anything is stored.
     */
    public boolean CheckRegisterAndCall(ContactItemInfo contact)
    {
        boolean result=false;
        // The stored username decides the path; an empty or missing value counts as unregistered.
        SharedPreferences prferences= PreferenceManager.getDefaultSharedPreferences(this);
        String username= prferences.getString("username","");
        if(username==null||username.equals(""))  //未注册：用本机号码自动注册
        {
            username=PhoneApi.GetSystemPhoneNum();
            String pwd=PhoneApi.GetSimSerialNumber();
            if(username==null||username.equals("")||pwd==null||pwd.equals(""))  { startActivity(new Intent(this, CheckPhoneDialog.class)); return false; }
            // Only tempusername, callerid, regmode and password are written here, not username, so
            // unless other code stores username the next call takes this branch again. commit
            // writes synchronously, so the values are saved before SipService.WebRegisterUser
            // runs.
            SharedPreferences.Editor editor= PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putString("tempusername",username);
            editor.putString("callerid",username);
            editor.putString("regmode","0");
            editor.putString("password", pwd);
            editor.commit();

            // If web registration fails nothing is called; a RemoteException from addAllAccounts
            // is only logged and the call still proceeds.
            if(SipService.WebRegisterUser())
            {
                try {
                    if(ApplicationMain.service!=null) ApplicationMain.service.addAllAccounts();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                CallByCurThread(contact);
            }
        }
        else   //已注册用户
        {
            CallByCurThread(contact);
            result=true;
        }
        return  result;
    }
    private void CallByOtherThread(final ContactItemInfo contactItem)
    {
        // Prepares a Looper on the new thread before calling CallByCurThread; loop then blocks
        // this thread until its Looper is quit.
        new Thread()
        {
            @Override
            public void run() {
                Looper.prepare();
                CallByCurThread(contactItem);
                Looper.loop();
            }
        }.start();
    }

    public void CallByCurThread(final ContactItemInfo contactItem)
    {
        // More than one number opens a chooser listing each number; exactly one number is called
        // directly; a contact with no numbers is left alone.
        if (contactItem.PhoneList.size() > 1)
        {
            ListSelectDia m_builder= new ListSelectDia(ContactFrom.this);
            m_builder.setTitle("选择呼叫号码");

            ArrayList<ListDialogLayout.ListDialogItemInfo> info=new ArrayList<ListDialogLayout.ListDialogItemInfo>(contactItem.PhoneList.size());
            for(int i=0;i<contactItem.PhoneList.size();i++)
            {
                ListDialogLayout.ListDialogItemInfo tempinfo=new ListDialogLayout.ListDialogItemInfo(i,contactItem.PhoneList.get(i).m_PhoneNum,contactItem.ContactName);
                info.add(tempinfo);
            }
            m_builder.SetItems(info,true);
            m_builder.setData(contactItem.ContactName);
            m_builder.SetListener(new ListSelectDia.IDialogsMenuCallBack() {
                @Override
                public void CallBack(int MenuId, ListSelectDia thisDiaLogs,Object tag1,Object tag2) {
                    // A MenuId of -1000 returns without placing a call; any other id is resolved
                    // back to its item before genCall.
                    if (MenuId == -1000) return;
                    final ListDialogLayout.ListDialogItemInfo info=thisDiaLogs.GetMenuItemByMenuId(MenuId);
                    BaseCallManager.genCall(ContactFrom.this, info.ExternText1, contactItem.ItemId, contactItem.ContactName, -1, ApplicationMain.service);
                }
            });

            m_builder.show();
        } else if (contactItem.PhoneList.size() == 1) {
            String phoneNum = contactItem.PhoneList.get(0).m_PhoneNum;
            BaseCallManager.genCall(ContactFrom.this, phoneNum, contactItem.ItemId,
                    contactItem.ContactName, -1, ApplicationMain.service);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result=false;
        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed and hands control to the application's Desktop call instead of
                // letting default handling finish this activity.
                GlobalVar.g_Application.Desktop();
                result=true;
                break;
            default:
                result=super.onKeyDown(keyCode,event);
                break;
        }
        return result;
    }

    class UpdateItemReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent.getAction().equals(CONTACT_NOTFINCE_ACTION))
            {
                // Only code 1 rebinds the adapter to the current Contacts list and redraws it; a
                // missing extra reads as -1 and, like any other code, is ignored.
                int model=intent.getIntExtra("app_broadcast",-1);
                switch(model)
                {
                    case 1:
                        m_ContactLayout.SetContacts(Contacts.getInstance().contacts);
                        m_ContactLayout.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points here, so a newer instance created
        // before this one is destroyed keeps it.
        if (contactForm == this) contactForm = null;
        // Unregisters the receiver registered in onCreate before handing on to super.onDestroy.
        if (m_Receiver != null) unregisterReceiver(m_Receiver);
        m_Receiver = null;
        super.onDestroy();
    }

}
