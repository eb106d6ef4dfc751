/*
 * Builds a centered dialog from the user_dialog layout, with a title, a swappable content area and
 * up to three buttons (ok, retry, cancel). Callers set the title and either a message via
 * setMessageByString or any view via setContentView, and pick buttons with AddButton before show.
 * show hides the button bar when no button is visible. Button presses go to one ICallBack: ok and
 * cancel also close the dialog and clear that callback, while retry leaves it open. Cancel
 * listeners pass through one wrapper, so the listener can be swapped later.
 */
package com.lantefen.views.publicActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantefen.api.function.SystemUtil;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

/// <summary>
/// 自定义使用对话框
/// </summary>
public class UserDialog extends BaseDia {

	/// <summary>
	/// 边画布局子视图框架参照参数
	/// </summary>
	public static ViewGroup.LayoutParams subFrameParmes = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	/// <summary>
	/// 对话框面板
	/// </summary>
	private LinearLayout m_DialogPanel = null;

	/// <summary>
	/// 对话框按钮面板
	/// </summary>
	private LinearLayout m_buttonPanel = null;

	/// <summary>
	/// 切换面板
	/// </summary>
	private LinearLayout m_switchPanel = null;

	/// <summary>
	/// 对话框第一个按钮，ok
	/// </summary>
	private Button m_button1 = null;

	/// <summary>
	/// 重试按钮
	/// </summary>
	private Button m_button2 = null;

	/// <summary>
	/// 取消按钮
	/// </summary>
	private Button m_button3 = null;

	/// <summary>
	/// 第一个按钮面板
	/// </summary>
	private LinearLayout m_button1_Panel = null;

	/// <summary>
	/// 第二个按钮面板
	/// </summary>
	private LinearLayout m_button2_Panel = null;

	/// <summary>
	/// 第三个按钮面板
	/// </summary>
	private LinearLayout m_button3_Panel = null;

	/// <summary>
	/// 对话框事件回调接口
	/// </summary>
	private ICallBack m_callback = null;

	/// <summary>
	/// 对话框标题文本视图
	/// </summary>
	private TextView m_title_text = null;

	/// <summary>
	/// 消息文本视图
	/// </summary>
	private TextView m_message_text = null;

	/// <summary>
	/// 对话框退出回调接口
	/// </summary>
	private OnCancelListener m_cancel_callback = null;

	/// <summary>
	/// 对话框退出回调接口缓存
	/// </summary>
	private OnCancelListener m_cancelListener = null;

	/// <summary>
	/// 按钮事件侦听
	/// </summary>
	private View.OnClickListener m_buttonOnClick = new View.OnClickListener() {

		// AddButton attaches this listener only to the buttons it makes visible.
		@Override
		public void onClick(View v) {
			// The callback runs before the dialog closes, so it still sees it showing. Once
			// dispose has run the callback is null, and later presses report nothing.
			if (m_callback != null) {
				switch (v.getId()) {
				case R.id.user_dialog_button_ok:
					m_callback.EventActivated(DlgEnum.ButtonClickType.ok, UserDialog.this, null, null);
					break;
				case R.id.user_dialog_button_reply:
					m_callback.EventActivated(DlgEnum.ButtonClickType.retry, UserDialog.this,
							null, null);
					break;
				case R.id.user_dialog_button_cancel:
					m_callback.EventActivated(DlgEnum.ButtonClickType.cancel, UserDialog.this, null, null);
					break;
				default:
					break;
				}
			}

			// Only ok and cancel close the dialog. Retry leaves it open, so the caller can act and
			// keep it showing.
			if (v.getId() == R.id.user_dialog_button_cancel
					|| v.getId() == R.id.user_dialog_button_ok) {
				// cancel(false) closes without disposing. dispose then clears the callback, makes
				// the dialog cancelable again and blanks the title.
				cancel(false);
				dispose();
			}
		}
	};

	/// <summary>
	/// 用户对话框创建者[外部]
	/// </summary>
	/// <param name="context">
	/// 上下文</param>
	public UserDialog(Context context) {
		// m_context and m_dialog are kept here for later inflation and window changes.
		super(context, R.style.weidongdialog);
		m_context = context;
		m_dialog = this.getWindow();
		// With a null context nothing is inflated, and every method that guards on m_DialogPanel
		// or the panels then does nothing.
		if (m_DialogPanel == null && m_context != null) {
			m_DialogPanel = (LinearLayout) LayoutInflater.from(m_context)
					.inflate(R.layout.user_dialog, null);
			m_button1 = (Button) m_DialogPanel
					.findViewById(R.id.user_dialog_button_ok);
			m_button2 = (Button) m_DialogPanel
					.findViewById(R.id.user_dialog_button_reply);
			m_button3 = (Button) m_DialogPanel
					.findViewById(R.id.user_dialog_button_cancel);
			m_button1_Panel = (LinearLayout) m_DialogPanel
					.findViewById(R.id.user_dialog_button_ok_layout);
			m_button2_Panel = (LinearLayout) m_DialogPanel
					.findViewById(R.id.user_dialog_button_reply_layout);
			m_button3_Panel = (LinearLayout) m_DialogPanel
					.findViewById(R.id.user_dialog_button_cancel_layout);
			m_buttonPanel = (LinearLayout) m_DialogPanel
					.findViewById(R.id.user_dialog_view_button);
			m_switchPanel = (LinearLayout) m_DialogPanel
					.findViewById(R.id.user_dialog_view_switch);
			m_title_text = (TextView) m_DialogPanel
					.findViewById(R.id.user_dialog_title);
			// This goes through the overridden setTitle(int), which writes into m_title_text, so
			// it must come after m_title_text is found.
			this.setTitle(R.string.diao_title_string);
		}
		// Sizes and centers the window already in the constructor, before the first show.
		setWindowProperty();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Uses the parent's setContentView so the whole dialog panel becomes the window content.
		// This class's own overrides only fill the switch panel.
		super.setContentView(m_DialogPanel);
	}

