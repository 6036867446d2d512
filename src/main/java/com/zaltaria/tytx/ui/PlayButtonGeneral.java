/*
 * A Button whose background is driven by a repeating timer, as a play-state animation. After init,
 * a Timer fires every iRepeatTime ms and posts message 1 to a Handler, so setDrawable runs on the
 * Handler's thread. While playing, the button cycles drawableList. While stopped, it either cycles
 * drawableListDefault or shows one fixed resource. clear stops the timer.
 */
package com.zaltaria.tytx.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 功能说明： 描述：播放按钮
 */
public class PlayButtonGeneral extends Button {
	private List<Drawable> drawableList, drawableListDefault;
	private int notPlayRSID = -1;
	private Timer timer;
	private TimerTask timerTask;
	private int iRepeatTime = 300;
	/**
	 * Created with no Looper argument, so it uses the looper of the thread that builds the view;
	 * that thread is where the frames change.
	 */
	private Handler Handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1)
				setDrawable();
		}
	};
	private boolean isPlaying;
	public boolean isChangeDrawable = false;
	/**
	 * Frame indexes: start() resets now_position to 0, so the first playing tick shows index 1,
	 * while now_position_default starts at -1 so its first tick shows index 0.
	 */
	private int now_position = -1;
	private int now_position_default = -1;

	@SuppressLint("NewApi")
	public PlayButtonGeneral(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public PlayButtonGeneral(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayButtonGeneral(Context context) {
		super(context);
	}

	/**
	 * Stopped state shows the fixed notPlayRSID background rather than a cycling list.
	 */
	public void init(List<Drawable> drawableList, int notPlayRSID, int iRepeat) {
		this.iRepeatTime = iRepeat;
		this.drawableList = drawableList;
		this.notPlayRSID = notPlayRSID;
		setBackgroundResource(notPlayRSID);
		start();
	}

	/**
	 * Leaves notPlayRSID unchanged; setDrawable cycles drawableListDefault only while it is still
	 * -1.
	 */
	public void init(List<Drawable> drawableList,
			List<Drawable> drawableListDefault, int iRepeat) {
		this.iRepeatTime = iRepeat;
		this.drawableList = drawableList;
		this.drawableListDefault = drawableListDefault;
		start();
	}

	private void start() {
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				Handler.sendEmptyMessage(1);
			}
		};
		now_position = 0;
		isPlaying = false;
		// Runs the first tick at once, then every iRepeatTime ms, until clear cancels the timer.
		timer.schedule(timerTask, 0, iRepeatTime);
	}

	public void play(boolean b) {
		isPlaying = b;
	}

	public void clear() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@SuppressLint("NewApi")
	private void setDrawable() {
		// Ticks while hidden are skipped, and the frame index stays where it was.
		if (getVisibility() != VISIBLE)
			return;
		if (isPlaying) {
			// Wraps to the start after the last frame: with 3 frames the index goes 0, 1, 2, 0.
			if (drawableList.size() - now_position == 1)
				now_position = 0;
			else
				now_position++;
			setBackgroundDrawable(drawableList.get(now_position));
		} else {
			if (notPlayRSID == -1) {
				if (drawableListDefault.size() - now_position_default == 1)
					now_position_default = 0;
				else
					now_position_default++;
				setBackgroundDrawable(drawableListDefault.get(now_position_default));
			} else {
				// The fixed stopped background is set again only when isChangeDrawable is true.
				if (isChangeDrawable)
					setBackgroundResource(notPlayRSID);
			}
		}
	}
}
