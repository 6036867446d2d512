package com.zaltaria.tytx.service;

import com.zaltaria.tytx.MyApp;

/**
 * Unpacks the bundled resource and guide archives off the UI thread.
 */
public class ResourceUnzipRunnable implements Runnable {
	@Override
	public void run() {
		// Runs on the caller's thread, so the caller must hand this runnable to a background
		// thread.
		MyApp.resourceUnzip();
	}
}
