/*
 * Shows a vertical list of routes: one header row with two buttons, then one card per route taken
 * from element 7 of the app-wide index list. loadData fills routeObjects in place, and the adapter
 * reads that same list. The adapter is refreshed only while isViewLoaded is true, which
 * onCreateView sets and onDestroyView clears. The header buttons open the route list screen with
 * position 0 or 1. Tapping a card image opens the route detail screen with that route attached.
 * Thumbnails are cached per thumb id and drawn only while the list is not scrolling.
 */
package com.zaltaria.tytx.total.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.total.RouteLine.RouteLineListActivity;
import com.zaltaria.tytx.total.RouteLine.RouteLineViewActivity;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.OnLocalForeignRoutePressListener;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;
import com.zaltaria.tytx.total.model.RouteObject;
import com.zaltaria.tytx.total.widget.MyRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class RouteFragment extends MyFragment implements OnLocalForeignRoutePressListener, OnRecyclerOnClickListener {
    private MyRecyclerView rv_main;
    private RouteAdapter routeAdapter;
    private boolean isViewLoaded = false;
    /**
     * The adapter holds this same instance, so it must be changed in place with clear and addAll;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<RouteObject> routeObjects = new ArrayList<>();


    /**
     * Does nothing when the index list is null. If the view does not exist yet, it only fills
     * routeObjects, and the adapter shows them once it is created.
     */
    public void loadData() {
        List<Object> objects = MyApp.getInstance().indexObjectList;
        if (objects != null) {
            routeObjects.clear();
            routeObjects.addAll((List) objects.get(7));
            if (isViewLoaded) {
                routeAdapter.notifyDataSetChanged();
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_route, container, false);
        rv_main = view.findViewById(R.id.rv_main);
        rv_main.setBackgroundColor(Color.parseColor("#dfdfdf"));
        rv_main.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        ((SimpleItemAnimator) rv_main.getItemAnimator()).setSupportsChangeAnimations(false);
        routeAdapter = new RouteAdapter(routeObjects, rv_main);
        routeAdapter.setOnLocalForeignRoutePressListener(this);
        routeAdapter.setOnRecyclerOnClickListener(this);
        rv_main.setAdapter(routeAdapter);
        // Must be set before loadData so that call notifies the adapter just attached.
        isViewLoaded = true;
        loadData();
        return view;
    }

    @Override
    public void onLocalRoutePress(View v) {
        gotoRouteLine(0, v);
    }

    @Override
    public void onForeignRoutePress(View v) {
        gotoRouteLine(1, v);
    }

    @Override
    public void onRecyclerOnClick(int position, Object... objs) {
        // position 0 is the header row
        gotoRouteLineView(getActivity(), routeObjects.get(position - 1), (View) objs[0], (View) objs[1]);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewLoaded = false;
    }

    @SuppressLint("NewApi")
    public static void gotoRouteLineView(final Activity context, RouteObject route, View... views) {
        Log.e("gotoRouteLineView", route.getName() + "," + views.length);
        Intent intent;
        intent = new Intent(context, RouteLineViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("route", route);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * position is 0 for the local button and 1 for the foreign button, sent as the "position"
     * extra.
     */
    private void gotoRouteLine(int position, View view) {
        Log.e("tester", "" + position);
        Intent intent = new Intent(getActivity(), RouteLineListActivity.class);
        intent.putExtra("position", position);
        getActivity().startActivity(intent);
    }


    public class RouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * View type codes; getItemViewType returns 0 only for an empty list, and then getItemCount
         * is 0, so no holder is requested.
         */
        private short TYPE_HEAD = 3;
        private short TYPE_DATA = 2;
        /**
         * Written by the scroll listener and read by the image callback, so a bitmap is not set
         * while the list is moving.
         */
        private short scrollState = RecyclerView.SCROLL_STATE_IDLE;
        private List<RouteObject> list;
        private OnLocalForeignRoutePressListener onLocalForeignRoutePressListener;
        private OnRecyclerOnClickListener onRecyclerOnClickListener;
        /**
         * Created on the first bind and keyed by thumb file id. Binds use it to show an already
         * downloaded bitmap at once.
         */
        private ArrayMap<String, Bitmap> loadedMap;

        public RouteAdapter(List<RouteObject> list, RecyclerView rv_main) {
            this.list = list;
            rv_main.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // The visible range rebound last time; both start at 0.
                int oldFirst, oldLast;

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                }

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    scrollState = (short) newState;
                    if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                        int first = layoutManager.findFirstVisibleItemPosition();
                        int last = layoutManager.findLastVisibleItemPosition();
                        if (oldFirst != first || oldLast != last) {
                            if (first == 0) {
                                first++;
                            }
                            notifyItemRangeChanged(first, last - first + 1);
                            oldFirst = first;
                            oldLast = last;
                        }
                    }

                }
            });
        }


        @Override
        public int getItemViewType(int position) {
            if (list == null || list.size() == 0) {
                return 0;
            }
            if (position == 0) {
                return TYPE_HEAD;
            }
            return TYPE_DATA;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;
            if (viewType == TYPE_HEAD) {
                View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_head, parent, false);
                viewHolder = new HeadViewHolder(headView, onLocalForeignRoutePressListener);
            } else if (viewType == TYPE_DATA) {
                View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_route_adapter, parent, false);
                viewHolder = new RouteViewHolder(rootView, onLocalForeignRoutePressListener, onRecyclerOnClickListener);
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof RouteViewHolder) {
                final RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
                // Subtracts one because the header takes adapter position 0.
                final RouteObject routeObject = list.get(position - 1);
                if (loadedMap == null) {
                    loadedMap = new ArrayMap<>();
                }
                final String thumb_file_id = routeObject.getThumb_file_id();
                // The tag records which image this recycled holder currently wants, so a download
                // that finishes late for an earlier route can be detected and ignored.
                routeViewHolder.iv_route.setTag(thumb_file_id);
                // Shows the cached bitmap at once, or a default placeholder until the download
                // returns.
                if (loadedMap.get(thumb_file_id) != null) {
                    routeViewHolder.iv_route.setImageBitmap(loadedMap.get(thumb_file_id));
                } else {
                    routeViewHolder.iv_route.setImageBitmap(ImageDownLoader.getDefault_bmp640_400());
                }
                // A load is requested on every bind, even when the bitmap is already cached; the
                // callback decides whether to keep and show the result.
                MyApp.getInstance().loadMidImageUnlimted(thumb_file_id, routeViewHolder.iv_route,
                        new OnImageDownloadedReturn() {
                            @Override
                            public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                                // cache only if the holder still shows this image
                                if (routeViewHolder.iv_route.equals(iv)) {
                                    // Caches only when the tag still equals this route's thumb id,
                                    // so a recycled holder does not file a bitmap under the wrong
                                    // route.
                                    if (routeViewHolder.iv_route.getTag() != null && routeViewHolder.iv_route.getTag().equals(thumb_file_id)) {
                                        loadedMap.put(thumb_file_id, bmp);
                                    }
                                }
                                // Draws only when the list is idle and the tag still matches. A
                                // bitmap that arrives mid-scroll stays in loadedMap and is drawn
                                // by the idle rebind.
                                if (scrollState == RecyclerView.SCROLL_STATE_IDLE
                                        && routeViewHolder.iv_route.getTag() != null && routeViewHolder.iv_route.getTag().equals(thumb_file_id)) {
                                    routeViewHolder.iv_route.setImageBitmap(bmp);
                                }
                            }

                            @Override
                            public void onFailed() {
                            }
                        });
                routeViewHolder.tv_title.setText(routeObject.getName());
                // Builds one line from the day-count label, the number of days, the day suffix, a
                // tab, the location label and the address.
                routeViewHolder.tv_detail.setText(getString(R.string.day_num) + routeObject.getRoute_line_day() + getString(R.string.day) + "\t" + getString(R.string.route_location) + routeObject.getRoute_line_address());
            }


        }

        @Override
        public int getItemCount() {
            // An empty or null list shows nothing, not even the header.
            if (list == null || list.size() == 0
                    ) {
                return 0;
            }
            // Adds one row for the header, so 5 routes give 6 rows.
            return list.size() + 1;
        }

        public void setOnLocalForeignRoutePressListener(OnLocalForeignRoutePressListener onLocalForeignRoutePressListener) {
            this.onLocalForeignRoutePressListener = onLocalForeignRoutePressListener;
        }


        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener onRecyclerOnClickListener) {
            this.onRecyclerOnClickListener = onRecyclerOnClickListener;
        }

        public class HeadViewHolder extends RecyclerView.ViewHolder {
            public LinearLayout ll_top;
            public LinearLayout ll_guonei;
            public LinearLayout ll_guowai;

            /**
             * The header box is the full screen width and a third of it tall, so 1080 px gives 360
             * px. The two panels share the row equally, with 8 dp outer margins and half margins
             * on their shared side, which makes an 8 dp gap between them.
             */
            public HeadViewHolder(View root, final OnLocalForeignRoutePressListener onLocalForeignRoutePressListener) {
                super(root);
                ll_top = root.findViewById(R.id.ll_top);
                ll_guonei = root.findViewById(R.id.ll_guonei);
                ll_guowai = root.findViewById(R.id.ll_guowai);

                ViewGroup.LayoutParams topLp = ll_top.getLayoutParams();
                topLp.width = screenWidth();
                topLp.height = (int) (screenWidth() / 3f);
                ll_top.setLayoutParams(topLp);

                int margin = dp2Px(8);
                LinearLayout.LayoutParams lp_guonei = (LinearLayout.LayoutParams) ll_guonei.getLayoutParams();
                lp_guonei.weight = 1;
                lp_guonei.topMargin = margin;
                lp_guonei.bottomMargin = margin;
                lp_guonei.leftMargin = margin;
                lp_guonei.rightMargin = margin / 2;
                ll_guonei.setLayoutParams(lp_guonei);

                LinearLayout.LayoutParams lp_guowai = (LinearLayout.LayoutParams) ll_guowai.getLayoutParams();
                lp_guowai.weight = 1;
                lp_guowai.topMargin = margin;
                lp_guowai.bottomMargin = margin;
                lp_guowai.leftMargin = margin / 2;
                lp_guowai.rightMargin = margin / 1;
                ll_guowai.setLayoutParams(lp_guowai);
                // Clicks are wired only if the listener was set before the holder was built;
                // onCreateView sets it before attaching the adapter.
                if (onLocalForeignRoutePressListener != null) {
                    ll_guonei.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            onLocalForeignRoutePressListener.onLocalRoutePress(v);
                        }
                    });
                    ll_guowai.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onLocalForeignRoutePressListener.onForeignRoutePress(v);
                        }
                    });
                }

            }
        }

        public class RouteViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public ImageView iv_route;
            public TextView tv_title;
            public TextView tv_detail;

            public RouteViewHolder(View root, OnLocalForeignRoutePressListener onLocalForeignRoutePressListener, final OnRecyclerOnClickListener onRecyclerOnClickListener) {
                super(root);
                rl_main = root.findViewById(R.id.rl_main);
                iv_route = root.findViewById(R.id.iv_route);
                if (onRecyclerOnClickListener != null) {
                    // Only the image reacts to taps; the text does not.
                    iv_route.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Sends the layout position, which includes the header, plus rl_main
                            // and iv_route in the order onRecyclerOnClick reads them.
                            onRecyclerOnClickListener.onRecyclerOnClick(getLayoutPosition(), rl_main, iv_route);
                        }
                    });
                }
                tv_title = root.findViewById(R.id.tv_title);
                tv_detail = root.findViewById(R.id.tv_detail);
                // The card is the full screen width and 0.73 of it tall, so 1080 px gives 788 px
                // after the int cast truncates 788.4.
                ViewGroup.LayoutParams main_lp = rl_main.getLayoutParams();
                main_lp.width = screenWidth();
                main_lp.height = (int) (screenWidth() * 0.73);
                rl_main.setLayoutParams(main_lp);


            }
        }
    }
}
