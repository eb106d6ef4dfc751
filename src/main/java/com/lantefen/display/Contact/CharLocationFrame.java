/*
 * Draws an alphabet bar (A to Z, then '#') at the right edge, with a movable focus marker and a
 * popup that shows the current letter. Touches on the bar go to a GestureDetector: pressing shows
 * the marker, dragging moves it to the finger's Y, and each Y is mapped to a letter that is sent
 * to the registered callback once per change. Release, tap, fling and long press reset the bar.
 * The Y-to-letter mapping relies on row sizes computed in onLayout, so it works only after a
 * layout in which the bar image has a width.
 */
package com.lantefen.display.Contact;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantefen.event.SimpleCallBack;
import com.lantefen.views.WindowsApi;
import com.zenrelin.R;

public class CharLocationFrame extends FrameLayout {
	SimpleCallBack m_charChangeEvent;
	String m_charlist;
	/**
	 * Holds the last letter sent: a character code (65 to 90 for A to Z), 26 for '#', or -1 when
	 * nothing is selected. It suppresses repeated callbacks.
	 */
	int selectLetter=-1;
	public CharLocationFrame(Context context) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_frame = mInflater.inflate(R.layout.letter_frame, null, false);
		m_frame.setVisibility(GONE);
		this.addView(m_frame);
		m_scoll_frame = mInflater.inflate(R.layout.letter_scoll_frame, null,
				false);
		// Short screens drop the bar padding; CreateCharImage uses the same 800 px threshold to
		// fall back to a stock drawable.
		if (WindowsApi.screenHeight<800) {
			m_scoll_frame.setPadding(0, 0, 0, 0);
		}
		this.addView(m_scoll_frame, new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
		m_Text = (TextView) m_frame
				.findViewById(R.id.control_letter_view_lettertext);
		m_imageItem = (ImageView) m_scoll_frame
				.findViewById(R.id.scollerletter_list);
		m_imageSelect = (ImageView) m_scoll_frame
				.findViewById(R.id.scollerletter_focus);

		m_scoll_frame.setOnTouchListener(charTouchClick);
		m_scoll_frame.setLongClickable(true);

		m_gesture = new GestureDetector(new GestureEvent());
	}

	public void SetCharChangeCallBack(SimpleCallBack callBack) {
		m_charChangeEvent = callBack;
	}

	public void SetCharList(String charlist) {
		m_charlist = charlist;

	}

