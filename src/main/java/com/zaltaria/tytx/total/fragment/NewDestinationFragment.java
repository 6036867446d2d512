/*
 * Shows a destination browser with a narrow category list on the left and a two-column grid of
 * destinations on the right. The categories come from a bundled JSON asset. Selecting one, which
 * happens automatically when the view is built, resets paging and calls loadDataFromNet. For the
 * first category that method fetches server pages through GetDestinationAsyncTask. For every other
 * category it reads the items synchronously from TourDataTool. Both paths write into the
 * dataSource list that RightAdapter displays, while nowId, now_page and isLoading coordinate
 * selection, endless scrolling and click blocking. Tapping a grid cell opens DetailActivity with
 * that item's id, type, name and image.
 */
package com.zaltaria.tytx.total.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloader;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.CityObject;
import com.zaltaria.tytx.total.model.ContinentIndexObject;
import com.zaltaria.tytx.total.model.ContinentObject;
import com.zaltaria.tytx.total.model.DecodeJSONObject;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;
import com.zaltaria.tytx.total.network.ConnectServerObject;
import com.zaltaria.tytx.total.network.IOStatusObject;
import com.zaltaria.tytx.total.network.ServerConnectionReturn2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * screenWidth() and dp2Px() are not declared here, so they are inherited; all views are built in
 * code rather than inflated from layout files.
 */
public class NewDestinationFragment extends MyFragment {
    private RecyclerView leftRecyclerView;
    private RecyclerView rightRecyclerView;
    private TextView tv_no_network;
    private ProgressBar progressBar;

    /**
     * 左边的目的地列表
     */
    private List<ContinentIndexObject> continents = new ArrayList<>();
    /**
     * 右边列表的数据
     */
    private List<Object> dataSource;

    /**
     * Both adapters are created once in the constructor, so they outlive any view that
     * onCreateView builds and keep their data across view recreation.
     */
    private LeftAdapter leftAdapter;
    private RightAdapter rightAdapter;

    /**
     * 右边的RecyclerView宽度
     */
    private int rightRecyclerViewWidth = 0;

    /**
     * 左边的宽度
     */
    private int leftWidth = 0;

    /**
     * Zero-based index of the next page to request; GetDestinationAsyncTask sends it plus one, and
     * it only advances after a successful first-category response.
     */
    private int now_page = 0;
    /**
     * Id of the category currently shown; it starts at 0, so the first selection loads data unless
     * that category's id is itself 0.
     */
    private int nowId = 0;
    /**
     * Set for the duration of a load; it keeps the scroll listener from requesting the same page
     * twice and makes left-list taps do nothing.
     */
    private boolean isLoading = false;

    /**
     * Divider color shared by the column divider and each left row's right-edge line.
     */
    private String line_color = "#e1ded5";

    /**
     * Runs before any view exists, so it fills only data and adapters; it depends on
     * MyApp.getInstance() already being available.
     */
    public NewDestinationFragment() {
        try {
            // Each array element must carry "name" and "id"; the resulting order defines both the
            // left list order and which category counts as "first" throughout this class.
            InputStream inputStream = MyApp.getInstance().getAssets().open("continents.json");
            String raw = ConnectServerObject.readInputStream(inputStream);
            JSONArray jsonArray = new JSONArray(raw);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.getString("name");
                int id = jsonObject.getInt("id");
                ContinentIndexObject continentObject = new ContinentIndexObject(name, id);
                continents.add(continentObject);
            }
        } catch (IOException e) {
            // A read or parse failure is only printed, leaving continents with whatever elements
            // were added before the failure.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This same list instance is handed to RightAdapter, which keeps the reference; every
        // later change goes through dataSource followed by an adapter notify call.
        dataSource = new ArrayList<>();
        leftAdapter = new LeftAdapter();
        // Field initializers run before the constructor body, so onLeftSelected and
        // onClickListener are already non-null when they are registered here.
        leftAdapter.setOnLeftSelectedListener(onLeftSelected);
        rightAdapter = new RightAdapter(dataSource);
        rightAdapter.setOnRecyclerOnClickListener(onClickListener);
    }

