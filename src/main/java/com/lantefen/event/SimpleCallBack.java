/*
 * Callback receiving an integer event code and an object; each caller defines the codes.
 */
package com.lantefen.event;

public interface SimpleCallBack
{
	public void SimpleCallBack(int eventModel, Object ob);
}
