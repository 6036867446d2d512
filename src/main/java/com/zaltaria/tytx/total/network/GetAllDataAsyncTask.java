/*
 * Fetches the home screen's data on a background thread and hands it to the callback on the main
 * thread. It reads the shared location from GlobalParam, sends the home recommendation request
 * (rmHome) with it, then requests the other lists in turn and decodes each reply with
 * DecodeJSONObject. The results go into a list at fixed positions, with the location object last.
 * The bundle's status comes from rmHome alone, so the other requests can fail without changing it.
 */
package com.zaltaria.tytx.total.network;

import android.os.AsyncTask;

import com.zaltaria.tytx.service.AmapWifiInfo;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.fragment.MainActivityDataReturn;
import com.zaltaria.tytx.total.model.DecodeJSONObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the home page data. Lists: 0 banners, 1 this month's picks (near the network fix),
 * 2 season cities, 3 themes, 4 cities, 5 scenes, 6 (empty), 7 routes, 8 the AmapWifiInfo used.
 */
public class GetAllDataAsyncTask extends AsyncTask<Void, Void, MainActivityDataReturn> {
    private final int month;
    private final ServerConnectionReturn2 callback;
    private final boolean skipNetwork;

    /**
     * The third argument is not stored, and skipNetwork defaults to false.
     */
    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 callback, Object unused) {
        this(month, callback, unused, false);
    }

    public GetAllDataAsyncTask(int month, ServerConnectionReturn2 callback, Object unused, boolean skipNetwork) {
        this.month = month;
        this.callback = callback;
        this.skipNetwork = skipNetwork;
    }

    @Override
    protected MainActivityDataReturn doInBackground(Void... params) {
        ConnectServerObject server = new ConnectServerObject();
        AmapWifiInfo info = GlobalParam.getInstance().getAmapWifiInfo();
        String name = null, lat = null, lng = null;
        // When there is no location fix, all three location texts stay null and rmHome is sent
        // with nulls; with a fix the name reads like "county|city|country".
        if (info.isLocation()) {
            name = info.getCountyName() + "|" + info.getCityName() + "|" + info.getCountry();
            lat = "" + info.getLat();
            lng = "" + info.getLng();
        }
        // rmHome's result is kept in a variable because its status is reused for the returned
        // bundle.
        IOStatusObject rmHome = server.rmHome(month, name, lat, lng, skipNetwork);
        List<Object> lists = new ArrayList<Object>();
        lists.add(DecodeJSONObject.decodeTopRecommendObject(array(server.getTopPictures())));
        lists.add(DecodeJSONObject.decodeRecommendObject(array(rmHome)));
        lists.add(DecodeJSONObject.decodeCityObject(array(server.getRecommendMonthCitys(1, month))));
        lists.add(DecodeJSONObject.decodeThemePlayObejct(array(server.getIndexRecommendThemes())));
        lists.add(DecodeJSONObject.decodeCityObject(array(server.getIndexRecommendCitys())));
        lists.add(DecodeJSONObject.decodeSceneObject(array(server.getIndexRecommendScenes())));
        // Position 6 gets an empty list so that the routes and the location keep positions 7 and
        // 8.
        lists.add(new ArrayList<Object>());
        lists.add(DecodeJSONObject.decodeRouteObejct(array(server.getRouteLine(1))));
        lists.add(info);
        return new MainActivityDataReturn(rmHome.getStatus(), lists);
    }

    /**
     * Parses the body only when the status is 111; any other status, or a body that is not a JSON
     * array, yields an empty array, so the decoder gets an empty input instead of an exception.
     */
    private static JSONArray array(IOStatusObject result) {
        if (result.getStatus() == 111) {
            try {
                return new JSONArray(result.getRaw());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    @Override
    protected void onPostExecute(MainActivityDataReturn result) {
        // AsyncTask runs onPostExecute on the main thread, so the callback may touch views.
        callback.ServerConnectionReturn2(result);
    }
}
