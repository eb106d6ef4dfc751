/*
 * Runs the five-tab bottom bar of the main screen. SetShowFrame inflates the bar, sets its height
 * from the screen height and attaches a click listener to each tab area; it must run first,
 * because every button and text field stays null until then. Each click passes through
 * SetTabIndexHasCheck, which reports the tab index to ToolBarClickCallBack. When IsFristToolBar is
 * false, it also selects the same tab on the shared bar held in GlobalVar.g_MainToolBar, finishes
 * any bound activity and then updates its own highlight. SetSelectTabIndex uses LastBarIndex to
 * put the old tab back to normal before it highlights the new one.
 */
package com.lantefen.main;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.FromManager;
import com.lantefen.event.SimpleCallBack;
import com.lantefen.system.manager.AppApi;
import com.lantefen.system.manager.GlobalVar;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

/**
 * Bottom menu bar of the main screen
 */

public class MainMenuBar extends LinearLayout{
    LinearLayout m_MainBar;
    private Button m_button_call,m_button_contact,m_button_money,m_button_getmoney,
            m_button_set;
    private TextView m_text_call,m_text_contact,m_text_money,m_text_getmoney,
            m_text_set;

    //定义当前的Tab项
    public int LastBarIndex = -1;
    /**
     * When true, SetTabIndexHasCheck ignores a click on the tab that is already selected; when
     * false, every click is also sent to the shared main bar in GlobalVar.
     */
    public boolean IsFristToolBar = false;
    /**
     * Called with the clicked tab index as the first argument and null as the second.
     */
    public SimpleCallBack ToolBarClickCallBack = null;
    SimpleCallBack m_callFrameBack = null;
    SimpleCallBack m_moneyFrameBack = null;
    SimpleCallBack m_PayMainBack = null;
    SimpleCallBack m_getMoneyBack = null;
    /**
     * The activity this bar is bound to; when IsFristToolBar is false, a tab click removes it from
     * the FromManager stack and finishes it.
     */
    private Activity subFrame = null;
    /**
     * SetDiakeyBoradIcoState reads this field on the shared GlobalVar bar, not on the instance
     * whose icon it updates.
     */
    View m_callKeyboardView = null;
    /**
     * Context used to resolve drawables and colours; SetShowFrame replaces the constructor's
     * value.
     */
    public Context subFramecontext;
    public MainMenuBar(Context context) {
        super(context);
        subFramecontext = context;
    }
    public MainMenuBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        subFramecontext = context;
    }
    /**
     * Returns the height for the first threshold the screen height does not exceed. For example,
     * 1080 is above 1024 but within 1208, so it gets 110, and any height above 1920 gets 200.
     * SetShowFrame uses the result as a pixel layout height.
     */
    public static int getMenuBarHeight() {
        return WindowsApi.screenHeight<=480?54:
                WindowsApi.screenHeight<=782?76:
                WindowsApi.screenHeight<=800?79:
                WindowsApi.screenHeight<=854?85:
                WindowsApi.screenHeight<=960?93:
                WindowsApi.screenHeight<=1024?100:
                WindowsApi.screenHeight<=1208?110:
                WindowsApi.screenHeight<=1280?115:
                WindowsApi.screenHeight<=1500?140:
                WindowsApi.screenHeight<=1920?180:200;
    }
    public void SetShowFrame(Context context, Activity BindActivity) {
        subFrame = BindActivity;
        subFramecontext = context;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this bar, and the
        // findViewById calls below can find them.
        inflater.inflate(R.layout.main_buttom_bar, this, true);
        // 设置buttom bar 的高度
        View rootLayout = findViewById(R.id.tabbuttombar_layout_root);
        LinearLayout.LayoutParams tempRootLayout = (LinearLayout.LayoutParams) rootLayout.getLayoutParams();
        // Changes the existing params object in place instead of assigning a new one.
        tempRootLayout.height = getMenuBarHeight();

        m_MainBar = (LinearLayout) findViewById(R.id.tabbuttombar_menu_layout);
        m_button_call = (Button) findViewById(R.id.tabbuttombar_bottom_call);
        m_button_contact = (Button) findViewById(R.id.tabbuttombar_bottom_contact);
        m_button_money = (Button) findViewById(R.id.tabbuttombar_bottom_charge);
        m_button_getmoney = (Button) findViewById(R.id.tabbuttombar_bottom_getmoney);
        m_button_set = (Button) findViewById(R.id.tabbuttombar_bottom_more);

        m_text_call = (TextView) findViewById(R.id.tabbuttombar_text_call);
        m_text_contact = (TextView) findViewById(R.id.tabbuttombar_text_contact);
        m_text_money = (TextView) findViewById(R.id.tabbuttombar_text_charge);
        m_text_getmoney= (TextView) findViewById(R.id.tabbuttombar_text_getmoney);
        m_text_set = (TextView) findViewById(R.id.tabbuttombar_text_more);


        RelativeLayout m_lly_dial = (RelativeLayout) findViewById(R.id.tabbuttombar_call);
        m_lly_dial.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // SetTabIndexHasCheck returns false only when IsFristToolBar is true and the call
                // tab is already selected. So the else branch runs only on a repeat tap of the
                // call tab in the first toolbar.
                if (SetTabIndexHasCheck(0)) {

                }else {
                    if (IsFristToolBar) {
                        if (ToolBarClickCallBack != null) {
                            ToolBarClickCallBack.SimpleCallBack(0, null);
                        }
                        if (m_callFrameBack != null) {
                            m_callFrameBack.SimpleCallBack(0, MainMenuBar.this);
                            // Runs after the callback, so the icon shows the dial keyboard's
                            // visibility as the callback left it. It uses the selected variant
                            // because call stays the current tab.
                            SetDiakeyBoradIcoState(false);
                        }
                    }
                }
            }
        });
        RelativeLayout m_lly_contact = (RelativeLayout) findViewById(R.id.tabbuttombar_contact);
        m_lly_contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The contact tab only changes the selection; no other callback is attached to it.
                SetTabIndexHasCheck(1);
            }
        });

        RelativeLayout m_lly_charge = (RelativeLayout) findViewById(R.id.tabbuttombar_charge);
        m_lly_charge.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Unlike the call tab, the pay callback runs on every click, even when this tab is
                // already selected.
                SetTabIndexHasCheck(2);
                if (m_PayMainBack != null) {
                    m_PayMainBack.SimpleCallBack(0, MainMenuBar.this);
                }
            }
        });
        RelativeLayout m_lly_getmoney = (RelativeLayout) findViewById(R.id.tabbuttombar_getmoney);
        m_lly_getmoney.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetTabIndexHasCheck(3);
                if (m_getMoneyBack != null) {
                    m_getMoneyBack.SimpleCallBack(0, MainMenuBar.this);
                }
            }
        });

        RelativeLayout m_lly_more = (RelativeLayout) findViewById(R.id.tabbuttombar_more);
        m_lly_more.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SetTabIndexHasCheck(4);
            }
        });
    }

    /**
     * Keeps the dial keyboard view for the icon choice in SetDiakeyBoradIcoState, and keeps the
     * callback that a repeat tap on the call tab triggers.
     */
    public void setDialKeyboardInfo(View MainLayout, SimpleCallBack nofinceCallBack) {
        m_callKeyboardView = MainLayout;
        m_callFrameBack = nofinceCallBack;
    }

    public void setMoneyFromInfo(SimpleCallBack nofinceCallBack) {
        m_moneyFrameBack = nofinceCallBack;
    }

    public void setPayMainBack(SimpleCallBack nofinceCallBack) {
        m_PayMainBack = nofinceCallBack;
    }

    public void setGetMoneyBack(SimpleCallBack nofinceCallBack) {
        m_getMoneyBack = nofinceCallBack;
    }

    /**
     * Uses the "down" icons when the shared bar, its keyboard view, or the view's GONE state is
     * missing, and the "up" icons only when that view is GONE. IsClearFoucs true picks the
     * unselected variant; false picks the "_sel" variant. The icon is always set on this
     * instance's call button.
     */
    void SetDiakeyBoradIcoState(boolean IsClearFoucs) {
        MainMenuBar mainBar = (GlobalVar.g_MainToolBar == null) ? null:GlobalVar.g_MainToolBar.m_mainToolBar;
        int SetImageResId = 0;
        if (mainBar == null || mainBar.m_callKeyboardView == null || mainBar.m_callKeyboardView.getVisibility() != View.GONE) {
            SetImageResId = (IsClearFoucs?R.drawable.fun_call_dial_down:R.drawable.fun_call_dial_down_sel);
        }else {
            SetImageResId = (IsClearFoucs?R.drawable.fun_call_dial_up:R.drawable.fun_call_dial_up_sel);
        }
        AppApi.setViewBackgroundImag(m_button_call, SetImageResId, subFramecontext);
    }

    /**
     * First resets the tab named by LastBarIndex, then highlights ModeIndex and stores it. For
     * example, with LastBarIndex 2 and ModeIndex 4, the pay tab returns to main_paymoney_info with
     * the normal colour, and the more tab gets main_usercent_sel. An index outside 0–4 resets the
     * old tab but leaves LastBarIndex unchanged.
     */
    public void SetSelectTabIndex(int ModeIndex) {
        switch (LastBarIndex) {
            case 0:
                m_text_call.setText(R.string.tabhost_call);
                // The call tab's normal icon depends on the keyboard state, so it is reset through
                // SetDiakeyBoradIcoState instead of a fixed drawable.
                SetDiakeyBoradIcoState(true);
                AppApi.SetButtonTextColor(m_text_call,R.color.buttonnomal,subFramecontext);
                break;
            case 1:
                AppApi.setViewBackgroundImag(m_button_contact, R.drawable.fun_contact, subFramecontext);
                AppApi.SetButtonTextColor(m_text_contact,R.color.buttonnomal,subFramecontext);
                break;
            case 2:
                AppApi.setViewBackgroundImag(m_button_money, R.drawable.main_paymoney_info , subFramecontext);
                AppApi.SetButtonTextColor(m_text_money,R.color.buttonnomal,subFramecontext);
                break;

            case 3:
                AppApi.setViewBackgroundImag(m_button_getmoney, R.drawable.main_getmoney_info , subFramecontext);
                AppApi.SetButtonTextColor(m_text_getmoney,R.color.buttonnomal,subFramecontext);
                break;

            case 4:
                AppApi.setViewBackgroundImag(m_button_set, R.drawable.main_usercent, subFramecontext);
                AppApi.SetButtonTextColor(m_text_set,R.color.buttonnomal,subFramecontext);
                break;
        }
        if (ModeIndex == 0) {
            LastBarIndex = 0;
            // Only the text and colour change here; the call icon is set by the last line of this
            // method.
            m_text_call.setText(R.string.tabhost_call);
            AppApi.SetButtonTextColor(m_text_call,R.color.buttom_bar_select_text,subFramecontext);
        } else if (ModeIndex == 1) {
            LastBarIndex = 1;
            AppApi.setViewBackgroundImag(m_button_contact, R.drawable.fun_contact_sel, subFramecontext);
            AppApi.SetButtonTextColor(m_text_contact, R.color.buttom_bar_select_text, subFramecontext);
        } else if (ModeIndex == 2) {
            LastBarIndex = 2;
            AppApi.setViewBackgroundImag(m_button_money, R.drawable.main_paymoney_info_sel, subFramecontext);
            AppApi.SetButtonTextColor(m_text_money, R.color.buttom_bar_select_text, subFramecontext);
        }else if (ModeIndex == 3) {
            LastBarIndex = 3;
            AppApi.setViewBackgroundImag(m_button_getmoney, R.drawable.main_getmoney_info_sel, subFramecontext);
            AppApi.SetButtonTextColor(m_text_getmoney, R.color.buttom_bar_select_text, subFramecontext);
        } else if (ModeIndex == 4) {
            LastBarIndex = 4;
            AppApi.setViewBackgroundImag(m_button_set, R.drawable.main_usercent_sel, subFramecontext);
            AppApi.SetButtonTextColor(m_text_set, R.color.buttom_bar_select_text, subFramecontext);
        }
        // Runs for every index, so the call icon is selected only when ModeIndex is 0 and
        // otherwise shows its unselected variant.
        SetDiakeyBoradIcoState(ModeIndex != 0);
    }

    /**
     * Returns true whenever it acted, meaning the tab changed or this is not the first toolbar. It
     * returns false only for a repeat click on the current tab in the first toolbar, which the
     * call tab handles itself.
     */
    boolean SetTabIndexHasCheck(int index) {
        boolean result = false;
        if (LastBarIndex != index || !IsFristToolBar) {
            result = true;
            if (ToolBarClickCallBack != null) {
                ToolBarClickCallBack.SimpleCallBack(index, null);
            }
            if (!IsFristToolBar) {
                // Needs GlobalVar.g_MainToolBar to be set whenever IsFristToolBar is false,
                // because it is dereferenced without a null check.
                GlobalVar.g_MainToolBar.m_mainToolBar.SetSelectTabIndex(index);
                if (GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack != null) {
                    GlobalVar.g_MainToolBar.m_mainToolBar.ToolBarClickCallBack.SimpleCallBack(index, null);
                }
                // The bound activity is dropped from the form stack before it is finished, and
                // FromManager.RemoveFrom(false) is then called even when no activity was bound.
                if (subFrame != null) {
                    FromManager.getInstance().RemoveFromFormStack(subFrame);
                    subFrame.finish();
                }
                FromManager.getInstance().RemoveFrom(false);
            }
            // Also highlights the tab on this bar, so a secondary bar shows the same tab as the
            // shared main bar.
            SetSelectTabIndex(index);
        }
        return result;
    }
}
