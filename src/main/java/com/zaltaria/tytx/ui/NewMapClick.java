/*
 * Shows and hides the popup of action buttons for a map item (an ITourData) and reports which
 * button was tapped to one listener. The constructor looks up the popup's views in the given
 * Activity, wires every click handler, builds a grow animation and a shrink animation, and starts
 * hidden. show(td) remembers the item, turns each button on or off by the item's type, loads its
 * thumbnail and grows the buttons in. Any click shrinks the popup and then passes the item and a
 * MapClickState_ code to mOnMapClickStateChangedListener.
 */
package com.zaltaria.tytx.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.SubObject;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.image.RoundedImageView;

import java.io.File;

/**
 * 
 * 功能说明： 描述：点击MARKER后调出选项UI
 */
public class NewMapClick {

	private LinearLayout ll_main_bg;
	private RoundedImageView btn_main;
	private Button btn_play; // 播放
	private Button btn_more; // 显示详情
	private Button btn_guide; // 是否显示指南针
	private Button btn_calib; // 是否校准
	private TextView txt_enter;
	private TextView txt_name;
	private Activity activity;
	/**
	 * Set when any view lookup, cast or listener setup in init throws; once set, show, hide, doUp
	 * and doReset do nothing.
	 */
	private boolean getViewFailed = false;
	/**
	 * Item currently shown; each click handler passes this to the listener, and it stays null
	 * until show is called.
	 */
	ITourData td = null;
	ScaleAnimation showAction;
	ScaleAnimation hideAction;
	/**
	 * Set while the matching animation runs, so repeated show or hide calls during those 500 ms
	 * are ignored.
	 */
	boolean showAnmiLock = false;
	boolean hideAnmiLock = false;

	/**
	 * Lets doUp act only once until doReset clears it again.
	 */
	private boolean isUp = false;
	/**
	 * State codes passed to the listener, one per button plus Close for a tap on the background.
	 */
	public final static int MapClickState_Play = 1; // 播放音景
	public final static int MapClickState_Enter = 2; // 进入景区，景点
	public final static int MapClickState_Detail = 3; // 显示详情
	public final static int MapClickState_Close = 4; // 关闭接钮事件："消失"
	public final static int MapClickState_Guide = 5; // 点击指南针开关
	public final static int MapClickState_Calib = 6; // 点击校准按钮

	/**
	 * 
	 * 功能说明： 描述：按钮状态改变事件
	 */
	public interface OnMapClickStateChangedListener {
		void onMapClickStateChanged(ITourData td, int state);
	}

	/**
	 * Receives every button event; each handler checks it for null, so leaving it unset only hides
	 * the popup.
	 */
	public OnMapClickStateChangedListener mOnMapClickStateChangedListener = null;

	public NewMapClick(Activity aty) {
		this.activity = aty;
		init();
	}
	
