/*
 * Accessibility wrapper whose init does nothing and which always reports itself disabled.
 */
package com.lantefen.utils.accessibility;

import android.content.Context;

public class Accessibility3 extends AccessibilityWrapper {
    @Override
    public void init(Context context) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }
}