	/// <summary>
	/// 退出，同时释放资源
	/// </summary>
	@Override
	public void cancel() {
		// A plain cancel always disposes as well.
		cancel(true);
	}

	/// <summary>
	/// 退出
	/// </summary>
	/// <param name="IsRset">指定是否释放资源</param>
	public void cancel(boolean IsRset) {
		// True clears the callback and title before closing. False closes and leaves them as they
		// are.
		if (IsRset) {
			dispose();
		}
		super.cancel();
	}

	/// <summary>
	/// 释放资源
	/// </summary>
	public void dispose() {
		// After this, button presses reach no callback until AddButton sets a new one.
		m_callback = null;
		setCancelable(true);
		// Null goes through the overridden setTitle and leaves an empty title text.
		setTitle(null);
	}

	@Override
	public void show() {
		// The button bar shows when at least one of the three button panels is visible. INVISIBLE
		// rather than GONE keeps its space in the layout.
		if (m_button1_Panel != null && m_button2_Panel != null
				&& m_button3_Panel != null && m_buttonPanel != null) {
			if (m_button1_Panel.getVisibility() == View.VISIBLE
					|| m_button2_Panel.getVisibility() == View.VISIBLE
					|| m_button3_Panel.getVisibility() == View.VISIBLE) {
				m_buttonPanel.setVisibility(View.VISIBLE);
			} else {
				m_buttonPanel.setVisibility(View.INVISIBLE);
			}
		} else {
			m_buttonPanel.setVisibility(View.INVISIBLE);
		}
		// An exception thrown while showing is printed and swallowed, so show never throws it on.
		try {
			super.show();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void setContentView(int layoutResID) {
		// The view is inflated without a parent and then added with no params.
		View view_load = LayoutInflater.from(m_context).inflate(layoutResID,
				null);
		setContentView(view_load, null);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// Only one content view is kept. Any earlier child, including a message text, is removed
		// first, and a null view just empties the area.
		if (m_switchPanel != null) {
			if (m_switchPanel.getChildCount() > 0) {
				m_switchPanel.removeAllViews();
			}

			if (view != null) {
				if (params == null) {
					m_switchPanel.addView(view);
				} else {
					m_switchPanel.addView(view, params);
				}
			}
		}
	}

	@Override
	public void setContentView(View view) {
		// Fills the width and wraps the height.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/// <summary>
	/// 设置消息内容
	/// </summary>
	/// <param name="Message">要设置的消息内容</param>
	public void setMessageByString(String Message) {
		// Builds or reuses the message view first. With no switch panel the message is dropped
		// without error.
		if (setMessageInfoToView()) {
			m_message_text.setText(Message);
		}
	}

	/// <summary>
	/// 设置消息到视图
	/// </summary>
	/// <returns>是否设置成功</returns>
	private boolean setMessageInfoToView() {
		boolean result = false;
		if (m_switchPanel != null) {
			// The existing message view is reused only if it is exactly a TextView and still sits
			// in the switch panel. After setContentView has replaced it, a new one is made.
			if (m_message_text == null
					|| m_message_text.getClass() != TextView.class
					|| m_message_text.getParent() != m_switchPanel) {
				if (m_switchPanel.getChildCount() > 0) {
					m_switchPanel.removeAllViews();
				}
				m_message_text = new TextView(m_context);
				m_message_text.setTextSize(17f);
				m_message_text.setMaxEms(10);
				// Line spacing grows with screen width. A width of 600 takes the middle branch:
				// 1.5 extra plus a 1.2 multiplier. 800 and up takes 2.5 extra.
				if (WindowsApi.screenWidth >= 800)
					m_message_text.setLineSpacing(2.5f, 1.2f);
				else if (WindowsApi.screenWidth >= 480)
					m_message_text.setLineSpacing(1.5f, 1.2f);
				else
					m_message_text.setLineSpacing(1.2f, 1.2f);
				m_message_text.setPadding(1, 0, 1, 0);
				// Uses the shared static subFrameParmes, so the view wraps its content.
				m_switchPanel.addView(m_message_text, subFrameParmes);
			}
			// The color and visibility are reset on every call, even when the view is reused.
			m_message_text.setTextColor(SystemUtil
					.GetColorByResId(R.color.dial_message_default_color));

			m_message_text.setVisibility(View.VISIBLE);
			result = true;
		}
		return result;
	}

	/// <summary>
	/// 获取内容视图
	/// </summary>
	/// <returns>对话框的内容视图(一般在不想使用对话框自定义功能时就可以使用该函数)</returns>
	public View getContentView() {
		View view_content = null;
		// The first child is the message text or the view given to setContentView. Returns null
		// when the area is empty or missing.
		if (m_switchPanel != null && m_switchPanel.getChildCount() > 0) {
			view_content = m_switchPanel.getChildAt(0);
		}
		return view_content;
	}

	@Override
	public void setTitle(CharSequence title) {
		// Ignored when no layout was inflated. A null title shows as empty text.
		if (m_DialogPanel != null) {
			if (title != null) {
				m_title_text.setText(title.toString());
			} else {
				m_title_text.setText("");
			}
		}
	}

	@Override
	public void setTitle(int titleId) {
		if (m_DialogPanel != null) {
			m_title_text.setText(SystemUtil.GetStringByResid(titleId));
		}
	}

	@Override
	public void setOnCancelListener(OnCancelListener listener) {
		// The newest listener replaces the one before. Null silences cancel events without
		// unregistering the wrapper.
		m_cancel_callback = listener;
		// The wrapper is built and registered with the parent only once. It reads
		// m_cancel_callback at cancel time, so later calls only swap that field.
		if (m_cancelListener == null) {
			m_cancelListener = new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (m_cancel_callback != null) {
						m_cancel_callback.onCancel(dialog);
					}
				}
			};
			super.setOnCancelListener(m_cancelListener);
		}
	}

	/// <summary>
	/// 设置按钮文本内容
	/// </summary>
	/// <param name="OkButtonText">OK按钮文本</param>
	/// <param name="CancelText">Cancel按钮文本</param>
	/// <param name="RetryText">Retry按钮文本</param>
	public void setButtonText(String OkButtonText, String CancelText,
			String RetryText) {
		// A null argument leaves that button's text unchanged. The order ok, cancel, retry maps to
		// button1, button3, button2.
		if (OkButtonText != null) {
			m_button1.setText(OkButtonText);
		}

		if (CancelText != null) {
			m_button3.setText(CancelText);
		}

		if (RetryText != null) {
			m_button2.setText(RetryText);
		}
	}

	/// <summary>
	/// 添加指定按钮类型
	/// </summary>
	/// <param name="button_type">按钮类型</param>
	/// <param name="button_Listener">按钮事件回调函数</param>
	public void AddButton(DlgEnum.ButtonType button_type, ICallBack button_Listener) {
		if (m_DialogPanel != null) {
			// Each call replaces the callback and starts with all panels hidden, so a later call
			// fully redefines the button set.
			m_callback = button_Listener;
			m_button1_Panel.setVisibility(View.GONE);
			m_button3_Panel.setVisibility(View.GONE);
			m_button2_Panel.setVisibility(View.GONE);
			// ok_cancel shows ok and cancel, ok_cancel_retry shows all three, and None leaves all
			// hidden, which makes show hide the button bar.
			if (button_type != DlgEnum.ButtonType.None) {
				switch (button_type) {
				case ok_cancel_retry:
				case ok_cancel:
				case ok:
					m_button1_Panel.setVisibility(View.VISIBLE);
					m_button1.setOnClickListener(m_buttonOnClick);
					break;
				default:
					break;
				}
				switch (button_type) {
				case ok_cancel_retry:
				case ok_cancel:
				case cancel:
					m_button3_Panel.setVisibility(View.VISIBLE);
					m_button3.setOnClickListener(m_buttonOnClick);
					break;
				default:
					break;
				}
				if (button_type == DlgEnum.ButtonType.ok_cancel_retry) {
					m_button2_Panel.setVisibility(View.VISIBLE);
					m_button2.setOnClickListener(m_buttonOnClick);
				}
			}
		}
	}

	/// <summary>
	/// 设置窗口属性
	/// </summary>
	public void setWindowProperty() {
		// Sets the window fully opaque and centered, with a width from
		// WindowsApi.GetScreenSize(280), then hands it to setProperty.
		WindowManager.LayoutParams wl = m_dialog.getAttributes();
		wl.alpha = 1.0f;
		wl.gravity = Gravity.CENTER;
		wl.width = WindowsApi.GetScreenSize(280); // 设置窗口大小
		setProperty(wl);
	}

	/// <summary>
	/// 监控对话框事件接口
	/// </summary>
	public static interface ICallBack {
		/// <summary>
		/// 处理事件触发
		/// </summary>
		/// <param name="clickType">被点击按钮类型</param>
		/// <param name="sender">事件拥有者</param>
		/// <param name="data">关联数据</param>
		/// <param name="extra">事件类型扩展数据</param>
		/// <returns>无</returns>
		void EventActivated(DlgEnum.ButtonClickType clickType, UserDialog sender,
				Object data, Object extra);
	}

}
