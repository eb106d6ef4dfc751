/*
 * Listener that ExecUiThread calls with a CallBackArges when work runs.
 */
package com.lantefen.event;

import java.util.EventListener;

public interface CallBackFunction extends EventListener
{
	public abstract void EventActivated(CallBackArges pe);
}
