package com.zaltaria.tytx.service;

/**
 * Shared state of automatic narration: 0 idle, PLAYING_STATE, PREPARE_PLAY_STATE.
 */
public class AutoPlayLock {
	public static final int PLAYING_STATE = 1;
	public static final int PREPARE_PLAY_STATE = 4;

	private int state = 0;

	/**
	 * Synchronized so that narration threads reading and writing the state always see its latest
	 * value.
	 */
	public synchronized int getState() {
		return state;
	}

	public synchronized void setState(int state) {
		this.state = state;
	}
}
