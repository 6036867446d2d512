/*
 * Shows and hides a full-screen panel found in the given Activity, and can lift its content area.
 * The constructor looks up the background and content views, makes a tap on the background hide
 * the panel, and starts hidden. doUp raises the content by 48 dp once by changing its bottom
 * margin, and doReset sets that margin back to 0. If setup fails, getViewFailed makes every call
 * except isVisible do nothing.
 */
package com.zaltaria.tytx.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zaltaria.tytx.R;

/**
 * 
 * 功能说明： 描述：点击MARKER后调出选项UI
 */
public class SceneClick {

	private LinearLayout ll_main_bg;

	private RelativeLayout rv_content;

	private Activity activity;

	/**
	 * Set when a lookup or cast in init throws, so later calls don't use null views.
	 */
	private boolean getViewFailed = false;

	/**
	 * Keeps doUp from adding the margin again until doReset runs.
	 */
	private boolean isUp = false;

	public SceneClick(Activity aty) {
		this.activity = aty;
		init();
	}

	/**
	 * 
	 * <p>
	 * Title: init
	 * <p>
	 * Description: 描述：init 方法
	 * 
	 */

	private void init() {
		try {
			ll_main_bg = (LinearLayout) activity.findViewById(R.id.ll_main_bg);
			rv_content = (RelativeLayout) activity.findViewById(R.id.rv_content);
			ll_main_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
				}
			});
			Log.e(getClass().getName(), "init OK");
			hide();
		} catch (Exception e) {
			e.printStackTrace();
			getViewFailed = true;
		}
	}

	/**
	 * 
	 * <p>
	 * Title: show
	 * <p>
	 * Description: 描述：显示
	 * 
	 */
	public void show() {
		if (getViewFailed)
			return;
		ll_main_bg.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * <p>
	 * Title: hide
	 * <p>
	 * Description: 描述：隐藏
	 * 
	 */
	public void hide() {
		if (getViewFailed)
			return;
		ll_main_bg.setVisibility(View.GONE);
	}

	/**
	 * 
	 * <p>
	 * Title: isVisible
	 * <p>
	 * Description: 描述：是否可见
	 * 
	 */
	public boolean isVisible() {
		return ll_main_bg.getVisibility() == View.VISIBLE;
	}

	/**
	 * 
	 * <p>
	 * Title: doUp
	 * <p>
	 * Description: 描述：上移
	 * 
	 */
	public void doUp(View v) {
		if (getViewFailed)
			return;
		// v is only checked for null; the lift is applied to rv_content, not to v.
		if (isUp || v == null)
			return;
		int newLength = dp2Px(activity, 48);
		move(newLength);
		isUp = true;
	}

	/**
	 * 
	 * <p>
	 * Title: doReset
	 * <p>
	 * Description: 描述：还原
	 * 
	 */
	public void doReset() {
		if (getViewFailed)
			return;
		move(0);
		isUp = false;
	}

	// 按比例换算长度
	private int dp2Px(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: 48 dp at density 3.0 gives 144.5, so 144.
		return (int) (dp * scale + 0.5f);
	}

	private void move(int i) {
		Log.e("test", "" + i);
		// The cast requires rv_content to sit inside a LinearLayout; any other parent type throws
		// ClassCastException here.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) rv_content
				.getLayoutParams();
		if (lp != null) {
			Log.e("test", "layoutParams!null");
			lp.bottomMargin = i;
			// Setting the params back is what makes the view lay out again with the new margin.
			rv_content.setLayoutParams(lp);

		}
	}

}
