/*
 * OrientationEventListener that only remembers the last reported angle, so other code can poll it
 * with getOrientation instead of reacting to events.
 */
package com.zaltaria.tytx.camera;

import android.content.Context;
import android.util.Log;
import android.view.OrientationEventListener;

public class MyOrientationDetector extends OrientationEventListener{

	/**
	 * Holds 0 until the first event arrives.
	 */
	int Orientation;
	public MyOrientationDetector(Context from)
	 {
	  super(from);
	 }
	 @Override
	 public void onOrientationChanged(int orientation) {
	  Log.i("MyOrientationDetector ", "onOrientationChanged:"
	    + orientation);
	  this.Orientation = orientation;
	  Log.d("MyOrientationDetector", "当前的传感器方向为" + orientation);

	 }
	 
	 public int getOrientation(){
		 return Orientation;
	 }

}
