/*
 * Shows short messages as toasts, built either from an inflated layout with an optional icon or
 * from the platform's standard toast, and also shows modal messages through UserDialog. Chained
 * setters record the text, layout and position, and ShowSecnds then builds the toast and picks a
 * platform duration from the requested seconds. For zero or longer durations it posts a
 * main-looper runnable that shows the toast again every second until UpdateTime cancels it.
 * CancalMessageDialog removes that runnable and cancels and drops the toast, so the next show
 * builds a new one from the current settings. The static helpers show one-off toasts and dialogs
 * without touching any instance state.
 */
package com.lantefen.views.publicActivity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lantefen.ApplicationMain;
import com.lantefen.api.function.SystemUtil;
import com.lantefen.system.manager.FileApi;
import com.zenrelin.R;

import java.io.File;

public class MessageDialog {
	static MessageDialog toastdialog = null;
	Animation proanim;
	boolean isRunning = false;
	Toast toast = null;
	Object ImageIcoResource = null;
	Context SuperContent;

	Handler handler = null;
	int TotalViewId = 0;
	/**
	 * Starts as seconds, but ShowSecnds overwrites it with milliseconds, and 0 there means the
	 * display repeats until it is cancelled.
	 */
	int ShowTimeSencond = 2; // 展示时间2秒钟。
	/**
	 * Milliseconds counted by the repeat ticks; it is reset to 0 by every show and every cancel.
	 */
	int RuntTime = 0; // 运行的次数
	boolean IsRunSystemToast = false;
	private String ShowText = null;
	private boolean IsLoadIco = false;
	boolean m_fullShowState = false;

	private ImageView IcoImageView = null;
	private boolean ShowButtom = false;
	private boolean BGAlphaZero = false;

	private Runnable AlertToastShow = null;
	/**
	 * Set by SetShowText; the repeat runnable reads and clears it to push new text into a toast
	 * that is already showing.
	 */
	private boolean IsUpdateText = false;
	private boolean IsUpdateIco = false;

	public MessageDialog(Context content, boolean mIsRunSystemToast) {
		this.SuperContent = content;
		this.TotalViewId = R.layout.message_dialog;
		this.IsRunSystemToast = mIsRunSystemToast;
	}

	public boolean IsRuning() {
		return isRunning;
	}

	public boolean CheckMessageDialogRunSystem() {
		return this.IsRunSystemToast;
	}

	public MessageDialog SetCustmView(int ViewId) {
		this.TotalViewId = ViewId;
		return this;
	}

	/**
	 * A positive id is resolved to its string, while zero or a negative id gives empty text.
	 */
	public MessageDialog SetShowText(int ResId) {
		if (ResId > 0) {
			this.SetShowText(SystemUtil.GetStringByResid(ResId));
		} else {
			this.SetShowText("");
		}
		return this;
	}

	public MessageDialog SetShowText(String Text) {
		this.ShowText = Text;
		IsUpdateText = true;
		return this;
	}

	public MessageDialog SetShowLocationOnButtom(boolean IsButton) {
		this.ShowButtom = IsButton;
		return this;
	}

	/**
	 * In the default state this runs after the icon was loaded in ShowSecnds, so the icon view is
	 * hidden again and the text is set to 18.
	 */
	void updateMessageShowState(View ToastRootView) {
		if (m_fullShowState) {
			// 需要进行特殊化处理,此处须优化
			ToastRootView.findViewById(R.id.control_customize_mytoast_view_top)
					.setVisibility(View.GONE);
			ToastRootView.findViewById(
					R.id.control_customize_mytoast_view_down).setBackgroundResource(
					0);
		} else {
			// 不需要进行特殊化处理
			ToastRootView.findViewById(R.id.control_customize_mytoast_view_top)
					.setVisibility(View.VISIBLE);
			ToastRootView.findViewById(
					R.id.control_customize_mytoast_view_down).setBackgroundResource(
					R.drawable.user_dialog_view_bg);
			ToastRootView.findViewById(R.id.Control_MyTotali_Image)
					.setVisibility(View.GONE);
			((TextView) ToastRootView.findViewById(R.id.Control_MyTotali_Text))
					.setTextSize(18);
		}

	}

