/*
 * Carries a sender, an event parameter and an optional extra value between callbacks, plus the
 * ExecUiThread that delivered it and whether delivery ran on the UI thread.
 */
package com.lantefen.event;

public class CallBackArges
{
	private Object m_value = null;
	private Object m_params = null;
	private Object m_execThread = null;
	private Object m_otherValue = null;

	public boolean isUiThread = false;

	public CallBackArges(Object sender, Object args) {
		this.m_value = sender;
		this.m_params = args;
	}

	public CallBackArges(Object sender, Object args, Object Other) {
		this.m_value = sender;
		this.m_params = args;
		this.m_otherValue = Other;
	}

	public CallBackArges() {
		this(null, null);
	}

	public CallBackArges(Object sender) {
		this(sender, null);
	}

	public Object getObject() {
		return m_value;
	}

	public Object getEventParam() {
		return m_params;
	}

	public Object getOhterParam() {
		return m_otherValue;
	}

	public void setEventParam(Object eventAges) {
		m_params = eventAges;
	}

	public void setObject(Object sender) {
		this.m_value = sender;
	}

	public void setDisplayThread(Object Agent) {
		this.m_execThread = Agent;
	}

	/**
	 * Returns the stored object only when its runtime class name equals ExecUiThread's exactly, so
	 * a subclass instance or any other object gives null.
	 */
	public ExecUiThread getDisplayThread() {
		ExecUiThread selector = null;
		if (m_execThread != null
				&& ExecUiThread.class.getName().equals(
						m_execThread.getClass().getName())) {
			selector = (ExecUiThread) m_execThread;
		}
		return selector;
	}

}