	/**
	 * Reloads the thumbnail only when td2 has the same tour id as the item on screen, so a late
	 * image for another item cannot replace the current one.
	 */
	public void resetImage(ITourData td2) {
		if (td2 == null || td == null)
			return;
		if (td2.getTourId() == td.getTourId()) {
			String path = td.getThumbPath();
			if (new File(path).exists()) {
				Bitmap bm = ImageDownLoader.getInstance().showCacheBitmap(
						path);
				if (bm != null)
					btn_main.setImageBitmap(bm);
			}
		}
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
			btn_main = (RoundedImageView) activity.findViewById(R.id.btn_main);
			btn_play = (Button) activity.findViewById(R.id.btn_play);
			btn_more = (Button) activity.findViewById(R.id.btn_more);
			btn_guide = (Button) activity.findViewById(R.id.btn_guide);
			btn_calib = (Button) activity.findViewById(R.id.btn_calib);
			txt_enter = (TextView) activity.findViewById(R.id.txt_enter);
			txt_name = (TextView) activity.findViewById(R.id.txt_name);
			// Each handler starts the shrink animation before calling the listener, so the popup
			// always begins to close whatever the listener does.
			btn_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						MyApp.saveLog("mNewMapClick.show called",
								"markerClick.log");
						mOnMapClickStateChangedListener
								.onMapClickStateChanged(td,
										MapClickState_Enter);
					}
				}
			});
			btn_play.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener
								.onMapClickStateChanged(td,
										MapClickState_Play);
					}
				}
			});
			btn_more.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener
								.onMapClickStateChanged(td,
										MapClickState_Detail);
					}
				}
			});
			
			btn_guide.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener
								.onMapClickStateChanged(td,
										MapClickState_Guide);
					}
				}
			});
			
			btn_calib.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener
								.onMapClickStateChanged(td,
										MapClickState_Calib);
					}
				}
			});
			
			// A tap on the dim background reports Close with the current item, which may be null.
			ll_main_bg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hide();
					if (mOnMapClickStateChangedListener != null) {
						mOnMapClickStateChangedListener
								.onMapClickStateChanged(td,
										MapClickState_Close);
					}

				}
			});
			// Grows from scale 0 to 1 around the view's centre; the same instance is shared by all
			// buttons, so its listener runs once for each view it is started on.
			showAction = new ScaleAnimation(0f, 1f, 0f, 1f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			showAction.setDuration(500);
			showAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					showAnmiLock = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// Forces the final state to visible, so the buttons stay shown after the animation
				// ends.
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_main_bg.setVisibility(View.VISIBLE);
					btn_main.setVisibility(View.VISIBLE);
					btn_play.setVisibility(View.VISIBLE);
					btn_more.setVisibility(View.VISIBLE);
					btn_guide.setVisibility(View.VISIBLE);
					btn_calib.setVisibility(View.VISIBLE);
					showAnmiLock = false;
				}
			});

			hideAction = new ScaleAnimation(1f, 0f, 1f, 0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			hideAction.setDuration(500);
			hideAction.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					hideAnmiLock = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				// After shrinking, the background and buttons are set to GONE, which is what
				// isVisible reads.
				@Override
				public void onAnimationEnd(Animation animation) {
					ll_main_bg.setVisibility(View.GONE);
					btn_main.setVisibility(View.GONE);
					btn_play.setVisibility(View.GONE);
					btn_more.setVisibility(View.GONE);
					btn_guide.setVisibility(View.GONE);
					btn_calib.setVisibility(View.GONE);
					hideAnmiLock = false;
				}
			});

			// Starts hidden; this runs after both animations exist because hide needs hideAction.
			hide();
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are only printed; the flag keeps later calls from touching null views.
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
	public void show(ITourData td) {
		// td and the name label are updated even when the lock check below returns early, so a
		// click during the grow animation still reports this newest item.
		this.td = td;
		
		if(td == null){
			MyApp.saveLog("mNewMapClick.show td is null", "markerClick.log");
		}else{
			MyApp.saveLog("mNewMapClick.show called " + td.getTourName(), "markerClick.log");
		}
		
		if (txt_name != null && td != null) {
			txt_name.setText(td.getTourName());
		}
		MyApp.saveLog("getViewFailed = " + getViewFailed, "markerClick.log");
		MyApp.saveLog("showAnmiLock = " + showAnmiLock, "markerClick.log");
		// Skips the rest while views are missing or a grow animation is running.
		if (getViewFailed || showAnmiLock)
			return;
		// Clears any previous thumbnail first, so an item whose cached image is missing shows no
		// picture rather than the last one.
		btn_main.setImageBitmap(null);
		// 当ITourData不为空的时候
		if (td != null) {
			// 让所有按钮可用
			btn_play.setEnabled(true);
			btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
			btn_more.setEnabled(true);
			btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
			btn_guide.setEnabled(true);
			btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
			btn_calib.setEnabled(true);
			btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
			// 主按钮的图片设置
			String path = td.getThumbPath();
			if (new File(path).exists()) {
				Bitmap bm = ImageDownLoader.getInstance().showCacheBitmap(path);
				if (bm != null)
					btn_main.setImageBitmap(bm);
			}
			// 判断是否为景区 景点信息
			if (td instanceof SceneObject || td instanceof SubObject
					|| td instanceof CityObject || td instanceof CountryObject) {
				// Only scenes, sub objects, cities and countries can be entered, so only they
				// enable the main button and get the enter label.
				String strEnter = activity.getResources().getString(R.string.enter_scene_detail);
				txt_enter.setText(strEnter);
				btn_main.setEnabled(true);
			} else {
				// 不是上述信息的时候 主按钮不可点
				txt_enter.setText("");
				if(td instanceof SpotPlace){
					SpotPlace sp=(SpotPlace)td;
					// Detail stays on up to type 105 and turns off above it: type 105 enables
					// btn_more, type 106 disables it.
					if(sp.getType()>105){
						btn_more.setEnabled(false);
						btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					}else{
						btn_more.setEnabled(true);
						btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more);
					}
				}
				btn_main.setEnabled(false);
			}
			// A SubObject passes the enter check above, so with object_type_id 100 only the main
			// enter button stays usable.
			if (td instanceof SubObject) {
				SubObject so = (SubObject) td;
				// 此类对象只支持进入，其余按钮设置为不可用
				if (so.object_type_id == 100) {
					btn_play.setEnabled(false);
					btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					btn_more.setEnabled(false);
					btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					btn_guide.setEnabled(false);
					btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
					btn_calib.setEnabled(false);
					btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
				}
			}
		} else {
			// everything is disabled
			btn_play.setEnabled(false);
			btn_play.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			btn_more.setEnabled(false);
			btn_more.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			btn_guide.setEnabled(false);
			btn_guide.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
			btn_calib.setEnabled(false);
			btn_calib.setBackgroundResource(R.drawable.bg_special_disease_circle_more_2);
		}
		// The background appears at once, while the buttons and name grow in over 500 ms.
		ll_main_bg.setVisibility(View.VISIBLE);
		btn_main.startAnimation(showAction);
		btn_play.startAnimation(showAction);
		btn_more.startAnimation(showAction);
		btn_calib.startAnimation(showAction);
		btn_guide.startAnimation(showAction);
		txt_name.startAnimation(showAction);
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
		// Stops a second shrink from restarting while one is already running.
		if (getViewFailed || hideAnmiLock)
			return;
		btn_main.startAnimation(hideAction);
		btn_play.startAnimation(hideAction);
		btn_more.startAnimation(hideAction);
		btn_guide.startAnimation(hideAction);
		btn_calib.startAnimation(hideAction);
		// Labels are cleared at once rather than animated.
		txt_enter.setText("");
		txt_name.setText("");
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
		// Reads only the background's visibility, which turns GONE only when the shrink animation
		// ends.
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
		// Does nothing when v is null or the popup is already raised.
		if (getViewFailed)return;
		if (isUp || v == null)return;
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
		// Unlike doUp, this runs even when not raised and always clears isUp.
		move(0);
		isUp = false;
	}

	// 按比例换算长度
	private int dp2Px(Context context, float dp) {
		// Rounds to the nearest pixel: 48 dp at density 2.0 gives 96.5, truncated to 96; at 1.5 it
		// gives 72.5, so 72.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	private void move(int i) {
	}

}
