package com.ct108.tcysdk.listener;

public interface OnMusicPlayListener {

	void onMusicPlayStart();

	/**
	 * Pairs with onMusicPlayStart for the same playback.
	 */
	void onMusicPlayDone();
}
