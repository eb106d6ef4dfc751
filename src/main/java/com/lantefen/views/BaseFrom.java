/*
 * Keeps the creating context and inflates layout resources through the system LayoutInflater. It
 * stores one inflated view as the frame that subclasses search for children.
 */
package com.lantefen.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFrom extends View {

    protected Context m_ParentContext = null;
    protected View m_ParentFrame = null;

    public BaseFrom(Context context) {
        super(context);

        m_ParentContext = context;
    }

    public BaseFrom(Context context, AttributeSet attrs) {
        super(context, attrs);

        m_ParentContext = context;
    }

    public View getParentFrame() {
        return m_ParentFrame;
    }

    public Boolean setFrameByResId(int LayoutID) {

        m_ParentFrame = getFrameByResId(LayoutID);
        // True only when inflation produced a view; the previous frame is replaced either way,
        // even by null.
        return (m_ParentFrame != null) ? true : false;
    }

    public View getFrameByResId(int LayoutID) {

        View frame = null;
        if (m_ParentContext != null) {
            LayoutInflater mInflater = (LayoutInflater) m_ParentContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (mInflater != null) {
                // The root passed is whatever findViewById returns for the layout id, cast to
                // ViewGroup; when that lookup finds nothing, the layout is returned unattached.
                frame = mInflater.inflate(LayoutID, (ViewGroup) findViewById(LayoutID));
            }
        }
        return frame;
    }
}
