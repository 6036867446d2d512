package com.zaltaria.tytx.total.RouteLine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.runnable.RouteCheckRunnable;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MoreActivity;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.model.DecodeJSONObject;
import com.zaltaria.tytx.total.model.LineParamObject;
import com.zaltaria.tytx.total.model.RouteObject;
import com.zaltaria.tytx.total.model.SpotObject;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * One route (extra route): its summary, then each day with its spots; a spot opens DetailActivity.
 */
public class RouteLineViewActivity extends MyActivity {
    private RouteObject route;
    private MoreActivity.RowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        route = (RouteObject) getIntent().getSerializableExtra("route");
        RecyclerView recyclerView = MoreActivity.setUpList(this, route.getName());
        adapter = new MoreActivity.RowAdapter() {
            @Override
            protected void bind(RowHolder holder, Object item) {
                if (item instanceof RouteObject) {
                    holder.show(route.getThumb_file_md5(), route.getName(), route.getRoute_line_note());
                } else if (item instanceof LineParamObject) {
                    holder.show(null, ((LineParamObject) item).getDay_title(), ((LineParamObject) item).getDay_note());
                } else {
                    SpotObject spot = (SpotObject) item;
                    holder.show(spot.getThumb_file_md5(), spot.getName(), spot.getDesc());
                }
            }

            @Override
            protected void onClick(View v, Object item) {
                if (item instanceof SpotObject) {
                    SpotObject spot = (SpotObject) item;
                    DetailActivity.start(v.getContext(), spot.getComplex_id(), spot.getObject_type_id(), spot.getName(), spot.getThumb_file_md5());
                }
            }
        };
        adapter.items.add(route);
        recyclerView.setAdapter(adapter);
        new MoreActivity.ListTask() {
            @Override
            protected IOStatusObject request(ConnectServerObject server) {
                return server.getLineParam("" + route.getId());
            }

            @Override
            protected List<?> decode(JSONArray array) {
                return DecodeJSONObject.decodeLineParamObject(array);
            }

            @Override
            protected void onPostExecute(List<?> days) {
                if (days != null) {
                    List<Integer> stops = new ArrayList<Integer>();
                    for (Object day : days) {
                        adapter.items.add(day);
                        adapter.items.addAll(((LineParamObject) day).getSpotList());
                        for (SpotObject spot : ((LineParamObject) day).getSpotList()) {
                            stops.add(TourDataTool.getTourDataId(spot.getObject_type_id(), spot.getComplex_id()));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    // Fetches the data of the route's stops that are not on the device yet.
                    RouteCheckRunnable.startTask(route.getId(), route.getName(), stops);
                }
            }
        }.execute();
    }
}
