/*
 * TextView that draws its own string at a baseline chosen by the caller. The text is centred when
 * it fits the given width; otherwise a Handler loop scrolls it left one pixel every 50 ms. setText
 * resets the position and schedules the first tick after two seconds. Detaching stops the loop and
 * reattaching restarts it.
 */
package com.zaltaria.tytx.curtain;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.zaltaria.tytx.happytour.utils.GenUtil;

public class MoveTextView extends TextView {
	private String TAG = "MoveTextView";

	private String mText;
	private float mCoordinateX;
	private float mTextWidth;
	public boolean mStopMarquee;

	private float containvidth;
	int dis_top;

	public MoveTextView(Context context) {
		super(context);
	}

	public MoveTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setText(String text, int wid, int dis_tops) {
		mText = text;
		GenUtil.print(TAG, "mText:"+mText);
		GenUtil.print(TAG, "dis_top:"+dis_top);
		dis_top = dis_tops;
		mTextWidth = getPaint().measureText(mText);
		containvidth = wid;
		if (containvidth > mTextWidth) {
			mCoordinateX = (containvidth - mTextWidth) / 2;
		}
		else {
			mCoordinateX = 0;
		}
		invalidate();
		// Removing the pending tick first keeps only one tick queued, so repeated setText calls do
		// not speed up the scroll.
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		mHandler.sendEmptyMessageDelayed(0, 2000);
	}

	@Override
	protected void onAttachedToWindow() {
		mStopMarquee = false;
		if (!isEmpty(mText)) {
			mHandler.removeMessages(0);
			mHandler.sendEmptyMessageDelayed(0, 2000);
		}
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		mStopMarquee = true;
		if (mHandler.hasMessages(0)) {
			mHandler.removeMessages(0);
		}
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isEmpty(mText)) {
			// dis_top is passed as the y of the text baseline, not as a top offset.
			canvas.drawText(mText, mCoordinateX, dis_top, getPaint());
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Two pixels of slack let text slightly wider than the box count as fitting, so it
				// is centred rather than scrolled.
				if (containvidth + 2 >= mTextWidth) {
					mCoordinateX = (containvidth - mTextWidth) / 2;
					invalidate();
					if (!mStopMarquee) {
						sendEmptyMessageDelayed(0, 2000);
					}
				} else {
					mCoordinateX -= 1;
					// The position wraps once the overflow has scrolled past. For example, width
					// 100 and text 150 reset after 50 ticks, about 2.5 s.
					if (Math.abs(mCoordinateX) >= mTextWidth - containvidth) {
						mCoordinateX = 0;
					}
					invalidate();
					if (!mStopMarquee) {
						sendEmptyMessageDelayed(0, 50);
					}
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	private boolean isEmpty(String string) {
		if (string == null) {
			return true;
		} else if (string.isEmpty()) {
			return true;
		}

		return false;
	}
}
