/*
 * Shows a modal progress dialog with a spinning icon and a message. The constructor inflates the
 * panel, builds the endless rotation and sets the window to 90% opacity and centred gravity, and
 * onCreate installs that panel as content with no title bar. setTitle writes the message label and
 * starts the spin on the icon. show restarts the animation, and cancel, dismiss and hide reset it
 * before handing off to Dialog.
 */
package com.lantefen.views.publicActivity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lantefen.api.function.SystemUtil;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

public class ShowProgressDialog extends Dialog {
	private ImageView m_animation_panel = null;
	private TextView m_message_text = null;
	private LinearLayout m_main_Panel = null;

	private Context m_parent_frame = null;

	private Animation m_anim;

	public ShowProgressDialog(Context context) {
		super(context, R.style.weidongdialog);
		this.m_parent_frame = context;
		// m_main_Panel is still null at this point, so the panel is inflated whenever a context is
		// given.
		if ((this.m_main_Panel == null) && (this.m_parent_frame != null)) {
			this.m_main_Panel = (LinearLayout) LayoutInflater.from(m_parent_frame).inflate(R.layout.progress_dialog, null);
			this.m_message_text = (TextView) m_main_Panel.findViewById(R.id.control_progress_dialog_Text);
			// A full spin around the icon centre: 0 to 350 degrees over 1500 ms, repeated without
			// end at a constant rate.
			this.m_anim = new RotateAnimation(0, 350, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			this.m_anim.setDuration(1500L);
			this.m_anim.setRepeatCount(Animation.INFINITE);
			this.m_anim.setInterpolator(new LinearInterpolator());
			this.m_animation_panel = (ImageView) m_main_Panel.findViewById(R.id.control_progress_dialog_icon);
		}

		WindowManager.LayoutParams wl = getWindow().getAttributes();
		wl.alpha = 0.9F;
		wl.gravity = Gravity.CENTER;
		getWindow().setAttributes(wl);
	}

	public void cancel() {
		setCancelable(true);
		if (this.m_anim != null) {
			m_anim.reset();
		}
		super.cancel();
	}

	public void dismiss() {
		if (this.m_anim != null) {
			m_anim.reset();
		}
		super.dismiss();
	}

	public void hide() {
		if (this.m_anim != null) {
			m_anim.reset();
		}
		super.hide();
	}

	public void show() {
		if (this.m_anim != null) {
			m_anim.startNow();
		}
		super.show();
	}

	/**
	 * The no-title feature is requested before setContentView.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Feature 去掉Title栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(m_main_Panel, WindowsApi.g_FillFrameParms);
	}

	/**
	 * A null title clears the label, and each call starts the rotation on the icon again; any
	 * exception from starting it is swallowed so that setting the text still completes.
	 */
	public void setTitle(CharSequence title) {
		if (m_main_Panel != null) {
			if (title != null) {
				m_message_text.setText(title.toString());
			} else {
				m_message_text.setText("");
			}
			try {
				if ((m_animation_panel != null) && (m_anim != null)) {
					m_animation_panel.startAnimation(m_anim);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Goes through the CharSequence override above, so the text lands in the message label and the
	 * spin starts.
	 */
	public void setTitle(int titleId) {
		if (m_main_Panel != null) {
			setTitle(SystemUtil.GetStringByResid(titleId));
		}
	}

}
