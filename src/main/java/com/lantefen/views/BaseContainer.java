/*
 * Base for container views that take the launching intent from an owning ContainerFrom or from one
 * set directly. They look up child views in the frame that BaseFrom inflates.
 */
package com.lantefen.views;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.lantefen.ContainerFrom;

public abstract class BaseContainer extends BaseFrom {

    private ContainerFrom callFrom = null;
    private Intent callParam = null;

    public BaseContainer(Context context, ContainerFrom baseWindows) {
        super(context);

        setBaseForm(baseWindows);
    }

    public void setBaseForm(ContainerFrom baseWindows) {
        callFrom = baseWindows;
    }

    public void setIntent(Intent Parmes) {
        callParam = Parmes;
    }

    public Intent getIntent() {
        // The owner's intent wins, so callParam is returned only while no owner is set.
        return (callFrom != null) ? callFrom.getIntent() : callParam;
    }

    public ContainerFrom getBaseFrom() {
        return (callFrom != null) ? callFrom : null;
    }

    public View findViewByResId(int LayoutId) {
        // Returns null until setFrameByResId has stored an inflated frame.
        return (m_ParentFrame != null) ? m_ParentFrame.findViewById(LayoutId) : null;

    }

    /**
     * @说明: 页面创建事件
     */
    public abstract void onCreateView(Object in);

    /**
     * @说明: 页面销毁通知事件
     */
    public abstract void onDestroyView(Object in);
}
