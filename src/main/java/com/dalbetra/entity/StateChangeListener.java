package com.dalbetra.entity;

/**
 * Reports the state of the selected play window of a PlayLayout. position is the window's index.
 */
public interface StateChangeListener {
	void isPlaying(int position, boolean isPlaying);

	void isRecord(int position, boolean isRec);

	void isAudio(int position, boolean isAudio);

	void stateChange(int position, int state, String error_info);

	void isTalk(int position, boolean isTalk);

	void showControlBtn(int p, boolean showBtn);

	void isMainStream(int position, int streamType);
}
