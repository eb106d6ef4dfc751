/*
 * Holds a value for whether the microphone is muted and whether the speakerphone is on; equality
 * compares both flags.
 */
package com.lantefen.api;

/**
 * The audio routing of a call as the service reports it; each report is a new object that the
 * receiver may change.
 */
public class MediaState {
	public boolean isMicrophoneMute = false;
	public boolean isSpeakerphoneOn = false;

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof MediaState)) {
			return false;
		}
		MediaState other = (MediaState) o;
		return isMicrophoneMute == other.isMicrophoneMute && isSpeakerphoneOn == other.isSpeakerphoneOn;
	}

	@Override
	public int hashCode() {
		// Packs the two flags into 0-3, so muted with the speaker on gives 1 + 2 = 3, and equal
		// states hash alike.
		return (isMicrophoneMute ? 1 : 0) + (isSpeakerphoneOn ? 2 : 0);
	}
}
