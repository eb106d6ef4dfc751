/*
 * Fills this frame with views chosen by an id and, when it holds exactly two children, stacks
 * them: the second is pinned to the bottom at its measured height and the first fills the space
 * above. SetSubView only forwards to ShowControlView, which pairs the given id with -1001 and
 * walks the pair. The id is inflated as a layout resource into this frame or, when it is -1000,
 * replaced by a MainMenuBar of full width and wrapped height.
 */
package com.lantefen.display.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.lantefen.main.MainMenuBar;

public class ChildFrame extends FrameLayout {

	 int VewListId[]=null;
	MainMenuBar m_toolBar=null;
	
	public ChildFrame(Context context) {
		super(context);
	}

	public ChildFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void SetSubView(int ContentViewId)
	{
		ShowControlView(ContentViewId);
	}

	/**
	 * Views are added without removing earlier ones, so each call raises the child count that
	 * onLayout checks.
	 */
	public void ShowControlView(int ContentViewId ){
		// -1000 marks the tool bar, -1001 is a placeholder that is skipped
		VewListId = new int[]{ContentViewId,-1001};
		if (VewListId != null) {
			LayoutInflater layoutInflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int item : VewListId) {
				if (item == -1000) {
					m_toolBar = new MainMenuBar(getContext());
					m_toolBar.SetShowFrame(getContext(), null);
					addView(m_toolBar, new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.WRAP_CONTENT));
				} else if (item == -1001) {
					;
				} else {
					layoutInflater.inflate(item, this, true);
				}
			}
		}
	}
	
	@Override
    protected void onLayout(boolean b ,int x, int y, int width, int height) {

        super.onLayout(b,x, y, width, height);

        int count = getChildCount();

        // 当区域存在2个子视图的时候

        if (count == 2) {
            View viewa ;

            int buttonHeight;

           // 底部视图
            viewa = getChildAt(1);
            viewa.setVisibility(VISIBLE);
            buttonHeight = viewa.getMeasuredHeight();
            // Example: in a 1000 px high frame, a bottom view measuring 150 is placed at 850–1000
            // and the first child at 0–850.
            viewa.layout(0, getMeasuredHeight() - buttonHeight
                    , getMeasuredWidth(), getMeasuredHeight());

           // 定位视图中心区域的位置
            viewa = getChildAt(0);
            viewa.layout(0, 0
                    , getMeasuredWidth(), getMeasuredHeight() - buttonHeight);
        } else if (count > 2) {
			try {
				throw new Exception("view id list is Max threee layout");
			} catch (Exception e) {

			}
        }

    }
}
