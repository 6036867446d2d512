/*
 * Button that spins itself around its centre to follow the device orientation. It keeps a running
 * angle so that each new animation starts where the last one ended.
 */
package com.zaltaria.tytx.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.RotateAnimation;
import android.widget.Button;

public class CaptureButton extends Button {
	private long time = 200;
	private float nowAngle = 0;
	private RotateAnimation rotateAnimation;

	public CaptureButton(Context context) {
		super(context);
	}

	public CaptureButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CaptureButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRotateAnimationTime(float time) {
		this.time = (long) time;
	}

	public void rotate(float tag, float direction) {
		int y = this.getMeasuredHeight() / 2;
		int x = this.getMeasuredWidth() / 2;
		// A turn of 270 is replaced by 90 in the other direction, so the button takes the short
		// way round.
		int targetAngle = (int) (direction - tag);
		if (targetAngle == 270) {
			targetAngle = -90;
		} else if (targetAngle == -270) {
			targetAngle = 90;
		}
		Log.e("test", "test:" + targetAngle + "," + direction);
		// The animation runs to the unwrapped angle, and only the stored angle is wrapped into
		// 0..359. For example, nowAngle 0 with a step of -90 animates from 0 to -90 and stores
		// 270.
		float tmpAngle = nowAngle + targetAngle;
		if (tmpAngle >= 360) {
			rotateAnimation = getRotateAnimation(tmpAngle, time, x, y);
			tmpAngle = tmpAngle % 360;
		} else if (tmpAngle < 0) {
			rotateAnimation = getRotateAnimation(tmpAngle, time, x, y);
			tmpAngle += 360;
		} else {
			rotateAnimation = getRotateAnimation(tmpAngle, time, x, y);
		}
		this.startAnimation(rotateAnimation);
		// This is updated after the animation is built because getRotateAnimation reads nowAngle
		// as its start angle.
		nowAngle = tmpAngle;
	}

	private RotateAnimation getRotateAnimation(float angle, long time, int x,
			int y) {
		RotateAnimation tmpAnimation = new RotateAnimation(nowAngle, angle, x,
				y);
		tmpAnimation.setDuration(time);
		tmpAnimation.setFillAfter(true);
		return tmpAnimation;
	}
}
