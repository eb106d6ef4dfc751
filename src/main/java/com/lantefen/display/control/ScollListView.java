/*
 * A ListView that, when dragged down while already at its top, shifts its content by half the drag
 * distance and then animates it back. dispatchTouchEvent feeds each event to a GestureDetector
 * whose onScroll decides whether the list is over-pulled and records this in m_OutOverModel and
 * m_IsOutOver. It then reports to m_ScrollOverCallBack with 0 for an over-pull and 1 for a normal
 * scroll. After every event the offset is reset with scrollTo(0,0) and a 1000 ms translate
 * animation, before ListView's own handling runs.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ListView;

import com.lantefen.event.SimpleCallBack;

/**
 * 拉过列表顶端时会偏移并回弹的listview
 * 
 */
public class ScollListView extends ListView {
	public ScollListView(Context context) {
		super(context);
		this.setCacheColorHint(Color.TRANSPARENT);  
	}

	@Override 
	public boolean dispatchTouchEvent(MotionEvent event) { 
		// The mode is reset on every event, so only a scroll handled in this event can report an
		// over-pull.
		m_OutOverModel = 0;
		int act = event.getAction();
 
		if ((act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)
				&& m_IsOutOver) {
			m_IsOutOver = false;
		}

		// In this listener only onScroll can return true, and only on its over-pull branch. A
		// false result clears the over-pull state; a true one notifies the callback and marks the
		// list as over-pulled.
		if (gestureDetector.onTouchEvent(event) == false){
			m_IsOutOver = false;
		}else {
			if (m_ScrollOverCallBack != null) {
				//0是滚动超过，1是普通滚动
				m_ScrollOverCallBack.SimpleCallBack(m_OutOverModel == 1 ? 0 : 1, this);
			}
			m_IsOutOver=true;
		}  
		
		// 负top表明滚动条滚过的距离，动画回弹到原位
		Rect rect = new Rect();
		this.getLocalVisibleRect(rect);

		TranslateAnimation am = new TranslateAnimation(0, 0, -rect.top, 0);
		am.setDuration(1000);
		this.startAnimation(am);  
		// This undoes the offset at once; the animation started above supplies the visible slide
		// back.
		scrollTo(0, 0);
        
		return super.dispatchTouchEvent(event);
	}

	private boolean m_IsOutOver = false;
	
	public int m_OutOverModel = 0;
	private int m_OutOverWidth;

	public SimpleCallBack m_ScrollOverCallBack; 

	GestureDetector gestureDetector = new GestureDetector(
			new GestureDetector.OnGestureListener() {

				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					return false;
				}

				@Override
				public void onShowPress(MotionEvent e) {

				}

				@Override
				public boolean onScroll(MotionEvent e1, MotionEvent e2,
						float distanceX, float distanceY) {
					int pos = getFirstVisiblePosition();
					int endpos = getLastVisiblePosition();
					int fnum = getCount();
					// If the list is already over-pulled but shows neither its first nor its last
					// item, the offset is dropped and the event is not consumed.
					if (m_IsOutOver && pos != 0 && endpos != fnum - 1 ) {
						scrollTo(0, 0);
						m_OutOverModel = 0;
					}else {
						// The child index and the adapter position match only when pos is 0, which
						// is the case the top check below relies on.
						View v = getChildAt(pos);
						boolean scoll_end = false;
						if (m_IsOutOver == false) {
							// The anchor Y is recorded only while not yet over-pulled, so it marks
							// where the over-pull began.
							m_OutOverWidth = (int) e2.getRawY();// 向下偏移高
						}
						if (v != null
								&& (m_IsOutOver || (pos == 0
										&& v.getTop() == 0 && distanceY < 0))) {// 超过列表顶端，会向下偏移
							m_OutOverModel = 1;// 表达式为真的话，向下偏移
							// For an anchor at 500 and a finger at 700, wid is -200, so
							// scrollTo(0, -100) draws the content 100 px lower.
							int wid = m_OutOverWidth - (int) e2.getRawY();
							scrollTo(0, wid / 2);
							scoll_end = true;
						} else {
							m_OutOverModel = 0;
						}
						return scoll_end;
					}					
					return false;
				}

				@Override
				public void onLongPress(MotionEvent e) {

				}

				@Override
				public boolean onFling(MotionEvent e1, MotionEvent e2,
						float velocityX, float velocityY) {
					return false;
				}

				@Override
				public boolean onDown(MotionEvent e) {
					return false;
				}
			});

	public ScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setCacheColorHint(Color.TRANSPARENT);
	}
}