	/**
	 * Converts whole seconds to the double overload, for example 3 becomes 3.0.
	 */
	public void ShowBySecnds(int ShowSecond) {
		this.ShowSecnds(ShowSecond * 1.0);
	}

	// 展示显示多少时间
	public void ShowSecnds(double ShowSecond) {
		// The toast about to be built already uses the current text, so flags left over from an
		// earlier run are cleared first.
		this.IsUpdateIco = false;
		this.IsUpdateText = false;

		// Returns only when a display with no time limit (stored value 0) is running and 0 is
		// asked for again, so that case is not rebuilt.
		if (isRunning && (ShowSecond == 0) && (ShowTimeSencond == ShowSecond)) {
			return;
		}

		// ShowTimeSencond = 本值为毫秒值输出
		this.ShowTimeSencond = (int) ((ShowSecond == 0) ? (0) : (1000.0 * ((ShowSecond < 0) ? (1)
				: (ShowSecond))));

		this.RuntTime = 0;
		if (isRunning) {
			// Cancelling drops the old toast, so the branch below builds a new one with the
			// current text and layout.
			this.CancalMessageDialog();
		}
		this.isRunning = true;

		if (toast == null) {
			if (IsRunSystemToast == false) {
				// android 自定义的Toast
				toast = new Toast(SuperContent);
				View layout = getViewByLayoutId(this.TotalViewId);

				// When the icon cannot be loaded, IcoImageView becomes null, which turns off the
				// animation step near the end.
				if (ImageIcoResource != null) {
					IcoImageView = (ImageView) layout
							.findViewById(R.id.Control_MyTotali_Image);
					if (!AddImageToView(IcoImageView, ImageIcoResource)) {
						IcoImageView = null;
					}
				} else {
					IcoImageView = null;
				}

				TextView mText = (TextView) (layout
						.findViewById(R.id.Control_MyTotali_Text));
				mText.setText(this.ShowText);

				if (BGAlphaZero) {// 如果背景颜色为0
					layout.setBackgroundDrawable(null);
					((TextView) layout.findViewById(R.id.Control_MyTotali_Text))
							.setTextColor(SystemUtil.GetColorByResId(R.color.white));
				}
				toast.setView(layout);

				updateMessageShowState(layout);
			} else {
				// Android系统自带的dialog
				toast = GetSystemMessageDialog(SuperContent, ShowText, Toast.LENGTH_SHORT);
				// The standard toast view is used as a LinearLayout, so the icon is added at index
				// 0 with horizontal orientation and sits left of the text.
				LinearLayout toastView = (LinearLayout) toast.getView();
				if (BGAlphaZero) {
					toastView.setBackgroundDrawable(null);
				}
				if (ImageIcoResource != null) {
					toastView.setOrientation(LinearLayout.HORIZONTAL);
					IcoImageView = new ImageView(SuperContent);
					if (AddImageToView(IcoImageView, ImageIcoResource)) {
						toastView.addView(IcoImageView, 0);
					} else {
						IcoImageView = null;
					}
				}
			}

			if (ShowButtom) {
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 2, 2);
			} else {
				toast.setGravity(Gravity.CENTER_VERTICAL, 2, 2);
			}
		}
		// 1500 gives LENGTH_SHORT and 2500 gives LENGTH_LONG, while 0, exactly 2000-to-3000
		// boundaries aside, and anything from 3000 up fall through to the repeat path.
		if ((ShowTimeSencond != 0) && (ShowTimeSencond <= 2000)) {
			toast.setDuration(Toast.LENGTH_SHORT);
		} else if ((ShowTimeSencond > 2000) && (ShowTimeSencond < 3000)) {
			toast.setDuration(Toast.LENGTH_LONG);
		} else {
			toast.setDuration(Toast.LENGTH_SHORT);
			if (handler == null) {
				this.handler = new Handler(Looper.getMainLooper());
			}
			// The runnable is created once and reused, so the removeCallbacks in
			// CancalMessageDialog matches the same object that was posted.
			if (AlertToastShow == null) {
				AlertToastShow = new Runnable() {
					@Override
					public void run() {
						// A tick that arrives after a cancel does nothing, because isRunning is
						// false by then.
						if (MessageDialog.this.isRunning) {

							if (MessageDialog.this.IsUpdateText) {
								MessageDialog.this.IsUpdateText = false;
								if (IsRunSystemToast) {
									toast
											.setText(MessageDialog.this.ShowText);
								} else {
									((TextView) (toast.getView().findViewById(
											R.id.Control_MyTotali_Text)))
											.setText(MessageDialog.this.ShowText);
								}
							}

							if (IsUpdateIco) {
								IsUpdateIco = false;
								if (ImageIcoResource != null) {
									if (IcoImageView == null) {
										IcoImageView = (ImageView) toast
												.getView()
												.findViewById(
														R.id.Control_MyTotali_Image);
									} else {
										IcoImageView.setAnimation(null);
									}

									if (AddImageToView(IcoImageView,
											ImageIcoResource) == false) {
										IcoImageView = null;
									}
									if (IsLoadIco) {
										if (proanim != null) {
											IcoImageView.setAnimation(proanim);
											proanim.start();
										}
									} else {
										IcoImageView.setAnimation(null);
									}
								} else {
									if (IcoImageView != null) {
										IcoImageView.setAnimation(null);
										IcoImageView.setImageResource(0);
									}
								}
							}
							MessageDialog.this.toast.show();
							// Each tick is 1000 ms apart and adds 1000 to RuntTime. With 5000, four
							// ticks re-post and the fifth, 5 s after the first show, cancels.
							if (UpdateTime()) {
								handler.postDelayed(AlertToastShow, 1000);
							}
						}
					}
				};
			}
			// The first repeat comes 1000 ms after the initial show below.
			handler.postDelayed(AlertToastShow, 1000);
		}