	View.OnTouchListener charTouchClick = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {
			boolean ret = true;
			// ACTION_UP is handled here and not passed to the detector, so every release resets
			// the bar.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				CharChange();
			} else {
				ret = m_gesture.onTouchEvent(event);
			}
			return ret;
		}
	};

	GestureDetector m_gesture;

	TextView m_Text;
	ImageView m_imageItem;
	ImageView m_imageSelect;
	View m_frame = null;

	View m_scoll_frame = null;

	private int m_itemHeight = 0;

	private int m_selectImageHeight = 0;// 选择图片宽度
	private int m_spaceHeight = 0;// 每个控件的高度

	Bitmap itemImage = null;

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Pins the bar to the right edge: its left side is the frame width minus the bar's own
		// width.
		int scoll_x = this.getWidth() - m_scoll_frame.getWidth();
		m_scoll_frame.layout(scoll_x, top, right, bottom);
		if (this.getHeight() != m_itemHeight) {
			if (itemImage == null) {
				itemImage = CreateCharImage();
			}
			if (itemImage != null) {
				m_imageItem.setImageBitmap(itemImage);
			} else {
				m_imageItem.setImageResource(R.drawable.scroll_letter_img);
			}
			// m_itemHeight is stored only once the image has a width, so this block runs again on
			// later layouts until it does.
			if (m_imageItem.getWidth() > 0) {
				m_itemHeight = this.getHeight();
				int controlWidth = m_imageItem.getWidth();

				// Splits the height into 28 rows, so 560 px gives 20 px rows; the drag mapping
				// skips the first two rows.
				m_spaceHeight = m_itemHeight / 28;
				m_selectImageHeight = WindowsApi.GetScreenSize(14);
				int focusImageWidth = m_selectImageHeight;
				// 设定焦点图片的位置
				AbsoluteLayout.LayoutParams view_para = (AbsoluteLayout.LayoutParams) m_imageSelect
						.getLayoutParams();
				// Centres the marker: a bar 40 wide and a marker 28 wide give (12 / 2) + 0.9 =
				// 6.9, truncated to 6.
				view_para.x = (int) ((controlWidth - focusImageWidth) / 2 + 0.9);
				m_imageSelect.setLayoutParams(view_para);

			}
		}
	}

	private Bitmap CreateCharImage() {
		if (WindowsApi.screenHeight < 800) {
			return null;
		}
		Bitmap returnBitMap = Bitmap.createBitmap(m_imageItem.getWidth(),
				WindowsApi.screenHeight, Bitmap.Config.ARGB_8888);
		Canvas cas = new Canvas(returnBitMap);
		cas.save();
		Paint ppPaint = new Paint();
		ppPaint.setColor(Color.GRAY);
		ppPaint.setAntiAlias(true);
		ppPaint.setTextSize(WindowsApi.GetScreenSize(15));
		ppPaint.setTypeface(Typeface.DEFAULT_BOLD);
		int chatValue = 65;

		// Each glyph gets its own row of screenHeight / 27 (integer division) and is centred
		// horizontally, with its baseline at i * row + 4; at 1080 px the rows are 40 px and 'A'
		// lands at 44.
		float itemHeight = WindowsApi.screenHeight / 27;
		float font_w = 0;
		font_w = (returnBitMap.getWidth() - font_w) / 2;
		for (int i = 1; i < 27; i++) {
			String chatLetter = String.valueOf((char) chatValue);
			font_w = ppPaint.measureText(chatLetter);
			font_w = (returnBitMap.getWidth() - font_w) / 2;
			cas.drawText(chatLetter, font_w, i * itemHeight + 4, ppPaint);
			chatValue += 1;
		}
		ppPaint.setTextSize(WindowsApi.GetScreenSize(16));

		String chatLetter = "#";
		font_w = ppPaint.measureText(chatLetter);
		font_w = (returnBitMap.getWidth() - font_w) / 2;
		cas.drawText(chatLetter, font_w, 27 * itemHeight + 4, ppPaint);
		cas.restore();
		return returnBitMap;
	}

	private void CharChange() {
		// Clearing selectLetter lets the next drag report the same letter again.
		selectLetter=-1;
		m_imageItem.setBackgroundResource(R.drawable.letter_img);
		m_imageSelect.setVisibility(GONE);
		m_frame.setVisibility(GONE);

	}

	private class GestureEvent extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			CharChange();
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			CharChange();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Drags within m_selectImageHeight of the top or bottom edge are ignored and leave the
			// marker where it was.
			if (!(e2.getY() < m_selectImageHeight || e2.getY() >= m_itemHeight
					- m_selectImageHeight)) {
				SetCharImageByLocation((int) e2.getY());
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			CharChange();
			super.onLongPress(e);
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			CharChange();
			return false;
		}

		public boolean onDown(MotionEvent e) {
			m_imageSelect.setVisibility(VISIBLE);
			m_imageItem.setBackgroundResource(R.drawable.letter_sel_img);
			SetCharImageByLocation((int) e.getY());
			return super.onDown(e);
		}

		public GestureEvent() {
		}

		void SetCharImageByLocation(int Y) {
			String CallLetter;
			AbsoluteLayout.LayoutParams view_para = (AbsoluteLayout.LayoutParams) m_imageSelect
					.getLayoutParams();
			AbsoluteLayout.LayoutParams newParmes = new AbsoluteLayout.LayoutParams(
					view_para.width, view_para.height, view_para.x, Y);
			m_imageSelect.setLayoutParams(newParmes);
			if (m_charChangeEvent != null) {
				// Maps Y to a letter after skipping two rows: with 20 px rows, Y = 100 gives (100
				// - 40) / 20 = 3, which is sent as 'D'. Index 26 is '#', and an index outside 0 to
				// 26 only moves the marker.
				int letterIndex = (Y - (m_spaceHeight * 2)) / m_spaceHeight;
				if (letterIndex<0||letterIndex>26) {
					return;
				}
				if (letterIndex < 26) {// 如果没有移动到#出
					CallLetter = "#";
					letterIndex += 65;
					if (letterIndex==selectLetter) {
						return;
					}
					selectLetter=letterIndex;
					CallLetter = String.valueOf((char) letterIndex);
				} else if(selectLetter!=letterIndex) 
				{
					selectLetter=letterIndex;
					CallLetter = "#";
				}else {
					return;
				}
				m_Text.setText(CallLetter);
				if (m_frame.getVisibility() == GONE) {
					m_frame.setVisibility(VISIBLE);
				}
				// The callback always receives code 0 and the letter as a one-character string.
				m_charChangeEvent.SimpleCallBack(0, CallLetter);
			}
		}
	}
}
