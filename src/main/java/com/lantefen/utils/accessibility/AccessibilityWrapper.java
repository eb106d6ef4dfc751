/*
 * An abstract base whose subclasses set up with a context and report whether accessibility is on.
 */
package com.lantefen.utils.accessibility;

import android.content.Context;

/**
 * Base of the accessibility variants.
 */
public abstract class AccessibilityWrapper {
	public abstract void init(Context context);

	public abstract boolean isEnabled();
}
