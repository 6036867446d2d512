/*
 * Builds a list screen for either domestic or foreign routes. The position extra picks the title
 * and is sent with each page request. Each RouteObject row shows its thumbnail, name, day count
 * and location, and a tap goes to the route view through RouteFragment.
 */
package com.zaltaria.tytx.total.RouteLine;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.MoreActivity;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.fragment.RouteFragment;
import com.zaltaria.tytx.total.model.DecodeJSONObject;
import com.zaltaria.tytx.total.model.RouteObject;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;

import org.json.JSONArray;

import java.util.List;

/**
 * Paged list of routes (extra position: 0 domestic, 1 foreign); a row opens RouteLineViewActivity.
 */
public class RouteLineListActivity extends MyActivity {
    private int place;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any value other than 0 shows the foreign title, but the raw number is what goes to the
        // server.
        place = getIntent().getIntExtra("position", 0);
        RecyclerView recyclerView = MoreActivity.setUpList(this,
                getString(place == 0 ? R.string.route_list_domestic : R.string.route_list_foreign));
        MoreActivity.RowAdapter adapter = new MoreActivity.RowAdapter() {
            @Override
            protected void bind(RowHolder holder, Object item) {
                RouteObject route = (RouteObject) item;
                // The subtitle joins the day label, the day count and the day unit, then a tab,
                // then the location label with the address.
                holder.show(route.getThumb_file_md5(), route.getName(), getString(R.string.day_num) + route.getRoute_line_day()
                        + getString(R.string.day) + "\t" + getString(R.string.route_location) + route.getRoute_line_address());
            }

            @Override
            protected void onClick(View v, Object item) {
                RouteFragment.gotoRouteLineView(RouteLineListActivity.this, (RouteObject) item);
            }
        };
        // The paged loader asks for each page with the stored place and turns the JSON array into
        // RouteObjects, which bind and onClick cast back.
        new MoreActivity.PagedList() {
            @Override
            protected IOStatusObject request(ConnectServerObject server, int page) {
                return server.getRouteLine(page, place);
            }

            @Override
            protected List<?> decode(JSONArray array) {
                return DecodeJSONObject.decodeRouteObejct(array);
            }
        }.attach(recyclerView, adapter);
    }
}
