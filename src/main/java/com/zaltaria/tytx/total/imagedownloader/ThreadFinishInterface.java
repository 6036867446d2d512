/*
 * Declares one no-argument callback, onThisThreadFinish, for implementers to receive.
 */
package com.zaltaria.tytx.total.imagedownloader;

public interface ThreadFinishInterface {
	/**
	 * 线程结束的方法
	 */
	public void onThisThreadFinish();
}
