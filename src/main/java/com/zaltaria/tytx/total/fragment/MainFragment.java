/*
 * Builds the app's home screen inside one outer RecyclerView whose single item inflates a layout
 * holding several cards: an auto-advancing top pager, a recommend grid, a seasonal city grid, a
 * theme grid and a download grid. onCreate makes the four content lists and their adapters, and
 * the outer item's view holder later looks up every card view into fields and attaches those
 * adapters. loadData copies four lists out of MyApp's index data into those same list objects, and
 * refreshData then notifies the adapters, resizes the grids, rebuilds the download card and calls
 * OnMainFragmentLoaded. A receiver registered in onCreate refreshes single download cells. A Timer
 * started in onResume and cancelled in onPause moves the pager every 5 seconds.
 */
package com.zaltaria.tytx.total.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.NewGuidMapActivity_SdkMapNew;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.ShowFootListV2;
import com.zaltaria.tytx.data.DataDownTool;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.MoreActivity;
import com.zaltaria.tytx.total.download.DownloadActivity;
import com.zaltaria.tytx.total.download.DownloadDataBaseObject;
import com.zaltaria.tytx.total.download.DownloadService;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloadStatus;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.CityObject;
import com.zaltaria.tytx.total.model.RecommendObject;
import com.zaltaria.tytx.total.model.SceneObject;
import com.zaltaria.tytx.total.model.SpotObject;
import com.zaltaria.tytx.total.model.ThemePlayObject;
import com.zaltaria.tytx.total.model.TopRecommendObject;
import com.zaltaria.tytx.total.util.WebViewActivity;
import com.zaltaria.tytx.total.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class MainFragment extends MyFragment implements View.OnClickListener {
    /**
     * Outer list with exactly one item from AllAdapter, so the whole card layout scrolls as one
     * row.
     */
    private RecyclerView rv_main;

    //top
    private CardView cv_top;
    /**
     * This view field and the other card view fields are assigned in AllViewHolder's constructor
     * and stay null until the outer item has been created.
     */
    private LinearLayout ll_view_trip_note;
    private LinearLayout ll_make_trip_note;
    private Button btn_tour;
    private CustomViewPager vp_top;
    private LinearLayout ll_vp_item;
    /**
     * Created once in onCreate and passed by reference to TopPagerAdapter, so loadData must refill
     * it in place instead of assigning a new list.
     */
    private List<TopRecommendObject> topRecommendObjectList;


    //引导您游玩城市的卡片
    private CardView cv_recommend_city;
    /**
     * Same list object that RecommendAdapter keeps as recommendObjects.
     */
    private List<RecommendObject> recommendObjectList;
    private RecyclerView rv_recommend_scene;

    //季节配图
    private CardView cv_season;
    private TextView tv_season_play;
    private RecyclerView rv_season;
    private View v_season_more;
    /**
     * Same list object that CityAdapter keeps as its source.
     */
    private List<CityObject> cityObjectList;

    //主题玩法
    private CardView cv_theme;
    private RecyclerView rv_theme_play;
    private View v_theme_play_more;
    /**
     * ThemePlayAdapter takes no list and reads this field directly.
     */
    private List<ThemePlayObject> themePlayObjectList;

    //下载
    private CardView cv_download;
    private RecyclerView rv_download;
    private View v_download_more;
    private TextView tv_download_more;
    /**
     * Created in AllViewHolder and handed to DownloadAdapter; refreshDownloadDestination refills
     * it in place and the receiver searches it.
     */
    private List<DownloadDataBaseObject> downloadDataBaseObjects;

    /**
     * Side of a half-width square cell, set by measureGrid; used by the recommend grid and,
     * halved, by its small cells.
     */
    private int bigGridWidthAndHeight;
    /**
     * Side of a third-width square cell, set by measureGrid; used by the city, theme and download
     * grids.
     */
    private int smallGridWidthAndHeight;
    private TopPagerAdapter topPagerAdapter;
    private CityAdapter cityAdapter;
    private RecommendAdapter recommendAdapter;
    private DownloadAdapter downloadAdapter;
    private AllAdapter allAdapter;
    private ThemePlayAdapter themePlayAdapter;

    /**
     * Month number shown in the season card title, read from MyApp in loadData.
     */
    private int now_month;

    /**
     * Holds the running auto-scroll timer; each onResume replaces it with a new one.
     */
    private Timer timer;
    /**
     * 14 dp converted to pixels in onCreateView; cells apply it with COMPLEX_UNIT_PX.
     */
    private int textSizePX;

    /**
     * Divisor for corner radii: a 400 px cell gets 400 / 50 = 8 px corners; with int operands the
     * quotient is truncated, so 420 also gives 8.
     */
    private int ratio = 50;

    /**
     * Supplied from outside; the pager's scroll listener turns it off while a page is being
     * dragged.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Called back when refreshData completes and when the make-trip-note area is tapped.
     */
    private OnMainFragmentLoaded onMainFragmentLoaded;

    public void setOnMainFragmentLoaded(OnMainFragmentLoaded onMainFragmentLoaded) {
        this.onMainFragmentLoaded = onMainFragmentLoaded;
    }

    /**
     * Expects MyApp's indexObjectList to hold four lists in a fixed order: 0 top pager items, 1
     * recommendations, 2 cities, 3 theme items. When it is null nothing changes and isRefreshView
     * keeps its value. Any exception, such as a failed cast or a short list, is swallowed; lists
     * already refilled before the failure keep their new content and refreshData is not reached.
     */
    public void loadData() {
        try {
            List<Object> objects = MyApp.getInstance().indexObjectList;
            if (objects != null) {
                // clear and addAll keep each list's identity, which the adapters built in onCreate
                // rely on.
                topRecommendObjectList.clear();
                topRecommendObjectList.addAll((List<TopRecommendObject>) objects.get(0));
                recommendObjectList.clear();
                recommendObjectList.addAll((List<RecommendObject>) objects.get(1));
                cityObjectList.clear();
                cityObjectList.addAll((List<CityObject>) objects.get(2));
                themePlayObjectList.clear();
                themePlayObjectList.addAll((List<ThemePlayObject>) objects.get(3));
                // Read before refreshData so refreshView formats the season title with the current
                // month.
                now_month = MyApp.getInstance().getMonth();
                refreshData();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Notifies adapters, then refreshView, then the outer adapter and the download card. The pager
     * adapter is notified before refreshView because its notifyDataSetChanged override rebuilds
     * the page views that vp_top.setAdapter then reads. The loaded callback fires only if every
     * earlier step finished without throwing.
     */
    private void refreshData() {
        try {
            // The lists are created in onCreate, so after that this check passes; it only guards
            // calls made before onCreate.
            if (topRecommendObjectList != null && recommendObjectList != null && cityObjectList != null && themePlayObjectList != null) {
                cityAdapter.notifyDataSetChanged();
                recommendAdapter.notifyDataSetChanged();
                themePlayAdapter.notifyDataSetChanged();
                topPagerAdapter.notifyDataSetChanged();
                // Before the outer item exists its views are null; refreshView catches that and
                // leaves isRefreshView false so onResume retries.
                refreshView();
                allAdapter.notifyDataSetChanged();
                // Returns without doing anything while cv_download is still null.
                refreshDownloadDestination();
                if (onMainFragmentLoaded != null) {
                    onMainFragmentLoaded.onMainFragmentLoaded();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists and adapters must exist before onCreateView calls loadData and before AllViewHolder
     * attaches the adapters to its grids.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        topRecommendObjectList = new ArrayList<>();
        cityObjectList = new ArrayList<>();
        recommendObjectList = new ArrayList<>();
        themePlayObjectList = new ArrayList<>();

        // Unlike the other three, this adapter is built without a list argument.
        themePlayAdapter = new ThemePlayAdapter();
        recommendAdapter = new RecommendAdapter(recommendObjectList);
        cityAdapter = new CityAdapter(cityObjectList);
        topPagerAdapter = new TopPagerAdapter(topRecommendObjectList);

        // Registered on the activity here and unregistered on the same activity in onDestroy, so
        // the two calls stay paired.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("DataDownAction");
        getActivity().registerReceiver(dataLoadBroadcastReceiver, intentFilter);
    }

    /**
     * onMainFragmentLoaded is called at the end of a successful refreshData; createTraceLine is
     * called when the make-trip-note area is tapped.
     */
    public interface OnMainFragmentLoaded {
        public void onMainFragmentLoaded();

        public void createTraceLine();
    }

    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(dataLoadBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * Each missing extra defaults to -1. The receiver marks only the first download row whose
     * tour_type and tour_id match the broadcast as changed, instead of redrawing the whole grid.
     */
    private BroadcastReceiver dataLoadBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "DataDownActionId" extra is compared with tour_id and "DataDownActionType" with
            // tour_type.
            int action = intent.getIntExtra("DataDownActionId", -1);
            int type = intent.getIntExtra("DataDownActionType", -1);
            int datatype = intent.getIntExtra("DataDownActionDataType", -1);
            // Only data type 0 (index) or the whole zip touches the download card; every other value is ignored.
            if (datatype == 0 || datatype == DataDownTool.data_type_all_zip) {
                // downloadDataBaseObjects is created with the main item's view holder, which reads
                // its rows from the database; before that there is no card to refresh.
                if (downloadDataBaseObjects != null && downloadDataBaseObjects.size() > 0) {
                    // Stays -1 when no row matches, in which case no cell is notified.
                    int refreshIndex = -1;
                    DownloadDataBaseObject downloadDataBaseObject;
                    for (int i = 0; i < downloadDataBaseObjects.size(); i++) {
                        downloadDataBaseObject = downloadDataBaseObjects.get(i);
                        if (downloadDataBaseObject.tour_type == type && downloadDataBaseObject.tour_id == action) {
                            refreshIndex = i;
                            break;
                        }
                    }
                    // downloadAdapter is created together with the list in AllViewHolder, so this
                    // check covers broadcasts that arrive before the outer item exists.
                    if (refreshIndex >= 0 && downloadAdapter != null) {
                        downloadAdapter.notifyItemChanged(refreshIndex);
                    }
                }
            }
        }
    };


    /**
     * Keeps only the rows from DownloadService for which isDownload() is true. The card is shown
     * when at least one row is left and hidden otherwise. The grid has three columns and is sized
     * to one or two rows, and a "more" link appears only when the rows do not all fit. Does
     * nothing until AllViewHolder has set cv_download.
     */
    public void refreshDownloadDestination() {
        if (cv_download != null) {
            List<DownloadDataBaseObject> objects = DownloadService.getDownloadList();
            List<DownloadDataBaseObject> isDownloadObjects = new ArrayList<>();
            DownloadDataBaseObject downloadDataBaseObject;

            for (int i = 0; i < objects.size(); i++) {
                downloadDataBaseObject = objects.get(i);
                if (downloadDataBaseObject.isDownload()) {
                    isDownloadObjects.add(downloadDataBaseObject);
                }
            }
            if (isDownloadObjects.size() > 0) {
                cv_download.setVisibility(View.VISIBLE);
                downloadDataBaseObjects.clear();
                downloadDataBaseObjects.addAll(isDownloadObjects);
                // Four or more rows need a second row: with a 344 px cell and 50 dp = 150 px at
                // density 3, one row is 494 px and two are 988 px.
                if (isDownloadObjects.size() > 3) {
                    rv_download.getLayoutParams().height = (smallGridWidthAndHeight + dp2Px(50)) * 2;
                } else {
                    rv_download.getLayoutParams().height = smallGridWidthAndHeight + dp2Px(50);
                }

                // The two three-column rows show six cells, so only a seventh row enables the link
                // to DownloadActivity.
                if (isDownloadObjects.size() > 6) {
                    v_download_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(v.getContext(), DownloadActivity.class);
                            v.getContext().startActivity(intent);
                        }
                    });
                    tv_download_more.setVisibility(View.VISIBLE);
                } else {
                    // Removing the listener makes the area inert again when the list shrinks back
                    // to six or fewer.
                    v_download_more.setOnClickListener(null);
                    tv_download_more.setVisibility(View.GONE);
                }
            } else {
                cv_download.setVisibility(View.GONE);
                downloadDataBaseObjects.clear();
            }

            // Notified on both branches so an emptied list also clears the cells.
            downloadAdapter.notifyDataSetChanged();
            isDownloadObjects.clear();
            objects.clear();
        }
    }

    public void setSwipeRefreshLayout(SwipeRefreshLayout swipeRefreshLayout) {
        this.swipeRefreshLayout = swipeRefreshLayout;
    }

    /**
     * The text size is computed and measureGrid runs before loadData because the adapters and
     * refreshView read both values. The layout is inflated without a parent, and container
     * supplies the context.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textSizePX = dp2Px(14);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_mainfragment, null);
        rv_main = (RecyclerView) view.findViewById(R.id.rv_main);
        rv_main.setLayoutManager(new LinearLayoutManager(container.getContext()));
        // allAdapter is assigned here, so refreshData can notify it only after this point.
        rv_main.setAdapter(allAdapter = new AllAdapter());
        measureGrid();
        loadData();
        return view;
    }


    /**
     * Shared click handler for the tour button and the season and theme "more" areas, all of which
     * AllViewHolder wires to this fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_tour:

                // The last known location id and type are stored in TourDataTool's static fields
                // before the map activity starts.
                int city_id = MyApp.getInstance().getLastKnownLocationId();
                TourDataTool.Last_Select_Spot_Id = city_id;
                TourDataTool.Last_Select_Spot_Type = MyApp.getInstance().getLastKnownLocationObjectType();
                Intent intent=new Intent(getContext(), NewGuidMapActivity_SdkMapNew.class);
                getContext().startActivity(intent);
                break;
            case R.id.v_season_more:
                // 2 and 3 are passed to MoreActivity as the "data" extra; a theme cell passes 7
                // through the same extra.
                gotoMore(2);
                break;
            case R.id.v_theme_play_more:
                gotoMore(3);
                break;
        }
    }

    /**
     * Set only when refreshView finishes without an exception; onResume checks it to decide
     * whether to call loadData again.
     */
    private boolean isRefreshView = false;

    /**
     * Attaches the pager adapter, redraws one dot per page and selects the first. Sets the
     * recommend grid to one big cell high, since its two big cells sit side by side. The season
     * and theme grids get one or two small-cell rows depending on their counts, and their adapters
     * never show more than six items.
     */
    private void refreshView() {
        try {
            vp_top.setAdapter(topPagerAdapter);

            addSelector(ll_vp_item, topRecommendObjectList.size());
            settemSelect(ll_vp_item, 0);

            ViewGroup.LayoutParams rv_recommend_scene_lp = rv_recommend_scene.getLayoutParams();
            rv_recommend_scene_lp.height = bigGridWidthAndHeight;

            tv_season_play.setText(String.format(getString(R.string.season_play), now_month));

            ViewGroup.LayoutParams rv_season_lp = rv_season.getLayoutParams();
            // Three columns per row, so 4 cities need 2 rows and a height of 2 ×
            // smallGridWidthAndHeight.
            if (cityObjectList.size() <= 3) {
                rv_season_lp.height = smallGridWidthAndHeight;
            } else {
                rv_season_lp.height = smallGridWidthAndHeight * 2;
            }

            ViewGroup.LayoutParams rv_theme_play_lp = rv_theme_play.getLayoutParams();
            if (themePlayObjectList.size() <= 3) {
                rv_theme_play_lp.height = smallGridWidthAndHeight;
            } else {
                rv_theme_play_lp.height = smallGridWidthAndHeight * 2;
            }

            isRefreshView = true;
        } catch (Exception e) {
            isRefreshView = false;
        }
    }

    /**
     * Screen width minus the card margin on each side, split into three or two columns and
     * truncated: with a 1080 px screen and a 24 px margin, (1080 − 48) / 3 = 344 and / 2 = 516.
     */
    private void measureGrid() {
        float margin = getResources().getDimension(R.dimen.card_left_right_margin);
        float small = (this.screenWidth() - 2 * margin) / 3;
        float big = (this.screenWidth() - 2 * margin) / 2;
        smallGridWidthAndHeight = (int) small;
        bigGridWidthAndHeight = (int) big;
    }

    /**
     * Feeds a two-column grid with exactly two cells. Cell 0 shows entry 0 as one big picture, and
     * cell 1 holds a nested 2 × 2 grid (SmallAdapter) showing entries 1 to 4. TYPE_VIEW and
     * TYPE_ADAPTER equal the view types 0 and 1 that onCreateViewHolder checks.
     */
    public class RecommendAdapter extends RecyclerView.Adapter<RecommendAdapter.RecommendViewHolder> {
        public int TYPE_VIEW = 0;
        public int TYPE_ADAPTER = 1;

        @Override
        public int getItemCount() {
            // Two cells once the list has entries and none while it is empty, because the big cell
            // reads entry 0 directly.
            return recommendObjects.isEmpty() ? 0 : 2;
        }

        /**
         * Same object as the fragment's recommendObjectList, so refills there show up here.
         */
        public List<RecommendObject> recommendObjects;

        public RecommendAdapter(List<RecommendObject> recommendObjects) {
            this.recommendObjects = recommendObjects;
        }

        /**
         * The big cell first looks for the thumbnail file on disk and decodes it during binding.
         * Without the file, a new thread downloads it and posts the decode back to the UI thread.
         * Each bind that finds no file starts its own thread.
         */
        @Override
        public void onBindViewHolder(RecommendViewHolder holder, int position) {
            if (position == 0 && holder.ViewType == TYPE_VIEW) {
                RecommendObject recommendObject = recommendObjects.get(0);
                if (recommendObject != null) {

                    // The placeholder goes in first so a recycled view never shows the previous
                    // entry's picture while loading.
                    holder.imageView.setImageResource(R.drawable.pic_default_640_400);
                    final String thumb = recommendObject.thumb_file_md5;
                    holder.textView.setText(recommendObject.name);
                    // Tagging the view with the md5 lets both paths set the bitmap only if the
                    // view still belongs to this entry.
                    holder.imageView.setTag(thumb);

                    final ImageView iv_topimg = holder.imageView;
                    final String icon = thumb;
                    if (icon != null && !icon.isEmpty()) {
                        // The file is looked up by its md5 name inside the directory from
                        // DefinitionAdv.getThumbPath().
                        File file = new File(DefinitionAdv.getThumbPath() + File.separator + icon);

                        if (file.exists() && file.isFile()) {
                            final Bitmap topBitmap = BitmapFactory
                                    .decodeFile(file.toString());
                            if (iv_topimg.getTag() != null && iv_topimg.getTag().equals(icon)) {
                                iv_topimg.setImageBitmap(topBitmap);
                            }
                        } else {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    ImageDownloaderClass imageDownloaderClass = new
                                            ImageDownloaderClass();
                                    final ImageDownloadStatus imageDownloadStatus =
                                            imageDownloaderClass.DownloadMidPicture
                                                    (icon);
                                    // STATUS_OK is the only status that leads to showing the
                                    // image. A detached fragment, with a null activity, drops the
                                    // result.
                                    if (imageDownloadStatus.getStatus() == ImageDownloadStatus.STATUS_OK && MainFragment.this
                                            .getActivity() != null) {

                                        MainFragment.this.getActivity().runOnUiThread(new Runnable
                                                () {
                                            @Override
                                            public void run() {
                                                File file = imageDownloadStatus
                                                        .getFile();
                                                if (file.exists() && file.isFile()) {
                                                    final Bitmap topBitmap = BitmapFactory
                                                            .decodeFile(file.toString());
                                                    if (iv_topimg.getTag() != null &&
                                                            iv_topimg.getTag().equals(icon)) {
                                                        iv_topimg.setImageBitmap(topBitmap);
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }
                            };
                            new Thread(runnable).start();
                        }
                    }
                }

            } else if (position == 1 && holder.ViewType == TYPE_ADAPTER) {
                // A fresh SmallAdapter is set on every bind of cell 1; it reads recommendObjects
                // directly.
                SmallAdapter smallAdapter = new SmallAdapter();
                holder.recyclerView.setAdapter(smallAdapter);
            }
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? TYPE_VIEW : TYPE_ADAPTER;
        }

        /**
         * Both view types get a big square root. Type 0 holds a content view from getContentView,
         * and type 1 holds a nested two-column RecyclerView of the same size. The holder gets
         * adapterType 0, so its click uses the layout position unchanged.
         */
        @Override
        public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setGravity(Gravity.CENTER);
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight);
            rootView.setLayoutParams(rootViewLayoutParams);
            int type = 0;
            if (viewType == 0) {
                type = TYPE_VIEW;
                rootView.addView(getContentView(bigGridWidthAndHeight, parent.getContext()));
            } else if (viewType == 1) {
                type = TYPE_ADAPTER;
                RecyclerView recyclerView = new RecyclerView(parent.getContext());
                LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(bigGridWidthAndHeight, bigGridWidthAndHeight);
                recyclerView.setLayoutParams(recyclerViewLayoutParams);
                recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                // Tags are how RecommendViewHolder finds these views later, since none of them has
                // an id.
                recyclerView.setTag("recyclerView");
                recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), 2));
                rootView.addView(recyclerView);
            }
            return new RecommendViewHolder(rootView, type, 0);
        }

        /**
         * Builds a square of widthAndHeight minus 8 dp, which both branches produce. It holds a
         * centre-cropped image and a 24 dp band along the bottom with a single-line white title
         * ending in an ellipsis.
         */
        private View getContentView(int widthAndHeight, Context context) {
            int width;
            if (widthAndHeight == bigGridWidthAndHeight) {
                width = bigGridWidthAndHeight - dp2Px(8);
            } else {
                width = widthAndHeight - dp2Px(8);
            }
            RelativeLayout contentView = new RelativeLayout(context);
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(width, width);
            contentView.setLayoutParams(contentViewLayoutParams);
            contentView.setTag("contentView");

            ImageView imageView = new ImageView(context);
            RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(imageLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");
            contentView.addView(imageView);

            RelativeLayout bottomRelativeLayout = new RelativeLayout(context);
            RelativeLayout.LayoutParams bottomRelativeLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(24));
            bottomRelativeLayoutLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            bottomRelativeLayout.setLayoutParams(bottomRelativeLayoutLayoutParams);
            bottomRelativeLayout.setTag("bottomRelativeLayout");
            contentView.addView(bottomRelativeLayout);

            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
            // Integer division before widening: a 508 px content view gets 508 / 50 = 10 px.
            float r = width / ratio;
            // The array holds x/y pairs for top-left, top-right, bottom-right and bottom-left, so
            // only the two bottom corners are rounded to match the cell's bottom edge.
            gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
            bottomRelativeLayout.setBackgroundDrawable(gradientDrawable);

            TextView textView = new TextView(context);
            RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(context.getResources().getColor(android.R.color.white));
            textView.setEllipsize(TextUtils.TruncateAt.END);
            bottomRelativeLayout.addView(textView);

            return contentView;
        }

        /**
         * Looks up its views by the tags set in getContentView or onCreateViewHolder. A TYPE_VIEW
         * holder has only the content views set, and a TYPE_ADAPTER holder has only recyclerView
         * set.
         */
        public class RecommendViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout contentView;
            public ImageView imageView;
            public RelativeLayout bottomRelativeLayout;
            public TextView textView;
            public RecyclerView recyclerView;
            public int ViewType;

            @SuppressLint("NewApi")
            public RecommendViewHolder(View itemView, int ViewType, int adapterType) {
                super(itemView);
                this.ViewType = ViewType;
                if (ViewType == TYPE_VIEW) {
                    contentView = (RelativeLayout) itemView.findViewWithTag("contentView");
                    imageView = (ImageView) itemView.findViewWithTag("imageView");
                    bottomRelativeLayout = (RelativeLayout) itemView.findViewWithTag("bottomRelativeLayout");
                    textView = (TextView) itemView.findViewWithTag("textView");
                    contentView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // adapterType offsets the position: 0 for the big item, 1 for the small grid items
                            int truePosition = adapterType + getLayoutPosition();
                            // A small cell's layout position is its place inside the nested grid,
                            // so small cell 2 opens entry 3, the same offset SmallAdapter uses
                            // when binding.
                            RecommendObject recommendObject = recommendObjects.get(truePosition);
                            getActivity().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(), recommendObject));
                        }
                    });
                } else if (ViewType == TYPE_ADAPTER) {
                    recyclerView = (RecyclerView) itemView.findViewWithTag("recyclerView");
                    // Only on API 21+, so the nested grid does not scroll on its own inside the
                    // outer list.
                    if (Build.VERSION.SDK_INT >= 21) {
                        recyclerView.setNestedScrollingEnabled(false);
                    }
                }
            }
        }

        /**
         * Always offers four cells mapped to entries 1 to 4. An entry beyond the list makes get
         * throw; the exception is caught and the cell is hidden. With three entries, cells 0 and 1
         * show entries 1 and 2, and cells 2 and 3 stay blank.
         */
        public class SmallAdapter extends RecyclerView.Adapter<RecommendViewHolder> {
            @Override
            public int getItemCount() {
                return 4;
            }

            @Override
            public void onBindViewHolder(RecommendViewHolder holder, int position) {
                RecommendObject recommendObject = null;
                try {
                    recommendObject = recommendObjects.get(position + 1);
                } catch (Exception e) {

                }
                if (recommendObject != null) {
                    if (holder.ViewType == TYPE_VIEW) {
                        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

                        String thumb = recommendObject.thumb_file_md5;
                        holder.textView.setText(recommendObject.name);
                        holder.imageView.setTag(thumb);
                        MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                                // The tag comparison drops results for views already rebound to
                                // another md5. The bitmap is cut to a centre square and rounded by
                                // width / ratio.
                                if (holder.imageView.getTag() != null && iv.getTag() != null && holder.imageView.getTag().equals(iv.getTag())) {
                                    Bitmap bitmap = cropBitmapToSquare(bmp);
                                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                    roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / ratio);
                                    holder.imageView.setImageDrawable(roundedBitmapDrawable);
                                }
                            }

                            @Override
                            public void onFailed() {

                            }
                        });
                    }
                } else {
                    // INVISIBLE rather than GONE keeps the slot, so the 2 × 2 layout does not
                    // shift.
                    holder.itemView.setVisibility(View.INVISIBLE);
                }
            }

            /**
             * Each small cell is half a big cell, and its content view is that half minus 8 dp.
             * adapterType 1 makes clicks add one to the position.
             */
            @Override
            public RecommendViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LinearLayout rootView = new LinearLayout(parent.getContext());
                int width = bigGridWidthAndHeight / 2;
                ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(width, width);
                rootView.setLayoutParams(rootViewLayoutParams);
                rootView.setGravity(Gravity.CENTER);
                rootView.addView(getContentView(bigGridWidthAndHeight / 2, parent.getContext()));
                return new RecommendViewHolder(rootView, TYPE_VIEW, 1);
            }
        }
    }


    /**
     * Three-column grid showing at most six cities. Each image is cut to a square and rounded by
     * half its width, which draws it as a circle.
     */
    public class CityAdapter extends RecyclerView.Adapter<CityAdapter.CityViewHolder> {
        private List<? extends CityObject> source;

        public CityAdapter(List<? extends CityObject> source) {
            this.source = source;
        }

        @Override
        public int getItemCount() {
            int count = 0;
            if (source == null) {
                return 0;
            } else {
                // The cap keeps the grid within the two rows that refreshView allows: 8 cities
                // give 6 cells.
                count = this.source.size() <= 6 ? this.source.size() : 6;
                return count;
            }
        }

        public class CityViewHolder extends RecyclerView.ViewHolder {
            public TextView textView;
            public ImageView imageView;

            public CityViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewWithTag("textView");
                imageView = (ImageView) itemView.findViewWithTag("imageView");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position maps directly onto source, since the adapter starts
                        // at entry 0.
                        CityObject cityObject = source.get(getLayoutPosition());
                        if (cityObject != null) {
                            getContext().startActivity(getToDeailActivityIntent((AppCompatActivity) getActivity(), cityObject));
                        }
                    }
                });
            }

        }

        @Override
        public void onBindViewHolder(final CityViewHolder holder, int position) {
            // The placeholder is set before the null check, so a null entry shows the default
            // bitmap and no text change.
            CityObject cityObject = source.get(position);
            holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            if (cityObject != null) {
                final String thumb = cityObject.getThumb_file_md5();
                String name = cityObject.getName();
                if (name != null) {
                    holder.textView.setText(name);
                }
                if (thumb != null) {
                    holder.imageView.setTag(thumb);
                    MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                            if (holder.imageView.getTag() != null && iv.getTag() != null && holder.imageView.getTag().equals(iv.getTag()) && bmp != null) {
                                Bitmap bitmap = cropBitmapToSquare(bmp);
                                RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                                // On a square bitmap a radius of half the side turns it into a
                                // circle: 300 px gives 150 px.
                                roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() / 2);
                                holder.imageView.setImageDrawable(roundedBitmapDrawable);
                            }

                        }

                        @Override
                        public void onFailed() {

                        }
                    });
                }

            }
        }

        /**
         * Square cell of the small size holding a vertical stack: the image is 80 % of the content
         * size and the name sits 4 dp below it. With 344 px cells and 8 dp = 24 px, the content is
         * 320 px and the image 256 px.
         */
        @Override
        public CityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rootView = new LinearLayout(parent.getContext());
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight);
            rootView.setLayoutParams(rootViewLayoutParams);
            rootView.setGravity(Gravity.CENTER);

            LinearLayout contentView = new LinearLayout(parent.getContext());
            int size = smallGridWidthAndHeight - dp2Px(8);
            LinearLayout.LayoutParams contentViewLayoutParams = new LinearLayout.LayoutParams(size, size);
            contentView.setGravity(Gravity.CENTER);
            contentView.setLayoutParams(contentViewLayoutParams);
            contentView.setOrientation(LinearLayout.VERTICAL);

            ImageView imageView = new ImageView(parent.getContext());
            int imageViewWidth = (int) (size * 0.8f);
            LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(imageViewWidth, imageViewWidth);
            imageView.setLayoutParams(imageViewLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("imageView");

            TextView textView = new TextView(parent.getContext());
            LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLayoutParams.topMargin = (dp2Px(4));
            textView.setLayoutParams(textViewLayoutParams);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");
            textView.setSingleLine();
            textView.setTextColor(parent.getResources().getColor(R.color.color_card_more));
            textView.setEllipsize(TextUtils.TruncateAt.END);

            contentView.addView(imageView);
            contentView.addView(textView);
            rootView.addView(contentView);
            return new CityViewHolder(rootView);
        }
    }

    // Crops the centre square out of the bitmap
    static Bitmap cropBitmapToSquare(Bitmap bmp) {
        // A landscape or square bitmap is first cut to a height × height square centred across its
        // width: 400 × 300 starts at x = 200 − 150 = 50, giving 300 × 300.
        if (bmp.getWidth() >= bmp.getHeight()) {
            bmp = Bitmap.createBitmap(
                    bmp,
                    bmp.getWidth() / 2 - bmp.getHeight() / 2,
                    0,
                    bmp.getHeight(),
                    bmp.getHeight()
            );
        }

        // The vertical cut then centres a width × width square: an already square bitmap gets
        // offset 0, and a portrait 300 × 400 starts at y = 200 − 150 = 50.
        return Bitmap.createBitmap(
                bmp,
                0,
                bmp.getHeight() / 2 - bmp.getWidth() / 2,
                bmp.getWidth(),
                bmp.getWidth()
        );
    }


    /**
     * Converts any item shown on this screen into DetailActivity extras. Cities map to type 0,
     * scenes to 2 and spots to 3, while top and recommend items carry their own type. An object of
     * any other class leaves id and type at -1 and name and image null. image_type is always
     * ImageDownloaderClass.mid.
     */
    private Intent getToDeailActivityIntent(AppCompatActivity activtiy, Object object) {
        int id = -1;
        int type = -1;
        String name = null;
        String image = null;
        int image_type = ImageDownloaderClass.mid;
        if (object instanceof CityObject) {
            CityObject cityObject = (CityObject) object;
            id = cityObject.getCity_id();
            name = cityObject.getName();
            image = cityObject.getThumb_file_md5();
            type = 0;
        } else if (object instanceof SceneObject) {
            SceneObject sceneObject = (SceneObject) object;
            id = sceneObject.getScene_id();
            type = 2;
            name = sceneObject.getName();
            image = sceneObject.getThumb_file_md5();
        } else if (object instanceof SpotObject) {
            SpotObject spotObject = (SpotObject) object;
            id = spotObject.getComplex_id();
            type = 3;
            name = spotObject.getName();
            image = spotObject.getThumb_file_md5();
        } else if (object instanceof TopRecommendObject) {
            TopRecommendObject topRecommendObject = (TopRecommendObject) object;
            // Integer.parseInt throws NumberFormatException for a non-numeric id; the pager's
            // click handler calls this inside a try block.
            id = Integer.parseInt(topRecommendObject.id);
            type = topRecommendObject.type;
            name = topRecommendObject.desc;
            image = topRecommendObject.image;
        } else if (object instanceof RecommendObject) {
            RecommendObject recommendObject = (RecommendObject) object;
            id = recommendObject.id;
            type = recommendObject.type;
            name = recommendObject.name;
            image = recommendObject.thumb_file_md5;
        }
        // The keys "id", "type", "name", "image_type" and "image" are what the receiving activity
        // reads back.
        Intent intent = new Intent(activtiy, DetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putInt("type", type);
        bundle.putString("name", name);
        bundle.putInt("image_type", image_type);
        bundle.putString("image", image);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Old dots are removed first so repeated refreshes never add more dots than pages; each new
     * dot is 4 dp with unselected art.
     */
    private void addSelector(LinearLayout ll_vp_item, int size) {
        ll_vp_item.removeAllViews();
        for (int i = 0; i < size; i++) {
            ImageView imageView = new ImageView(getActivity());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dp2Px(4), dp2Px(4));
            layoutParams.setMargins(dp2Px(2), dp2Px(2), dp2Px(2), dp2Px(4));
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.drawable.ic_circle_unselect);
            ll_vp_item.addView(imageView);
        }
    }

    /**
     * Every dot is reset before one is marked. For an index with no child, such as 0 with no
     * pages, getChildAt returns null and the resulting exception is swallowed.
     */
    private void settemSelect(LinearLayout ll_vp_item, int position) {
        for (int i = 0; i < ll_vp_item.getChildCount(); i++) {
            ((ImageView) ll_vp_item.getChildAt(i)).setImageResource(R.drawable.ic_circle_unselect);
        }
        ImageView childAt = (ImageView) ll_vp_item.getChildAt(position);
        try {
            childAt.setImageResource(R.drawable.ic_circle_selected);
        } catch (Exception e) {
        }

    }

    /**
     * Keeps one prebuilt page view per item in views, rebuilt by update. instantiateItem fills and
     * attaches the cached view, and destroyItem detaches it. getCount reads views, not items, so
     * the page count changes only when update runs.
     */
    public class TopPagerAdapter extends PagerAdapter {
        private List<View> views;
        private List<TopRecommendObject> items;

        public TopPagerAdapter(List<TopRecommendObject> items) {
            this.items = items;
            views = new ArrayList<>();
        }

        @Override
        @SuppressLint("NewApi")
        public Object instantiateItem(ViewGroup container, final int position) {
            // Pages are not created here; the same view object is reused each time this position
            // is instantiated.
            View view = views.get(position);

            TextView topTextView = (TextView) view.findViewWithTag("top");
            TextView bottomTextView = (TextView) view.findViewWithTag("bottom");

            String desc = items.get(position).desc;
            // Text is split on CRLF: one part fills only the top line, two parts fill top and
            // bottom, and three or more parts set neither.
            String[] descArray = desc.split("\r\n");
            if (descArray.length == 1) {
                topTextView.setText(desc);
            } else if (descArray.length == 2) {
                topTextView.setText(descArray[0]);
                bottomTextView.setText(descArray[1]);
            }

            if (Build.VERSION.SDK_INT >= 21) {
                // This transition name matches the one passed to makeSceneTransitionAnimation in
                // the click handler below.
                view.setTransitionName("image");
            }

            // "tag" is the tag update gives the full-size background image.
            ImageView imageView = (ImageView) view.findViewWithTag("tag");
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            MyApp.getInstance().loadMidImageUnlimted(items.get(position).image, imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                    try {
                        // The callback sets the bitmap on the view it was given, without the tag
                        // check the grid adapters use.
                        iv.setImageBitmap(bmp);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onFailed() {

                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                @SuppressLint("NewApi")
                public void onClick(View v) {

                    TopRecommendObject topRecommendObject = items.get(position);
                    // Type 10 passes the item's id string as the "url" extra to WebViewActivity.
                    // Types 0, 2 and 3 open DetailActivity, with a shared-element transition on
                    // API 16+. Any other type does nothing.
                    if (topRecommendObject.type == 10) {
                        Intent intent = new Intent(getActivity(), WebViewActivity.class);
                        intent.putExtra("url", topRecommendObject.id);
                        startActivity(intent);
                    } else if (topRecommendObject.type == 0 || topRecommendObject.type == 2 || topRecommendObject.type == 3) {
                        try {
                            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                            Intent intent = getToDeailActivityIntent(appCompatActivity, topRecommendObject);

                            if (Build.VERSION.SDK_INT >= 16) {
                                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), v, "image");
                                appCompatActivity.startActivity(intent, options.toBundle());
                            } else {
                                getActivity().startActivity(intent);
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            });


            container.addView(view);
            return view;
        }

        /**
         * Removes the cached view for that position; the object argument is that same view, as
         * instantiateItem returns it.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        /**
         * update runs after super.notifyDataSetChanged, so the page views are rebuilt whenever the
         * adapter is notified.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            Log.e("MainFragment", "notifyDataSetChanged" + items.size());
            this.update();
        }

        /**
         * Builds one page per item: a centre-cropped image and a centred column of two white text
         * lines tagged "top" and "bottom". An empty item list leaves the previous views, and so
         * the previous count, in place.
         */
        public void update() {
            if (items.size() > 0) {
                views.clear();
                for (int i = 0; i < items.size(); i++) {
                    RelativeLayout rootView = new RelativeLayout(getContext());
                    rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                    ImageView imageView = new ImageView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setTag("tag");
                    imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    rootView.addView(imageView);

                    LinearLayout linearLayout = new LinearLayout(getContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    RelativeLayout.LayoutParams linearLayoutLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    linearLayoutLayoutParams.leftMargin = dp2Px(16);
                    linearLayoutLayoutParams.rightMargin = dp2Px(16);
                    linearLayoutLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    linearLayout.setLayoutParams(linearLayoutLayoutParams);
                    linearLayout.setGravity(Gravity.CENTER);
                    rootView.addView(linearLayout);

                    TextView textViewTop = new TextView(getContext());
                    textViewTop.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textViewTop.setTag("top");
                    textViewTop.setGravity(Gravity.CENTER);
                    textViewTop.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textViewTop.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.xunfei_activity_title));
                    linearLayout.addView(textViewTop);

                    TextView textViewBottom = new TextView(getContext());
                    textViewBottom.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    textViewBottom.setTag("bottom");
                    textViewBottom.setGravity(Gravity.CENTER);
                    textViewBottom.setTextColor(getContext().getResources().getColor(android.R.color.white));
                    textViewBottom.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(R.dimen.text_size_small));
                    linearLayout.addView(textViewBottom);

                    views.add(rootView);
                }
            }
        }


        @Override
        public int getCount() {
            return views.size();
        }

        /**
         * Identity comparison works because instantiateItem returns the page view itself as its
         * key.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Shows up to six theme items. Each cell stacks a centre-cropped image, a 24 dp bottom band
     * with the name, and a transparent full-size view on top that takes the clicks.
     */
    public class ThemePlayAdapter extends RecyclerView.Adapter<ThemePlayAdapter.ThemePlayViewHolder> {

        private Drawable textBg;

        @Override
        @SuppressLint("NewApi")
        public ThemePlayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout rootView = new LinearLayout(parent.getContext());
            rootView.setLayoutParams(new ViewGroup.LayoutParams(smallGridWidthAndHeight, smallGridWidthAndHeight));
            rootView.setOrientation(LinearLayout.VERTICAL);
            rootView.setGravity(Gravity.CENTER);
            rootView.setTag("rootView");

            // A shared-element transition name is set only on API levels above 19.
            if (Build.VERSION.SDK_INT > 19) {
                rootView.setTransitionName("main");
            }

            int size = smallGridWidthAndHeight - dp2Px(8);
            RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
            relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(size, size));

            ImageView imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setTag("image");

            RelativeLayout relativeLayout2 = new RelativeLayout(parent.getContext());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(24));
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout2.setLayoutParams(lp);


            TextView textView = new TextView(parent.getContext());
            RelativeLayout.LayoutParams textViewLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textViewLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            textViewLp.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(textViewLp);
            textView.setTextColor(getResources().getColor(android.R.color.white));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePX);
            textView.setTag("textView");

            View view = new View(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            // Built once, from the first cell's size, and then shared by every cell's band.
            if (textBg == null) {
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setColor(getResources().getColor(R.color.color_card_item_spot_name_shape_height));
                float r = size / ratio;
                gradientDrawable.setCornerRadii(new float[]{0, 0, 0, 0, r, r, r, r});
                textBg = gradientDrawable;
            }

            relativeLayout2.setBackgroundDrawable(textBg);

            view.setTag("view");

            relativeLayout2.addView(textView);
            relativeLayout.addView(imageView);
            relativeLayout.addView(relativeLayout2);
            // Added last, so it lies above the image and band in the RelativeLayout and receives
            // the taps.
            relativeLayout.addView(view);

            rootView.addView(relativeLayout);

            return new ThemePlayViewHolder(rootView);
        }

        @Override
        public void onBindViewHolder(ThemePlayViewHolder holder, int position) {
            holder.image.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            ThemePlayObject themePlayObject = themePlayObjectList.get(position);
            if (themePlayObject != null) {
                holder.textView.setText(themePlayObject.name);
                // String concatenation turns a null md5 into the text "null" instead of passing
                // null on.
                String thumb = "" + themePlayObject.thumb_file_md5;
                holder.image.setTag(thumb);
                MyApp.getInstance().loadMidImage(thumb, holder.image, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                        if (holder.image.getTag() != null && iv.getTag() != null && holder.image.getTag().equals(iv.getTag())) {
                            Bitmap bitmap = cropBitmapToSquare(bmp);
                            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(getContext().getResources(), bitmap);
                            // Corner radius from the cropped height: 300 px / 50 gives 6 px.
                            roundedBitmapDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                            roundedBitmapDrawable.setAntiAlias(true);
                            holder.image.setImageDrawable(roundedBitmapDrawable);
                        }
                    }

                    @Override
                    public void onFailed() {

                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return themePlayObjectList.size() <= 6 ? themePlayObjectList.size() : 6;
        }

        public class ThemePlayViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout rootView;
            public ImageView image;
            public TextView textView;
            public View view;

            public ThemePlayViewHolder(View itemView) {
                super(itemView);
                rootView = (LinearLayout) itemView.findViewWithTag("rootView");
                image = (ImageView) itemView.findViewWithTag("image");
                textView = (TextView) itemView.findViewWithTag("textView");
                view = itemView.findViewWithTag("view");

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped item opens MoreActivity with data 7, its name as the title
                        // and its type as the "id" extra.
                        ThemePlayObject themePlayObject = themePlayObjectList.get(getLayoutPosition());
                        if (themePlayObject != null) {
                            AppCompatActivity appCompatActivity = (AppCompatActivity) getActivity();
                            Intent intent = new Intent(appCompatActivity, MoreActivity.class);
                            intent.putExtra("data", 7);
                            intent.putExtra("title", themePlayObject.name);
                            intent.putExtra("id", themePlayObject.type);
                            appCompatActivity.startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer's thread, so it only starts an AsyncTask whose onPostExecute runs on the
     * main thread, where the pager may be changed.
     */
    public class ChangePictureTimerTask extends TimerTask {
        @Override
        public void run() {
            ChangePictureAsyncTask changePictureAsyncTask = new ChangePictureAsyncTask();
            changePictureAsyncTask.execute();
        }
    }

    private class ChangePictureAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Nothing happens in the background; the task exists only to reach onPostExecute on
            // the main thread.
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Advances only when there are pages, no finger is on the pager and its last touch was
            // at least 5000 ms ago. The last page wraps to 0 without animation, so with 3 pages
            // page 2 jumps to 0, and any other page slides to the next one.
            if (!isCancelled() && topPagerAdapter != null && vp_top != null && topPagerAdapter.getCount() > 0
                    && !vp_top.isFingerInViewPager() && System.currentTimeMillis() - vp_top.getLastTouchTimeMill() >= 5000) {
                int now = vp_top.getCurrentItem();
                if (now + 1 == topPagerAdapter.getCount()) {
                    vp_top.setCurrentItem(0);
                } else {
                    vp_top.setCurrentItem(now + 1, true);
                }
            }
        }
    }


    /**
     * Cancels any earlier timer first so only one runs; the first tick comes after 5 s and later
     * ticks every 5 s.
     */
    private void startChangePictureTimerTask() {
        stopChangePictureTimerTask();
        timer = new Timer();
        timer.schedule(new ChangePictureTimerTask(), 5000, 5000);
    }

    /**
     * The field keeps the cancelled timer; startChangePictureTimerTask always replaces it with a
     * new one.
     */
    private void stopChangePictureTimerTask() {
        if (timer != null) {
            try {
                timer.cancel();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Until refreshView has succeeded, loadData is retried once 500 ms after each resume, which
     * covers a first load made before the outer item's views existed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isRefreshView) {
            // Handler() binds to the calling thread's looper, which is the main thread in
            // onResume, so loadData runs there.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            }, 500);
        }

        startChangePictureTimerTask();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopChangePictureTimerTask();
    }

    private void gotoMore(int id) {
        Intent intent = new Intent(getContext(), MoreActivity.class);
        intent.putExtra("data", id);
        startActivity(intent);
    }

    /**
     * Serves the single outer item. All view lookup, adapter wiring and listener setup happens in
     * the holder's constructor, which writes the fragment's view fields, and onBindViewHolder is
     * left empty.
     */
    public class AllAdapter extends RecyclerView.Adapter<AllAdapter.AllViewHolder> {
        @Override
        public AllAdapter.AllViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment, parent, false);
            return new AllViewHolder(view);
        }

        @Override
        @SuppressLint("NewApi")
        public void onBindViewHolder(AllAdapter.AllViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return 1;
        }

        public class AllViewHolder extends RecyclerView.ViewHolder {

            @SuppressLint("NewApi")
            public AllViewHolder(View nestedScrollView) {
                super(nestedScrollView);

                cv_top = (CardView) nestedScrollView.findViewById(R.id.cv_top);
                ViewGroup.LayoutParams layoutParams = cv_top.getLayoutParams();
                // The top card is half the screen width tall: 540 px on a 1080 px screen.
                layoutParams.height = (int) (screenWidth() / 2.0);
                ll_view_trip_note = (LinearLayout) nestedScrollView.findViewById(R.id.ll_view_trip_note);
                ll_view_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShowFootListV2.class);
                        startActivity(intent);
                    }
                });
                ll_make_trip_note = (LinearLayout) nestedScrollView.findViewById(R.id.ll_make_trip_note);
                ll_make_trip_note.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onMainFragmentLoaded != null) {
                            onMainFragmentLoaded.createTraceLine();
                        }
                    }
                });
                btn_tour = (Button) nestedScrollView.findViewById(R.id.btn_tour);
                btn_tour.setOnClickListener(MainFragment.this);

                vp_top = (CustomViewPager) nestedScrollView.findViewById(R.id.vp_top);
                ll_vp_item = (LinearLayout) nestedScrollView.findViewById(R.id.ll_vp_item);
                cv_recommend_city = (CardView) nestedScrollView.findViewById(R.id.cv_recommend_city);
                rv_recommend_scene = (RecyclerView) nestedScrollView.findViewById(R.id.rv_recommend_scene);

                rv_recommend_scene.setLayoutManager(new GridLayoutManager(getContext(), 2));
                rv_recommend_scene.setAdapter(recommendAdapter);

                cv_season = (CardView) nestedScrollView.findViewById(R.id.cv_season);
                tv_season_play = (TextView) nestedScrollView.findViewById(R.id.tv_season_play);
                rv_season = (RecyclerView) nestedScrollView.findViewById(R.id.rv_season);
                rv_season.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_season.setAdapter(cityAdapter);

                v_season_more = nestedScrollView.findViewById(R.id.v_season_more);
                v_season_more.setOnClickListener(MainFragment.this);

                cv_theme = (CardView) nestedScrollView.findViewById(R.id.cv_theme);
                rv_theme_play = (RecyclerView) nestedScrollView.findViewById(R.id.rv_theme_play);
                rv_theme_play.setLayoutManager(new GridLayoutManager(getContext(), 3));
                rv_theme_play.setAdapter(themePlayAdapter);
                v_theme_play_more = nestedScrollView.findViewById(R.id.v_theme_play_more);
                v_theme_play_more.setOnClickListener(MainFragment.this);

                cv_download = (CardView) nestedScrollView.findViewById(R.id.cv_download);
                rv_download = (RecyclerView) nestedScrollView.findViewById(R.id.rv_download);
                rv_download.setLayoutManager(new GridLayoutManager(getContext(), 3));
                // The download list and adapter come into being only here, which is why the
                // receiver and refreshDownloadDestination check for null. The adapter gets the
                // small cell size and the value 50.
                downloadDataBaseObjects = new ArrayList<>();
                downloadAdapter = new DownloadAdapter(downloadDataBaseObjects, getContext(), smallGridWidthAndHeight, 50);
                rv_download.setAdapter(downloadAdapter);


                // With nested scrolling off, the inner grids and cards leave scrolling to the
                // outer list.
                rv_recommend_scene.setNestedScrollingEnabled(false);
                rv_season.setNestedScrollingEnabled(false);
                rv_theme_play.setNestedScrollingEnabled(false);
                if (Build.VERSION.SDK_INT >= 21) {
                    vp_top.setNestedScrollingEnabled(false);
                    cv_top.setNestedScrollingEnabled(false);
                    cv_recommend_city.setNestedScrollingEnabled(false);
                    cv_season.setNestedScrollingEnabled(false);
                    cv_theme.setNestedScrollingEnabled(false);
                    cv_download.setNestedScrollingEnabled(false);
                    rv_download.setNestedScrollingEnabled(false);
                }

                //viewpager监听
                vp_top.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        settemSelect(ll_vp_item, position);
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        if (swipeRefreshLayout != null) {
                            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                                swipeRefreshLayout.setEnabled(false);
                            } else {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }
                    }
                });

                // The last known location id, as a string, is the key for DataLoad.getIntVal; a
                // positive result switches the heading to the now_city text.
                int id = DataLoad.getIntVal("" + MyApp.getInstance().getLastKnownLocationId());

                if (id > 0) {
                    TextView textView = (TextView) itemView.findViewById(R.id.tv_recomend_to_you);
                    textView.setText(textView.getContext().getString(R.string.now_city));
                }
                v_download_more = itemView.findViewById(R.id.v_download_more);
                tv_download_more = (TextView) itemView.findViewById(R.id.tv_download_more);

                // Runs last because it needs cv_download, rv_download, v_download_more and
                // tv_download_more, all assigned just above.
                refreshDownloadDestination();
            }
        }
    }
}
