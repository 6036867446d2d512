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
    private int page = 1;
    private boolean loading = false;
    private boolean noMore = false;
    private MoreActivity.RowAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        place = getIntent().getIntExtra("position", 0);
        RecyclerView recyclerView = MoreActivity.setUpList(this,
                getString(place == 0 ? R.string.route_list_domestic : R.string.route_list_foreign));
        adapter = new MoreActivity.RowAdapter() {
            @Override
            protected void bind(RowHolder holder, Object item) {
                RouteObject route = (RouteObject) item;
                holder.show(route.getThumb_file_md5(), route.getName(), getString(R.string.day_num) + route.getRoute_line_day()
                        + getString(R.string.day) + "\t" + getString(R.string.route_location) + route.getRoute_line_address());
            }

            @Override
            protected void onClick(View v, Object item) {
                RouteFragment.gotoRouteLineView(RouteLineListActivity.this, (RouteObject) item);
            }
        };
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (!recyclerView.canScrollVertically(1)) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        if (loading || noMore) {
            return;
        }
        loading = true;
        new MoreActivity.ListTask() {
            @Override
            protected IOStatusObject request(ConnectServerObject server) {
                return server.getRouteLine(page, place);
            }

            @Override
            protected List<?> decode(JSONArray array) {
                return DecodeJSONObject.decodeRouteObejct(array);
            }

            @Override
            protected void onPostExecute(List<?> list) {
                loading = false;
                noMore = list == null || list.isEmpty();
                if (list != null) {
                    page++;
                    adapter.items.addAll(list);
                    adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }
}