    /**
     * Drives endless scrolling of the right grid; only onScrolled does any work.
     */
    private RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            Log.e("ImgRefresh", "newState " + newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

            RecyclerView.LayoutManager layoutManager = recyclerView
                    .getLayoutManager();

            if (layoutManager instanceof GridLayoutManager) {
                GridLayoutManager gridLayoutManager2 = (GridLayoutManager) layoutManager;

                // Fires once the last cell is visible: with 20 items, last visible position 19
                // gives 19 + 1 == 20, so the next page is requested unless a load is already
                // running.
                if (gridLayoutManager2.findLastVisibleItemPosition() + 1 == dataSource
                        .size() && !isLoading) {
                    // Only the first category is paged from the server; the other categories are
                    // loaded whole, so reaching their end loads nothing.
                    if (nowId == continents.get(0).getId()) {
                        Log.e("zhouxi", "需要刷新");
                        // The false flag appends to the existing items, and now_page already holds
                        // the index of the next page.
                        loadDataFromNet(now_page, nowId, false);
                    }
                }
            }
        }
    };

    /**
     * Called both by a left-row tap and by LeftAdapter.setNewData with position 0.
     */
    private OnLeftSelected onLeftSelected = new OnLeftSelected() {
        @Override
        public void onSelected(int position) {
            Log.e("左边选中", position + "");
            int lastID = nowId;
            nowId = continents.get(position).getId();
            // Re-selecting the current category is ignored, so a repeated tap neither clears nor
            // reloads the grid.
            if (lastID != nowId) {
                recycle();
                // A new category starts from page 0 and clears the old items, so the grid never
                // mixes two categories.
                now_page = 0;
                boolean needCleanOldData = true;
                loadDataFromNet(now_page, nowId, needCleanOldData);
            }
        }
    };

    /**
     * System.gc() is only a request to the runtime; nothing here waits on it.
     */
    private void recycle() {
        System.gc();
    }


    /**
     * Builds a horizontal row in which the left column takes a fifth of the screen width and the
     * right side takes the remainder.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // For a 1080 px screen, leftWidth is 216 and rightRecyclerViewWidth is 864.
        leftWidth = (int) (screenWidth() * 1.0f / 5);
        rightRecyclerViewWidth = screenWidth() - leftWidth;

        // 根布局
        LinearLayout rootView = new LinearLayout(container.getContext());
        ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLayoutParams);
        rootView.setOrientation(LinearLayout.HORIZONTAL);

        // 左边布局
        RelativeLayout leftRelativeLayout = new RelativeLayout(
                container.getContext());
        leftRelativeLayout.setBackgroundColor(container.getContext()
                .getResources().getColor(android.R.color.white));
        LinearLayout.LayoutParams leftRelativeLayoutLayoutParams = new LinearLayout.LayoutParams(
                leftWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        leftRelativeLayout.setLayoutParams(leftRelativeLayoutLayoutParams);
        // The left column has a fixed width, so the right layout's MATCH_PARENT in this horizontal
        // LinearLayout fills only the space that is left.
        rootView.addView(leftRelativeLayout);

        // The list added after this view covers it wherever there are white rows, which is why
        // each left row draws its own line as well; this one shows only below the last row.
        View leftLine = new View(container.getContext());
        leftLine.setBackgroundColor(Color.parseColor(line_color));
        RelativeLayout.LayoutParams leftLineLayoutParams = new RelativeLayout.LayoutParams(
                dp2Px(1), ViewGroup.LayoutParams.MATCH_PARENT);
        leftLineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        leftLine.setLayoutParams(leftLineLayoutParams);
        leftRelativeLayout.addView(leftLine);

        leftRecyclerView = new RecyclerView(container.getContext());
        leftRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        LinearLayout.LayoutParams leftRecyclerViewLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        leftRecyclerView.setLayoutParams(leftRecyclerViewLayoutParams);
        leftRelativeLayout.addView(leftRecyclerView);

        // 右边布局
        RelativeLayout rightRelativeLayout = new RelativeLayout(
                container.getContext());
        LinearLayout.LayoutParams rightRelativeLayoutLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        rightRelativeLayout.setLayoutParams(rightRelativeLayoutLayoutParams);
        rootView.addView(rightRelativeLayout);

        // 右边网络列表
        rightRecyclerView = new RecyclerView(container.getContext());
        RelativeLayout.LayoutParams rightRecyclerViewLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // The grid gets a 4 dp inset on the top, left and right; each cell adds its own 4 dp card
        // margins.
        int margin_4 = dp2Px(4);
        rightRecyclerViewLayoutParams.topMargin = margin_4;
        rightRecyclerViewLayoutParams.leftMargin = margin_4;
        rightRecyclerViewLayoutParams.rightMargin = margin_4;
        rightRecyclerView.setLayoutParams(rightRecyclerViewLayoutParams);
        rightRelativeLayout.addView(rightRecyclerView);

        // 加载进度条
        progressBar = new ProgressBar(container.getContext());
        RelativeLayout.LayoutParams progressBarLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressBar.setLayoutParams(progressBarLayoutParams);
        rightRelativeLayout.addView(progressBar);

        progressBar.setVisibility(View.GONE);

        // 没有网络的提示文字
        tv_no_network = new TextView(container.getContext());
        RelativeLayout.LayoutParams tv_no_networkLP = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        tv_no_networkLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        tv_no_network.setLayoutParams(tv_no_networkLP);
        tv_no_network.setText(getString(R.string.no_network));
        rightRelativeLayout.addView(tv_no_network);

        tv_no_network.setVisibility(View.GONE);
        // 布局添加好了

        // 创建布局管理器

        final LinearLayoutManager leftRecyclerViewLinearLayoutManager = new LinearLayoutManager(
                container.getContext());
        leftRecyclerView.setLayoutManager(leftRecyclerViewLinearLayoutManager);

        // Two columns, matching the half-width item height set below.
        final GridLayoutManager gridLayoutManager = new GridLayoutManager(
                container.getContext(), 2);
        rightRecyclerView.setLayoutManager(gridLayoutManager);
        leftAdapter.setItemWidth(leftWidth);
        leftRecyclerView.setAdapter(leftAdapter);
        // Cells are square with a side of half the right width, e.g. 864 / 2 = 432 px.
        rightAdapter.setItemHeight(rightRecyclerViewWidth / 2);
        rightRecyclerView.setAdapter(rightAdapter);
        // Registered after the adapter so that the first scroll events already see the grid's
        // data.
        rightRecyclerView.addOnScrollListener(onScrollListener);

        rootView.setBackgroundColor(Color.parseColor("#fbf7ec"));
        rightRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // setNewData selects position 0 and fires onLeftSelected, so the first category starts
        // loading while the view is still being built.
        leftAdapter.setNewData(continents);
        Log.e("zhouxi", "test:initNewDestinationView");
        // Set last; reloading() does nothing until the views it touches exist.
        isViewLoaded = true;
        return rootView;
    }

    /**
     * Read by reloading(); it stays false until onCreateView has run at least once.
     */
    private boolean isViewLoaded = false;

    /**
     * Retries the first category from page 0 only when the grid is empty, so calling it with data
     * on screen changes nothing.
     */
    public void reloading() {
        if (dataSource.size() == 0) {
            Log.e("zhouxi", "test:NewDestinationFragment_reloading");
            if (isViewLoaded) {
                loadDataFromNet(0, continents.get(0).getId(), true);
            }
        }
    }

    /**
     * @param page                 网络加载需要，页数
     * @param request_id           目的地分类id
     * @param needCleanOldData     是否需要清空之前的数据
     */
    private void loadDataFromNet(final int page, final int request_id, final boolean needCleanOldData) {
        // Cleared again at the end of both branches, on success and on failure alike.
        isLoading = true;
        // Only a fresh load hides the grid behind the spinner; a page appended during scrolling
        // leaves the existing cells visible.
        if (needCleanOldData) {
            if (rightRecyclerView != null) {
                rightRecyclerView.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        Log.e("zhouxi", request_id + "," + needCleanOldData);

        // The first category is fetched asynchronously from the server, and every other one is
        // read synchronously, completing before this method returns.
        if (request_id == continents.get(0).getId()) {
            GetDestinationAsyncTask getDestinationAsyncTask = new GetDestinationAsyncTask(
                    page, request_id, new ServerConnectionReturn2() {
                @Override
                public void ServerConnectionReturn2(Object object) {
                    // The screen was left while the request ran: there are no views or texts to update.
                    if (!isAdded()) {
                        return;
                    }

                    MyApp.saveLog("ServerConnectionReturn2 start", "Destination.log");
                    // A null result means the task produced no list: a cancelled task, a status
                    // other than 111, a missing body, or a body that is neither a JSON array nor a
                    // JSON object.
                    if (object == null) {
                        MyApp.saveLog("ServerConnectionReturn2 没有取到数据", "Destination.log");
                        Log.e("loadDataFromNet", "没有取到数据");
                        // A failed first page clears the items left over from the previous
                        // category; a failed later page keeps what is already shown.
                        if (dataSource.size() > 0 && page == 0) {
                            dataSource.clear();
                            rightAdapter.notifyDataSetChanged();
                        }
                        // The message appears only while nothing of this category has loaded yet
                        // (now_page still 0), so a failed later page shows no overlay.
                        if (tv_no_network != null
                                && now_page == 0) {
                            // The message tells the two cases apart: the network is up but the
                            // result was empty, or the network is down.
                            if (MyApp.checkNetworkStatus() > 0) {
                                tv_no_network
                                        .setText(getString(R.string.no_any_data));
                            } else {
                                tv_no_network
                                        .setText(getString(R.string.no_network));
                            }
                            tv_no_network.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (tv_no_network != null) {
                            tv_no_network.setVisibility(View.GONE);
                        }
                        MyApp.saveLog("ServerConnectionReturn2  取到数据",
                                "Destination.log");
                        Log.e("loadDataFromNet", "取到数据");
                        // The task only ever hands over a list of CityObject or ContinentObject
                        // instances, or null, so this cast is safe here.
                        List<Object> oldData = (List<Object>) object;
                        // Sizes are taken before any clearing, giving the start position and
                        // length of the range being appended.
                        int originPosition = dataSource.size();
                        int newSize = oldData.size();
                        if (needCleanOldData) {
                            dataSource.clear();
                        }

                        dataSource.addAll(oldData);
                        if (dataSource.size() > 0) {
                            // Advanced even when this page returned nothing while older items
                            // remain, so the next scroll asks for the page after it.
                            now_page++;
                            if (needCleanOldData) {
                                rightAdapter.notifyDataSetChanged();
                                if (rightRecyclerView != null) {
                                    // A new category jumps back to the top instead of keeping the
                                    // old scroll offset.
                                    rightRecyclerView.scrollToPosition(0);
                                }
                            } else {
                                // Appending notifies an inserted range. For example, with 10 items
                                // plus 10 new ones, positions 10 to 19 are inserted.
                                rightAdapter.notifyItemRangeInserted(
                                        originPosition, newSize);
                            }
                        } else {
                            // Reached when the server answered with an empty array (or a JSON
                            // object) and no items remain.
                            tv_no_network.setText(getString(R.string.no_any_data));
                            tv_no_network.setVisibility(View.VISIBLE);
                        }
                    }

                    // Undoes the hiding done at the start of a fresh load, whether the request
                    // succeeded or failed.
                    if (rightRecyclerView != null
                            && rightRecyclerView.getVisibility() != View.VISIBLE) {
                        rightRecyclerView.setVisibility(View.VISIBLE);
                    }
                    if (page != 0) {
                        isLoading = false;
                    }
                    if (progressBar != null
                            && progressBar.getVisibility() != View.GONE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    isLoading = false;
                }
            });
            // The callback runs on the main thread after doInBackground finishes, which is why it
            // can touch the views directly.
            getDestinationAsyncTask.execute();
        } else {
            // Local categories arrive in full at once and now_page is not advanced, which matches
            // the scroll listener never paging them.
            List<ITourData> list = TourDataTool.getCountryForType(request_id);
            if (tv_no_network != null) {
                tv_no_network.setVisibility(View.GONE);
            }
            Log.e("loadDataFromNet", "取到数据");
            // Sizes are taken before clearing, as in the network branch.
            int originPosition = dataSource.size();
            int newSize = list.size();
            if (needCleanOldData) {
                dataSource.clear();
            }

            dataSource.addAll(list);
            // An empty local result shows the no-data text; unlike the network path, there is no
            // no-network variant.
            if (dataSource.size() > 0) {
                if (needCleanOldData) {
                    rightAdapter.notifyDataSetChanged();
                    if (rightRecyclerView != null) {
                        rightRecyclerView.scrollToPosition(0);
                    }
                } else {
                    rightAdapter.notifyItemRangeChanged(originPosition,
                            newSize);
                }
            } else {
                tv_no_network.setText(getString(R.string.no_any_data));
                tv_no_network.setVisibility(View.VISIBLE);
            }

            if (rightRecyclerView != null
                    && rightRecyclerView.getVisibility() != View.VISIBLE) {
                rightRecyclerView.setVisibility(View.VISIBLE);
            }
            if (progressBar != null
                    && progressBar.getVisibility() != View.GONE) {
                progressBar.setVisibility(View.GONE);
            }
            // The synchronous path finishes within this call, so isLoading is only briefly true
            // here.
            isLoading = false;
        }
    }

    /**
     * 右边Item的点击
     */
    private OnRecyclerOnClickListener onClickListener = new OnRecyclerOnClickListener() {
        // Receives the tapped item as object[0] and the cell's overlay view as object[1], the
        // order used by RightAdapterViewHolder.
        @Override
        @SuppressLint("NewApi")
        public void onRecyclerOnClick(int position, Object... object) {

            // A null item cannot be mapped to an id, so the tap is dropped.
            if (object[0] == null) {
                return;
            }
            View topView = (View) object[1];
            int id = -1;
            int type = -1;
            String name = null;
            String image = null;
            int image_type;
            // The first category opens the detail screen with the mid-size image it was displayed
            // with, and the others with the small one.
            if (nowId == continents.get(0).getId()) {
                // 第一个分类使用中图
                image_type = ImageDownloaderClass.mid;
            } else {
                image_type = ImageDownloaderClass.small;
            }
            // Items map to detail types: CityObject gives 0, ContinentObject gives 1, and
            // ITourData supplies its own tour type; any other class leaves id at -1.
            if (object[0] instanceof CityObject) {
                CityObject cityObject = (CityObject) object[0];
                id = cityObject.getCity_id();
                type = 0;
                name = cityObject.getName();
                image = cityObject.getThumb_file_md5();
            } else if (object[0] instanceof ContinentObject) {
                ContinentObject continentObject = (ContinentObject) object[0];
                id = continentObject.getId();
                type = 1;
                name = continentObject.getName();
                image = continentObject.getThumb_file_md5();
            } else if (object[0] instanceof ITourData) {
                ITourData data = (ITourData) object[0];
                id = data.getId();
                type = data.getTourType();
                name = data.getTourName();
                image = data.getThumbName();
            }

            // All of id, type and name must have been filled, otherwise no screen opens; image may
            // still be null.
            if (id != -1 && type != -1 && name != null) {
                // The overlay view's context is used to build the Intent because the callback has
                // no other view at hand.
                Intent intent = new Intent(topView.getContext(),
                        DetailActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", id);
                bundle.putInt("type", type);
                bundle.putString("name", name);
                bundle.putString("image", image);
                bundle.putInt("image_type", image_type);
                intent.putExtras(bundle);

                startActivity(intent);
            }
        }
    };

    /**
     * Fetches one page of the first category off the main thread and hands the parsed list, or
     * null, to the callback.
     */
    public class GetDestinationAsyncTask extends AsyncTask<Void, Integer, Integer> {
        private int request_id;
        private int requestPage;
        private ServerConnectionReturn2 serverConnectionReturn;
        private IOStatusObject ioStatusObject;
        private List<Object> continentObjects;

        public GetDestinationAsyncTask(int requestPage, int request_id,
                                       ServerConnectionReturn2 serverConnectionReturn) {
            this.request_id = request_id;
            this.requestPage = requestPage;
            this.serverConnectionReturn = serverConnectionReturn;
        }

        /**
         * The return value is unused; the result travels in continentObjects, which onPostExecute
         * reads.
         */
        @Override
        protected Integer doInBackground(Void... params) {
            if (!isCancelled()) {
                ConnectServerObject connectServerObject = new ConnectServerObject();

                // The server pages are 1-based, so page index 0 requests page 1.
                ioStatusObject = connectServerObject.destination(request_id,
                        requestPage + 1);
                // Only status 111 with a non-null body is parsed; any other outcome leaves
                // continentObjects null.
                if (ioStatusObject.getStatus() == 111) {
                    if (ioStatusObject.getRaw() != null) {
                        String raw = ioStatusObject.getRaw();
                        try {
                            // Pauses this background thread for 200 ms before parsing; an
                            // interrupt is only printed and parsing continues.
                            Thread.sleep(200);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                        try {
                            JSONArray jsonArray = new JSONArray(raw);
                            // Created only after the body has parsed as an array, so a body that
                            // is not an array leaves this field null until the fallback below.
                            continentObjects = new ArrayList<>();
                            // The first category is decoded as CityObject, the same class the
                            // adapters treat as detail type 0.
                            if (request_id == continents.get(0).getId()) {
                                List<CityObject> cityObjects = DecodeJSONObject
                                        .decodeCityObject(jsonArray);
                                if (cityObjects != null) {
                                    continentObjects.addAll(cityObjects);
                                    // The decoded list is emptied only after its items have been
                                    // copied into continentObjects.
                                    cityObjects.clear();
                                }
                            } else {
                                // Other categories are parsed field by field into ContinentObject;
                                // a missing key raises JSONException and stops the loop.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray
                                            .getJSONObject(i);
                                    Log.e("zhouxi", "test:"
                                            + jsonObject.toString());
                                    String name = jsonObject.getString("name");
                                    String country_name_en = jsonObject
                                            .getString("country_name_en");
                                    // Numeric fields arrive as strings and are parsed with
                                    // Integer.parseInt, which throws NumberFormatException rather
                                    // than JSONException on bad input.
                                    int id = Integer.parseInt(jsonObject
                                            .getString("id"));
                                    int score = Integer.parseInt(jsonObject
                                            .getString("score"));
                                    int collect_num = Integer
                                            .parseInt(jsonObject
                                                    .getString("collect_num"));
                                    int thumb_file_id = Integer
                                            .parseInt(jsonObject
                                                    .getString("thumb_file_id"));
                                    String thumb_file_md5 = jsonObject
                                            .getString("thumb_file_md5");
                                    ContinentObject continentObject = new ContinentObject(
                                            name, country_name_en, id, score,
                                            collect_num, thumb_file_id,
                                            thumb_file_md5);
                                    continentObjects.add(continentObject);
                                }
                            }
                        } catch (JSONException e) {
                            // If the body was a JSON object rather than an array, the result
                            // becomes an empty list, so the caller shows "no data" instead of the
                            // network message.
                            e.printStackTrace();
                            try {
                                new JSONObject(raw);
                                continentObjects = new ArrayList<>();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }
                }
            }
            // Returns null whatever happened; callers must check continentObjects, not this value.
            return null;
        }

        /**
         * Runs on the main thread and always forwards continentObjects, null included, when a
         * callback is set.
         */
        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (serverConnectionReturn != null) {
                serverConnectionReturn
                        .ServerConnectionReturn2(continentObjects);
            }
        }
    }

    /**
     * 左边列表
     */
    public class LeftAdapter extends RecyclerView.Adapter<LeftAdapter.LeftAdapterViewHolder> {

        /**
         * Both dimensions are set by setItemWidth and must be set before rows are created, or rows
         * get zero size.
         */
        private int itemWidth;
        private int itemHeight;
        private OnLeftSelected onEventListener;

        /**
         * Index of the highlighted row; it is reset to 0 by setNewData and changed by setSelected.
         */
        private int nowSelectPosition = 0;

        /**
         * A private copy, so later changes to the caller's list do not change the rows shown.
         */
        private List<ContinentIndexObject> nameList = new ArrayList<>();


        /**
         * Stable ids are simply positions, which suits a list that is only ever replaced as a
         * whole.
         */
        public LeftAdapter() {
            setHasStableIds(true);
        }

        public void setOnLeftSelectedListener(OnLeftSelected onEventListener) {
            this.onEventListener = onEventListener;
        }


        /**
         * Null or empty input is ignored, which keeps the previous rows and skips the automatic
         * selection.
         */
        public void setNewData(List<ContinentIndexObject> nameList) {
            if (nameList == null || nameList.size() <= 0) {
                return;
            }
            if (this.nameList == null) {
                this.nameList = new ArrayList<>();
            }
            // The contents are replaced rather than the reference, so the adapter keeps its own
            // list.
            this.nameList.clear();
            this.nameList.addAll(nameList);

            nowSelectPosition = 0;

            notifyDataSetChanged();

            // Informs the listener of the reset to row 0, so loading starts without a tap; the
            // listener skips reloading if row 0 was already the current category.
            if (onEventListener != null) {
                onEventListener.onSelected(nowSelectPosition);
            }

        }

        /**
         * Rows are 4:3 landscape: a 216 px width gives 216 / 4.0 * 3.0 = 162 px height.
         */
        public void setItemWidth(int itemWidth) {
            this.itemWidth = itemWidth;
            this.itemHeight = (int) (itemWidth / 4.0f * 3.0f);
            notifyDataSetChanged();
        }

        /**
         * Id equals position, so moving a row would change its id; the list is only ever replaced
         * as a whole.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return nameList.size();
        }


        /**
         * Highlight state is set in both branches because row views are reused and would otherwise
         * keep an old color or arrow.
         */
        @Override
        public void onBindViewHolder(LeftAdapterViewHolder holder, int position) {
            String name = nameList.get(position).getName();
            if (name != null) {
                holder.textView.setText(name);
            }
            if (position == nowSelectPosition) {
                holder.textView.setTextColor(holder.itemView.getContext()
                        .getResources().getColor(R.color.total_color_primary));
                holder.triangle.setVisibility(View.VISIBLE);
            } else {
                holder.textView
                        .setTextColor(Color.parseColor("#161616"));
                holder.triangle.setVisibility(View.GONE);
            }

        }

        /**
         * The holder finds its views by tag, so the "textView" and "tri" tags set here must stay
         * in step with LeftAdapterViewHolder.
         */
        @Override
        public LeftAdapterViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            RelativeLayout rootView = new RelativeLayout(parent.getContext());
            rootView.setBackgroundColor(parent.getContext().getResources()
                    .getColor(android.R.color.white));
            rootView.setLayoutParams(new ViewGroup.LayoutParams(itemWidth,
                    itemHeight));

            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            textView.setLayoutParams(textViewLayoutParams);
            // The rule is added after setLayoutParams, which still works because it changes the
            // same params object before any layout pass.
            textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setTag("textView");
            textView.setTextColor(Color.parseColor("#161616"));
            // Caps the label width at six ems, so longer names wrap within the row.
            textView.setMaxEms(6);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parent.getContext()
                    .getResources().getDimension(R.dimen.text_size_small));
            // Each row draws its own right-edge divider because the white rows cover the column
            // divider beneath the list.
            View line = new View(parent.getContext());
            RelativeLayout.LayoutParams lineLayoutParams = new RelativeLayout.LayoutParams(
                    dp2Px(1),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lineLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            line.setLayoutParams(lineLayoutParams);
            rootView.addView(line);
            line.setBackgroundColor(Color.parseColor(line_color));

            // 小三角图片
            View triangleView = new View(parent.getContext());
            RelativeLayout.LayoutParams triangleViewLayoutParams = new RelativeLayout.LayoutParams(
                    dp2Px(20), dp2Px(20));
            triangleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            triangleViewLayoutParams
                    .addRule(RelativeLayout.CENTER_VERTICAL);
            triangleView.setLayoutParams(triangleViewLayoutParams);
            triangleView.setBackgroundResource(R.drawable.home_ic_arrow);
            triangleView.setTag("tri");
            rootView.addView(triangleView);

            // Added last so the label is drawn above the divider and the arrow.
            rootView.addView(textView);


            // The listener is captured at creation, so it must be set before the first rows are
            // built.
            return new LeftAdapterViewHolder(rootView, onEventListener);
        }

        /**
         * 设置选中位置并刷新新旧两个位置，负数不做处理
         *
         * @param nowSelectPosition 新选中的位置
         */
        public void setSelected(int nowSelectPosition) {
            // Negative positions, such as -1 from an unplaced holder, are ignored.
            if (nowSelectPosition >= 0) {
                int lastPosition = this.nowSelectPosition;
                this.nowSelectPosition = nowSelectPosition;
                // Both the old and the new row are refreshed so that only one row shows the
                // highlight.
                notifyItemChanged(lastPosition);
                notifyItemChanged(this.nowSelectPosition);
            }
        }

        public class LeftAdapterViewHolder extends RecyclerView.ViewHolder {

            private TextView textView;
            private View triangle;

            public LeftAdapterViewHolder(View itemView,
                                         final OnLeftSelected onEventListener) {
                super(itemView);
                // These lookups rely on the tags set in onCreateViewHolder; a missing tag yields
                // null and a crash on bind.
                textView = (TextView) itemView.findViewWithTag("textView");
                triangle = itemView.findViewWithTag("tri");
                if (onEventListener != null) {
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Taps are ignored while a load runs, so the selection cannot change
                            // while a request for the old category is still pending.
                            if (!isLoading) {
                                // The position is read at tap time, not at bind time, so it stays
                                // correct after the list changes.
                                int selectedPosition = getLayoutPosition();
                                setSelected(selectedPosition);
                                onEventListener.onSelected(selectedPosition);
                            }
                        }
                    });
                }

            }
        }
    }


    /**
     * 右边列表
     */
    public class RightAdapter extends RecyclerView.Adapter<RightAdapter.RightAdapterViewHolder> {

        /**
         * Holds the fragment's dataSource itself; the fragment changes it and then notifies this
         * adapter.
         */
        private List<Object> list;
        /**
         * Used as both width and height of each cell; it is 0 until setItemHeight runs.
         */
        private int itemHeight = 0;
        private OnRecyclerOnClickListener onClickListener;
        private RecyclerView recyclerView;

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onClickListener) {
            this.onClickListener = onClickListener;
        }


        /**
         * Stable ids are positions, as in LeftAdapter.
         */
        public RightAdapter(List<Object> list) {
            this.list = list;
            setHasStableIds(true);
        }

        /**
         * Must run before cells are created, since onCreateViewHolder reads it for the cell size.
         */
        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Clears the image when a cell leaves the screen so a reused cell does not briefly show
         * another item's picture.
         */
        @Override
        public void onViewRecycled(RightAdapterViewHolder holder) {
            holder.imageView.setImageResource(0);
            super.onViewRecycled(holder);
        }

        /**
         * Chooses the loader by category: mid images through MyApp for the first one, small images
         * through ImageDownloader for the others.
         */
        @Override
        public void onBindViewHolder(RightAdapterViewHolder holder, final int position) {
            MyApp.saveLog("onBindViewHolder arg1=" + position, "Destination.log");
            Log.e("ImgRefresh", "arg1 " + position);
            final ImageView imageView = holder.imageView;
            // Starts every bind from the placeholder so a reused cell never shows the previous
            // item's picture while its own downloads.
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            Object object = list.get(position);
            if (object != null) {

                int id = -1;
                int type = -1;
                String name = null;
                String name_en = null;
                String imageName = null;
                // Only ContinentObject and ITourData have an English subtitle; for CityObject
                // name_en stays null and the subtitle shows as empty.
                if (object instanceof ContinentObject) {
                    ContinentObject object2 = (ContinentObject) object;
                    id = object2.getId();
                    type = 1;
                    name = object2.getName();
                    name_en = object2.getCountry_name_en();
                    imageName = object2.getThumb_file_md5();
                } else if (object instanceof CityObject) {
                    CityObject object2 = (CityObject) object;
                    id = object2.getCity_id();
                    type = 0;
                    name = object2.getName();
                    imageName = object2.getThumb_file_md5();
                } else if (object instanceof ITourData) {
                    ITourData data = (ITourData) object;
                    id = data.getId();
                    type = data.getTourType();
                    name = data.getTourName();
                    imageName = data.getThumbName();
                    name_en = data.getTourNameEn();
                }

                // Both paths are computed for every item; the one actually used is stored as the
                // view tag so that late callbacks can be matched.
                final String smPath = DefinitionAdv.getImageSavePath(imageName, ImageDownloaderClass.small);
                final String midPath = DefinitionAdv.getImageSavePath(imageName, ImageDownloaderClass.mid);
                // Items of an unknown class keep id -1 and are left with the placeholder and
                // whatever text the reused cell held.
                if (id != -1 && type != -1) {
                    if (nowId == continents.get(0).getId()) {
                        // The tag marks which image this view expects now; the download callback
                        // compares against it.
                        imageView.setTag(midPath);
                        MyApp.saveLog("onBindViewHolder nowId == continents.get(0).getId()  " + nowId, "Destination.log");
                        MyApp.getInstance().loadMidImageUnlimted(
                                imageName, imageView,
                                new OnImageDownloadedReturn() {
                                    @Override
                                    public void onSuccess(Bitmap bmp, Object path, ImageView imageView, boolean loadFromMemory) {
                                        if (imageView != null) {
                                            if (imageView.getTag() != null) {
                                                if (path != null) {
                                                    MyApp.saveLog("onBindViewHolder onSuccess=" + path + "  tag  " + imageView.getTag(), "Destination.log");
                                                    // A download may finish after the cell has been
                                                    // rebound to another item; the tag check drops such
                                                    // stale bitmaps, and recycled bitmaps are skipped
                                                    // too.
                                                    if (imageView.getTag().toString().equalsIgnoreCase(midPath)) {
                                                        if (bmp != null && !bmp.isRecycled()) {
                                                            imageView.setImageBitmap(bmp);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                }
                        );
                    } else {
                        // The tag marks the small-image path, so the small-loader callback below
                        // checks against smPath rather than midPath.
                        imageView.setTag(smPath);
                        MyApp.saveLog("onBindViewHolder ImageDownloader=" + imageName, "Destination.log");
                        ImageDownloader.getInstance().download(
                                imageName, imageView,
                                ImageDownloaderClass.small,
                                new OnImageDownloadedReturn() {
                                    @Override
                                    public void onSuccess(Bitmap bmp, Object path, ImageView imageView, boolean loadFromMemory) {
                                        if (imageView != null) {
                                            if (imageView.getTag() != null) {
                                                MyApp.saveLog("onBindViewHolder onSuccess=" + path + "  tag  " + imageView.getTag(), "Destination.log");
                                                // Same stale-result check as the mid-image path,
                                                // matched against smPath instead.
                                                if (imageView.getTag().toString().equalsIgnoreCase(smPath)) {
                                                    if (bmp != null && !bmp.isRecycled()) {
                                                        imageView.setImageBitmap(bmp);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed() {

                                    }
                                }, true, false);

                    }
                    // Texts are set only for recognised items, after the image request has been
                    // started.
                    holder.name.setText(name);
                    holder.infoTextView.setText(name_en);
                }
            }

        }

        /**
         * Builds a square cell: a card holding the image, a shading layer, the captions and a
         * full-size click overlay, stacked in that order.
         */
        @SuppressLint("NewApi")
        @Override
        public RightAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // 根布局
            LinearLayout rootView = new LinearLayout(parent.getContext());
            // The cell is itemHeight square, so the column width and the row height match.
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(
                    itemHeight, itemHeight);
            rootView.setLayoutParams(rootViewLayoutParams);
            // 最外层布局
            CardView cardView = new CardView(parent.getContext());
            LinearLayout.LayoutParams cardViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            cardViewLayoutParams.gravity = Gravity.CENTER;
            int margin_4 = dp2Px(4);
            cardViewLayoutParams.bottomMargin = margin_4;
            cardViewLayoutParams.topMargin = margin_4;
            cardViewLayoutParams.leftMargin = margin_4;
            cardViewLayoutParams.rightMargin = margin_4;
            cardView.setLayoutParams(cardViewLayoutParams);
            // Zero elevation, so the card casts no shadow.
            cardView.setCardElevation(0);
            rootView.addView(cardView);
            RelativeLayout relativeLayout = new RelativeLayout(
                    parent.getContext());
            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            relativeLayout.setLayoutParams(relativeLayoutParams);
            relativeLayout.setBackgroundColor(parent.getContext()
                    .getResources().getColor(android.R.color.white));
            cardView.addView(relativeLayout);
            // 图片
            ImageView imageView = new ImageView(parent.getContext());
            RelativeLayout.LayoutParams imageViewLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The holder finds the image by this same id, so the two numbers must stay equal.
            int id = 144179;
            imageView.setId(id);
            relativeLayout.addView(imageView);
            // 阴影
            View view16 = new View(parent.getContext());

            // A translucent layer drawn over the image and under the captions.
            view16.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view16.setBackgroundColor(Color.parseColor("#22000000"));
            relativeLayout.addView(view16);
            // 下方布局
            LinearLayout linearLayout = new LinearLayout(parent.getContext());
            RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // The captions sit at the bottom of the cell with 8 dp margins on the left, right and
            // bottom.
            linearLayoutLayoutParams
                    .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            linearLayoutLayoutParams.leftMargin = dp2Px(8);
            linearLayoutLayoutParams.bottomMargin = dp2Px(8);
            linearLayoutLayoutParams.rightMargin = dp2Px(8);
            linearLayout.setLayoutParams(linearLayoutLayoutParams);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            relativeLayout.addView(linearLayout);
            // 标题
            TextView nameTextView = new TextView(parent.getContext());
            nameTextView.setSingleLine();
            nameTextView.setTag("name");
            nameTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    parent.getContext().getResources()
                            .getDimension(R.dimen.text_size_small));
            nameTextView.setTextColor(nameTextView.getContext().getResources()
                    .getColor(android.R.color.white));
            nameTextView.getPaint().setFakeBoldText(true);
            LinearLayout.LayoutParams nameTextViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            nameTextView.setLayoutParams(nameTextViewLayoutParams);
            linearLayout.addView(nameTextView);
            // 副标题
            TextView infoTextView = new TextView(parent.getContext());
            infoTextView.setTag("info");
            // The subtitle is drawn 1 dp smaller than the title.
            infoTextView.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    parent.getContext().getResources()
                            .getDimension(R.dimen.text_size_small) - dp2Px(1));
            infoTextView.getPaint().setFakeBoldText(true);
            infoTextView.setTextColor(Color.parseColor("#bcb7b4"));
            LinearLayout.LayoutParams infoTextViewLayoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            infoTextView.setLayoutParams(infoTextViewLayoutParams);
            infoTextView.setSingleLine();
            linearLayout.addView(infoTextView);

            // A full-size view added last, so it lies on top and receives every tap on the cell.
            View topView = new View(parent.getContext());
            // The "img" transition name is set only from API level 21, where transition names
            // exist.
            if (Build.VERSION.SDK_INT >= 21) {
                topView.setTransitionName("img");
            }
            topView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            // Gives the overlay the theme's pressed-state background; any failure simply leaves it
            // without one.
            try {
                // 系统选择器
                int[] attrs = new int[]{android.R.attr.selectableItemBackground};
                TypedArray a = getActivity().getTheme().obtainStyledAttributes(attrs);
                Drawable d = a.getDrawable(0);
                a.recycle();
                topView.setBackgroundDrawable(d);
            } catch (Exception e) {
            }
            // Must remain the last child so it stays above the image and the captions and keeps
            // receiving taps.
            relativeLayout.addView(topView);
            topView.setTag("topView");
            return new RightAdapterViewHolder(rootView, onClickListener);
        }

        /**
         * Finds its views by the id and tags set in onCreateViewHolder, so those must be changed
         * together.
         */
        public class RightAdapterViewHolder extends RecyclerView.ViewHolder {

            public ImageView imageView;
            public TextView name;
            public TextView infoTextView;
            public View topView;


            public RightAdapterViewHolder(View itemView, final OnRecyclerOnClickListener onClickListener) {
                super(itemView);
                // The id matches the one set on the image in onCreateViewHolder.
                imageView = (ImageView) itemView.findViewById(144179);
                name = (TextView) itemView.findViewWithTag("name");
                infoTextView = (TextView) itemView.findViewWithTag("info");
                topView = (View) itemView.findViewWithTag("topView");

                if (onClickListener != null) {
                    // The listener goes on the top overlay because that view covers the whole
                    // cell.
                    topView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rebinds the tapped cell before the listener runs, which restarts its
                            // image request.
                            notifyItemChanged(getLayoutPosition());
                            // The item and the overlay view are passed in the order
                            // onRecyclerOnClick expects: item first, view second.
                            onClickListener.onRecyclerOnClick(getLayoutPosition(), list.get(getLayoutPosition()), topView);
                        }
                    });
                }

            }
        }
    }

    /**
     * Reports a left-row selection by its position in the continents list.
     */
    public interface OnLeftSelected {
        void onSelected(int position);
    }
}