		if (IcoImageView != null) {
			if (IsLoadIco) {
				if (proanim != null) {
					IcoImageView.setAnimation(proanim);
					proanim.start();
				}
			} else {
				IcoImageView.setAnimation(null);
			}
		}
		toast.show();
	}

	/**
	 * Clears the running state before the toast so that a tick already queued sees isRunning
	 * false.
	 */
	public void CancalMessageDialog() {
		isRunning = false;
		this.RuntTime = 0;
		if (handler != null) {
			if (this.AlertToastShow != null) {
				handler.removeCallbacks(this.AlertToastShow);
			}
		}
		if (toast != null) {
			toast.cancel();
			toast = null;
		}

		if (proanim != null) {
			proanim.reset();
		}
	}

	/**
	 * Returns true to schedule another tick. With 3000 ms, the first tick moves RuntTime to 1000
	 * and the second to 2000, and the third finds 2000 + 1000 >= 3000, cancels and returns false.
	 * With 0 it never cancels.
	 */
	private boolean UpdateTime() {
		if (ShowTimeSencond == 0) {
			return true;
		}
		if ((RuntTime + 1000) >= this.ShowTimeSencond) {
			// 如果时间比当前渲染的时间要少的话,则清除开始执行
			CancalMessageDialog();
			return false;
		} else {
			RuntTime += 1000;
		}
		return true;
	}

	/**
	 * Accepts a resource id (Integer), a Drawable, a Bitmap or a file path String, and returns
	 * false for a path that FileApi does not resolve or for any other type, so the caller drops
	 * its icon view.
	 */
	public static boolean AddImageToView(ImageView imageview,
			Object ImageResource) {
		if (ImageResource.getClass() == Integer.class) {
			imageview.setImageResource((Integer) ImageResource);// 设置外部关联图片
		} else if (ImageResource instanceof Drawable) {
			imageview.setImageDrawable((Drawable) ImageResource);
		} else if (ImageResource.getClass() == Bitmap.class) {
			imageview.setImageBitmap((Bitmap) ImageResource);
		} else if (ImageResource.getClass() == String.class) {
			File ImageFile = FileApi
					.GetFileHandleByCheck((String) ImageResource);
			if (ImageFile == null) {
				return false;
			} else {
				imageview.setImageBitmap(BitmapFactory
						.decodeFile((String) ImageResource));
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Inflates with no parent, so the returned view has no layout parameters from a container, and
	 * returns null if the inflater service is missing.
	 */
	public View getViewByLayoutId(int LayoutID) {
		LayoutInflater mInflater = (LayoutInflater) SuperContent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater != null) {
			return mInflater.inflate(LayoutID, null);
		}
		return null;
	}

	public static void SystemShowMessage(Context content, String ShowText,
			int TostLength) {
		SystemImageShowMessage(content, null, ShowText, TostLength);
	}

	public static void SystemImageShowMessage(Context content,
			Object ImageResource, String ShowText, int TostLength) {
		// Any length other than the two platform constants falls back to LENGTH_SHORT.
		if (TostLength == Toast.LENGTH_SHORT
				|| TostLength == Toast.LENGTH_LONG) {
		} else {
			TostLength = Toast.LENGTH_SHORT;
		}

		Toast toast = GetSystemMessageDialog(content, ShowText, TostLength);
		if (ImageResource != null) {
			ImageView imageCodeProject = new ImageView(content);
			if (AddImageToView(imageCodeProject, ImageResource)) {
				LinearLayout toastView = (LinearLayout) toast.getView();
				toastView.addView(imageCodeProject, 0);
			}
		}
		// Centred with zero offsets, unlike instance toasts, which use offsets of 2.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private static Toast GetSystemMessageDialog(Context content, String ShowText,
			int TostLength) {
		return Toast.makeText(content, ShowText, TostLength);
	}

	/**
	 * Builds a new UserDialog on the main activity on each call, with a fixed title resource and
	 * one ok button that has no listener, then shows the message in its tip label.
	 */
	public static void ShowMessage(String Message, int sec) {
		View textEntryViewGroup = null;
		UserDialog dialogs = null;
		TextView tipTv = null;

		if (textEntryViewGroup == null) {
			View textEntryView = LayoutInflater.from(
					ApplicationMain.mainActivity).inflate(
					R.layout.user_message_from, null);
			tipTv = (TextView) textEntryView
					.findViewById(R.id.user_message_view_tip);
			dialogs = new UserDialog(ApplicationMain.mainActivity);
			dialogs.setTitle(R.string.setting_password_title);

			dialogs.setContentView(textEntryView);
			dialogs.AddButton(DlgEnum.ButtonType.ok, null);
		}

		tipTv.setText(Message);
		dialogs.show();
	}
	
	/**
	 * Same as the overload above, but inflates the dialog and creates it on the given context
	 * instead of the main activity.
	 */
	public static void ShowMessage(Context context, String Message, int sec) {
		View textEntryViewGroup = null;
		UserDialog dialogs = null;
		TextView tipTv = null;

		if (textEntryViewGroup == null) {
			View textEntryView = LayoutInflater.from(context).inflate(R.layout.user_message_from, null);
			tipTv = (TextView) textEntryView.findViewById(R.id.user_message_view_tip);
			dialogs = new UserDialog(context);
			dialogs.setTitle(R.string.setting_password_title);
			dialogs.setContentView(textEntryView);
			dialogs.AddButton(DlgEnum.ButtonType.ok, null);
		}

		tipTv.setText(Message);
		dialogs.show();
	}

}
