package com.zaltaria.tytx.map;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Frame around the Google map view that reports every touch before the map handles it.
 */
public class TouchableWrapper extends FrameLayout {

	public interface OnGoogleMapTouchListener {
		void dispatchTouchEvent(MotionEvent ev);
	}

	private OnGoogleMapTouchListener listener;

	public TouchableWrapper(Context context) {
		super(context);
	}

	public void setOnGoogleMapTouchListener(OnGoogleMapTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (listener != null) {
			// The listener sees every event, including ones the map consumes. Its result cannot
			// stop delivery.
			listener.dispatchTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
}
