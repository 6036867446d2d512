/*
 * run() only broadcasts an Intent whose action is the app's package name. CompLatlng is a separate
 * call that stores, on each spot place of a scene, its distance and direction angle from the rough
 * current location.
 */
package com.zaltaria.tytx.runnable;

import android.content.Intent;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.happytour.utils.BaseTools;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;

import java.util.ArrayList;

/**
 * 用来计算 景点 名称 在地图上的方位
 */
public class LocationCompRunnable implements Runnable {
    @Override
    public void run() {
        Intent mIntent = new Intent(MyApp.getInstance().getPackageName());
        MyApp.getInstance().sendBroadcast(mIntent);
    }

    public void CompLatlng(int scene_id) {
        GlobalParam mGlobalParam = GlobalParam.getInstance();
        double lat1 = mGlobalParam.getLocationRough().getLatitude();
        double lng1 = mGlobalParam.getLocationRough().getLongitude();
        // Both coordinates must be nonzero; if either is exactly 0, the spots keep their previous
        // distance and angle.
        if (lat1 != 0 && lng1 != 0) {
            // The scene id is offset by 100000 before lookup, so scene 5 queries 100005.
            ArrayList<SpotPlace> mArrayList = mGlobalParam.getSpotPlaces(0, scene_id + 100000);
            int cout = mArrayList.size();
            for (int i = 0; i < cout; i++) {
                SpotPlace mSpotPlace = mArrayList.get(i);
                double lat2 = mSpotPlace.getLat();
                double lng2 = mSpotPlace.getLon();
                double dist = LocalLocationService.getDistance(lat1, lng1, lat2, lng2);
                int TDirInt = BaseTools.directionAngle(lat1, lng1, lat2, lng2);
                mSpotPlace.setToDist(dist);
                mSpotPlace.setToAngle(TDirInt);
            }
        }
    }

}
