/*
 * A callback through which the in-call controls report actions and video display changes.
 */
package com.lantefen.ui.incall;

/**
 * Receives the in-call actions (hang up, answer, mute, speaker, DTMF, ...) by number.
 */
public interface IOnCallActionTrigger {
	void onTrigger(int whichAction);

	void onDisplayVideo(boolean isActive);
}
