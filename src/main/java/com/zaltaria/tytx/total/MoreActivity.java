/*
 * Shows one server-paged list chosen by the data extra. With 3 it lists the recommended themes,
 * with 7 the cities of the theme whose id comes in the id extra, and otherwise this month's
 * recommended cities. setUpList lays out the screen and RowAdapter holds and binds the rows.
 * PagedList feeds the adapter: it loads page 1 at once and the next page whenever the list cannot
 * scroll further down, running each request on a ListTask. A tapped theme opens this screen again
 * with data 7, and a tapped city opens DetailActivity.
 */
package com.zaltaria.tytx.total;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.CityObject;
import com.zaltaria.tytx.total.model.DecodeJSONObject;
import com.zaltaria.tytx.total.model.ThemePlayObject;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * "More" list of the home cards (extra data): 2 this month's cities, 3 themes, 7 cities of theme id (title);
 * paged from the server. Also holds the list screen helpers the route screens share.
 */
public class MoreActivity extends MyActivity {
    /**
     * Defaults to 2 when the extra is missing, and any value besides 3 and 7 behaves as 2.
     */
    private int data;
    private int themeId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        data = getIntent().getIntExtra("data", 2);
        // Read only for data 7; -1 when absent.
        themeId = getIntent().getIntExtra("id", -1);
        String title = getIntent().getStringExtra("title");
        if (title == null) {
            // Without a title extra, 3 uses the themes title and any other value uses the month
            // title filled with the current month.
            title = data == 3 ? getString(R.string.more_theme_title)
                    : String.format(getString(R.string.season_play), MyApp.getInstance().getMonth());
        }
        RecyclerView recyclerView = setUpList(this, title);
        RowAdapter adapter = new RowAdapter() {
            @Override
            protected void bind(RowHolder holder, Object item) {
                if (item instanceof ThemePlayObject) {
                    holder.show(((ThemePlayObject) item).thumb_file_md5, ((ThemePlayObject) item).name, null);
                } else {
                    // Any item that is not a ThemePlayObject is cast to the model CityObject,
                    // which is what decode returns for data other than 3.
                    holder.show(((CityObject) item).getThumb_file_md5(), ((CityObject) item).getName(), null);
                }
            }

            @Override
            protected void onClick(View v, Object item) {
                if (item instanceof ThemePlayObject) {
                    Intent intent = new Intent(v.getContext(), MoreActivity.class);
                    intent.putExtra("data", 7);
                    intent.putExtra("title", ((ThemePlayObject) item).name);
                    // The theme's type field travels as the id that the new screen reads into
                    // themeId.
                    intent.putExtra("id", ((ThemePlayObject) item).type);
                    startActivity(intent);
                } else {
                    CityObject city = (CityObject) item;
                    // Type 0 is passed for a city, and its thumbnail becomes the detail header.
                    DetailActivity.start(v.getContext(), city.getCity_id(), 0, city.getName(), city.getThumb_file_md5());
                }
            }
        };
        new PagedList() {
            @Override
            protected IOStatusObject request(ConnectServerObject server, int page) {
                if (data == 3) {
                    // The theme request takes no page number, so the page counter is not used for
                    // it.
                    return server.getIndexRecommendThemes();
                } else if (data == 7) {
                    return server.getRecommendCityUseThemeID(themeId, page);
                }
                return server.getRecommendMonthCitys(page, MyApp.getInstance().getMonth());
            }

            @Override
            protected List<?> decode(JSONArray array) {
                return data == 3 ? DecodeJSONObject.decodeThemePlayObejct(array) : DecodeJSONObject.decodeCityObject(array);
            }

            @Override
            protected boolean isLastPage(List<?> list) {
                // The theme list comes whole; the city lists end with an empty page.
                return data == 3 || super.isLastPage(list);
            }
        }.attach(recyclerView, adapter);
    }

    /** Sets the list layout (toolbar with back arrow + vertical RecyclerView) on an activity and returns the list. */
    public static RecyclerView setUpList(final MyActivity activity, String title) {
        // The layout and the ids below all belong to total_activity_list, so every caller gets
        // this same view tree.
        activity.setContentView(R.layout.total_activity_list);
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back goes through onBackPressed rather than finish, so an activity's own back
                // handling still runs.
                activity.onBackPressed();
            }
        });
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        return recyclerView;
    }

    /** Fetches one JSON array from the content server in the background; the decoded list is null on failure. */
    public abstract static class ListTask extends AsyncTask<Void, Void, List<?>> {
        protected abstract IOStatusObject request(ConnectServerObject server);

        protected abstract List<?> decode(JSONArray array);

        @Override
        protected List<?> doInBackground(Void... params) {
            // Runs on the background thread, with a new ConnectServerObject for each task.
            IOStatusObject ioStatusObject = request(new ConnectServerObject());
            // Only status 111 is decoded. Other statuses and JSON errors give null, which
            // PagedList treats as the last page.
            if (ioStatusObject.getStatus() == 111) {
                try {
                    return decode(new JSONArray(ioStatusObject.getRaw()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }

    /** Loads pages into the adapter, the next one when the list is scrolled to its end, until the last page. */
    public abstract static class PagedList {
        /**
         * Pages are counted from 1, and the counter moves only after a page arrives.
         */
        private int page = 1;
        /**
         * loading stops a second request while one is out, since the scroll listener fires many
         * times at the bottom; noMore stops paging for good.
         */
        private boolean loading = false;
        private boolean noMore = false;

        protected abstract IOStatusObject request(ConnectServerObject server, int page);

        protected abstract List<?> decode(JSONArray array);

        protected boolean isLastPage(List<?> list) {
            return list == null || list.isEmpty();
        }

        public void attach(RecyclerView recyclerView, final RowAdapter adapter) {
            recyclerView.setAdapter(adapter);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    // canScrollVertically(1) is false at the bottom of the list and also when the
                    // rows do not fill the screen. RecyclerView also calls onScrolled after a
                    // layout, so a first page too short to fill the screen pulls in the next one.
                    if (!recyclerView.canScrollVertically(1)) {
                        loadPage(adapter);
                    }
                }
            });
            // The first page loads without waiting for a scroll.
            loadPage(adapter);
        }

        private void loadPage(final RowAdapter adapter) {
            if (loading || noMore) {
                return;
            }
            loading = true;
            new ListTask() {
                @Override
                protected IOStatusObject request(ConnectServerObject server) {
                    return PagedList.this.request(server, page);
                }

                @Override
                protected List<?> decode(JSONArray array) {
                    return PagedList.this.decode(array);
                }

                @Override
                protected void onPostExecute(List<?> list) {
                    loading = false;
                    // Example: page 1 brings 20 cities, so page becomes 2 and noMore stays false.
                    // If page 3 comes back empty, noMore turns true and no further request is
                    // made. A failed request gives null, which also ends paging without moving the
                    // page counter.
                    noMore = isLastPage(list);
                    if (list != null) {
                        page++;
                        // New rows go to the end of the adapter's shared list, and then the whole
                        // list redraws.
                        adapter.items.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /** Rows of thumbnail, title and detail text over a list of objects. */
    public abstract static class RowAdapter extends RecyclerView.Adapter<RowAdapter.RowHolder> {
        /**
         * Filled by PagedList; the list reference is final, but its contents change as pages
         * arrive.
         */
        public final List<Object> items = new ArrayList<>();

        protected abstract void bind(RowHolder holder, Object item);

        protected abstract void onClick(View v, Object item);

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.total_item_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            bind(holder, items.get(position));
        }

        public class RowHolder extends RecyclerView.ViewHolder {
            private ImageView iv_thumb;
            private TextView tv_title;
            private TextView tv_detail;

            public RowHolder(View itemView) {
                super(itemView);
                iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
                tv_title = (TextView) itemView.findViewById(R.id.tv_title);
                tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition picks the row's current place in items at the moment
                        // of the click.
                        RowAdapter.this.onClick(v, items.get(getLayoutPosition()));
                    }
                });
            }

            /** A null thumb hides the picture, a null detail hides the second line. */
            public void show(final String thumb, String title, String detail) {
                tv_title.setText(title);
                tv_detail.setText(detail);
                tv_detail.setVisibility(detail == null ? View.GONE : View.VISIBLE);
                iv_thumb.setVisibility(thumb == null ? View.GONE : View.VISIBLE);
                // The old picture is cleared and the new tag set before the download starts, so a
                // recycled row neither keeps the previous thumb nor accepts a late bitmap meant
                // for it.
                iv_thumb.setImageDrawable(null);
                iv_thumb.setTag(thumb);
                if (thumb != null) {
                    // onFailed leaves the row without a picture.
                    MyApp.getInstance().loadMidImageUnlimted(thumb, iv_thumb, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Object object, ImageView imageView, boolean isCache) {
                            // A recycled row may show another thumb by now.
                            if (thumb.equals(iv_thumb.getTag())) {
                                iv_thumb.setImageBitmap(bitmap);
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }
        }
    }
}
