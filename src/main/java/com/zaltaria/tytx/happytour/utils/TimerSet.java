package com.zaltaria.tytx.happytour.utils;

/** Lets an action through at most once per period: the first isValid() is true. */
public class TimerSet {

	private final int periodMs;
	private long last = -1;

	public TimerSet(int periodMs) {
		this.periodMs = periodMs;
	}

	public boolean isValid() {
		long now = System.currentTimeMillis();
		// Uses wall-clock time, so changing the device clock shifts or stretches the blocked
		// window.
		if (last >= 0 && now - last < periodMs) {
			return false;
		}
		last = now;
		return true;
	}
}
