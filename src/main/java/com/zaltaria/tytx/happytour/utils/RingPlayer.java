/*
 * Holds one shared MediaPlayer through getShareRingPlayer and mirrors it in a state field.
 * onlinePlay releases any current player and starts the new source synchronously, while
 * pausePlayback and stopPlayback move the state. Each change is sent to listeners through
 * onStateChanged plus one callback for the event. The end of playback is routed through
 * stopPlayback. Notifications iterate over a snapshot, so a listener can add or remove itself
 * inside a callback.
 */
package com.zaltaria.tytx.happytour.utils;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

/** Shared audio-file player (MediaPlayer) that reports start, pause, stop and errors to listeners. */
public class RingPlayer {

	public interface OnStateChangedListener {
		void onStateChanged(int state);

		void onPauseEvent(String url, float percentage);

		void onStartOnlinePlay(String url);

		void onOnlinePlayStop();

		void onError(int error);
	}

	public static final int STOPPED_STATE = 0;
	public static final int PLAYING_STATE = 1;
	public static final int PAUSED_STATE = 2;

	private static RingPlayer sharePlayer;

	public String currentPlayPath = "";
	/**
	 * addListener skips an entry that equals one already present, so each listener is called once
	 * per event.
	 */
	private final List<OnStateChangedListener> listeners = new ArrayList<OnStateChangedListener>();
	private MediaPlayer player;
	private int state = STOPPED_STATE;
	private int playMode = 0;

	public static synchronized RingPlayer getShareRingPlayer() {
		if (sharePlayer == null) {
			sharePlayer = new RingPlayer();
		}
		return sharePlayer;
	}

	public void addListener(OnStateChangedListener l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}

	public void removeListener(OnStateChangedListener l) {
		listeners.remove(l);
	}

	private List<OnStateChangedListener> copy() {
		return new ArrayList<OnStateChangedListener>(listeners);
	}

	public int state() {
		return state;
	}

	/** 0 = manual (footprint/map) play, 1 = automatic tour play. */
	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}

	private void setState(int s) {
		state = s;
		for (OnStateChangedListener l : copy()) {
			l.onStateChanged(s);
		}
	}

	/** Plays a file path or URL from the start; the title is not shown, playMode as setPlayMode. */
	public void onlinePlay(String path, String title, int playMode) {
		release();
		this.playMode = playMode;
		currentPlayPath = path;
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stopPlayback();
			}
		});
		try {
			player.setDataSource(path);
			// prepare() is synchronous, so for a URL the calling thread waits here until the
			// source is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure, listeners get STOPPED and then onError(-1); currentPlayPath still holds
			// the failed path.
			release();
			setState(STOPPED_STATE);
			for (OnStateChangedListener l : copy()) {
				l.onError(-1);
			}
			return;
		}
		setState(PLAYING_STATE);
		for (OnStateChangedListener l : copy()) {
			l.onStartOnlinePlay(path);
		}
	}

	public void pausePlayback() {
		// A pause while paused or stopped does nothing, so listeners never get a second pause
		// event.
		if (state != PLAYING_STATE) {
			return;
		}
		player.pause();
		// Example: position 30000 ms in a 120000 ms track gives 0.25. A duration of 0 or below
		// gives 0 instead of dividing by it.
		float percentage = player.getDuration() > 0 ? player.getCurrentPosition() / (float) player.getDuration() : 0;
		setState(PAUSED_STATE);
		for (OnStateChangedListener l : copy()) {
			l.onPauseEvent(currentPlayPath, percentage);
		}
	}

	public void stopPlayback() {
		// With no player this returns silently, so a stop after an error or an earlier stop sends
		// no events.
		if (player == null) {
			return;
		}
		release();
		setState(STOPPED_STATE);
		for (OnStateChangedListener l : copy()) {
			l.onOnlinePlayStop();
		}
	}

	private void release() {
		if (player != null) {
			player.release();
			player = null;
		}
		// The state is reset without notifying anyone; callers that need listeners told call
		// setState afterwards.
		state = STOPPED_STATE;
	}

	/** "mm:ss/mm:ss" position and length of the current audio. */
	public String getPlayProgress() {
		if (player == null) {
			return time(0) + "/" + time(0);
		}
		return time(player.getCurrentPosition()) + "/" + time(player.getDuration());
	}

	private static String time(int ms) {
		// Example: 125400 ms gives 125 s, shown as "02:05"; negative values count as 0.
		int s = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", s / 60, s % 60);
	}
}
