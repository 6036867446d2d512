/*
 * Shows the sub-packages of one data package passed in the launching Intent and lets the user pick
 * which of them to download. onCreate removes the subs that DownloadService reports with status 0
 * or 1, builds the whole screen in code, and hands the package to DownloadAdapter. In the adapter,
 * row 0 is the package itself and rows 1..n are its remaining subs. Choices live in the adapter's
 * isSelectedMap, keyed by row position; each row tap reports back through onRecyclerOnClick, which
 * keeps the toolbar select-all box in step, while that box drives selectAll and cleanAll. Tapping
 * the bottom bar maps each selected row p to sub index p-1 and broadcasts the package plus the
 * chosen subs to DownloadService before closing.
 */
package com.zaltaria.tytx.total.download;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.common.StringProcesser;
import com.zaltaria.tytx.total.model.DownloadDataPackageObject;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * 这里是选择下载数据包的界面
 * 传入一个DownloadDataPackageObject
 */
public class SelectSubDownloadActivity extends MyActivity implements OnRecyclerOnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Package read from the Intent. Its sub list is pruned in place in onCreate and the same
     * object goes to the adapter, so the activity and the adapter index one shared list.
     */
    private DownloadDataPackageObject downloadDataPackageObject;
    private DownloadAdapter downloadAdapter;
    /**
     * Bottom download bar; tapping it runs onDownloadClickListener, and the show and hide
     * animations slide it.
     */
    private RelativeLayout rl_download;
    private TextView tv_download_text;
    private AppCompatCheckBox checkBox;
    /**
     * Bar height in pixels (56 passed through dp2Px), used as the slide distance so the bar moves
     * exactly its own height on or off screen.
     */
    private int rl_download_height = 0;

    /**
     * Built once in onCreate: the show set slides up from rl_download_height to 0 and ends
     * VISIBLE; the hide set slides down by the same distance and ends GONE.
     */
    private AnimationSet showDownloadButtonAnimation;
    private AnimationSet hideDownloadButtonAnimation;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //启动Service
        DownloadService.startDownloadService(this);
        rl_download_height = dp2Px(56);


        Intent intent = getIntent();
        // If the "object" extra is absent or is not a DownloadDataPackageObject, the else branch
        // finishes the activity without building any view.
        Serializable serializable = intent.getExtras().getSerializable("object");

        if (serializable != null && (serializable instanceof DownloadDataPackageObject)) {
            DownloadDataPackageObject object = (DownloadDataPackageObject) serializable;
            this.downloadDataPackageObject = object;

            /**
             * 将已经下载的和正在下载的数据从this.downloadDataPackageObject中剔除
             */
            List<Integer> removeList = new ArrayList<>();
            List<DownloadDataPackageObject> downloadDataPackageObjects = downloadDataPackageObject.getSub();
            // If getSub() is null, removeList stays empty and the removal loop below does nothing.
            if (downloadDataPackageObjects != null) {
                for (int i = 0; i < downloadDataPackageObjects.size(); i++) {//首先找出已经下载和正在下载的数据
                    DownloadDataPackageObject downloadDataPackageObject = downloadDataPackageObjects.get(i);
                    // Only status codes 0 and 1 mark a sub for removal; any other code keeps it in
                    // the list.
                    int isDownloaded = DownloadService.isThisItemDownload(downloadDataPackageObject.getId(), downloadDataPackageObject.getType());
                    if (isDownloaded == 0 || isDownloaded == 1) {
                        removeList.add(i);
                    }
                }
            }
            // Sorting and then reversing gives descending indices, so removals run from the end.
            // With removeList [1,3], removing index 1 first would shift the item at 3 down to 2,
            // and the wrong item would be dropped.
            Collections.sort(removeList, new Comparator<Integer>() {
                @Override
                public int compare(Integer lhs, Integer rhs) {
                    return lhs.compareTo(rhs);
                }
            });
            Collections.reverse(removeList);
            // The loop variable is a primitive int, so List.remove(int) removes by index rather
            // than calling remove(Object).
            for (int i : removeList) {//剔除
                downloadDataPackageObjects.remove(i);
            }
            /**
             * 构造界面等等后续内容
             */
            LinearLayout rootView = new LinearLayout(this);
            // The vertical root holds the inflated toolbar and then downView. In downView the
            // RecyclerView, with weight 1, takes all height left above the fixed 56 dp download
            // bar.
            ViewGroup.LayoutParams rootViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(rootViewLayoutParams);
            rootView.setOrientation(LinearLayout.VERTICAL);
            Toolbar toolbar = (Toolbar) getLayoutInflater().inflate(R.layout.view_toolbar, null);
            rootView.addView(toolbar);
            // topView is placed inside the toolbar, with the title text at the left and the
            // select-all checkbox pinned right with a 16 dp margin.
            RelativeLayout topView = new RelativeLayout(this);
            ViewGroup.LayoutParams topViewLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(56));
            topView.setLayoutParams(topViewLayoutParams);

            TextView titleText = new TextView(this);
            RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleTextLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            titleText.setTextColor(getResources().getColor(android.R.color.white));
            titleText.setTextSize(20);
            titleText.setLayoutParams(titleTextLayoutParams);
            topView.addView(titleText);

            checkBox = new AppCompatCheckBox(this);

            RelativeLayout.LayoutParams checkBoxLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            checkBoxLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            checkBoxLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            checkBoxLayoutParams.rightMargin = dp2Px(16);
            checkBox.setLayoutParams(checkBoxLayoutParams);

            topView.addView(checkBox);
            // Toggling this box calls onCheckedChanged, which selects or clears every sub row in
            // the adapter.
            checkBox.setOnCheckedChangeListener(this);


            toolbar.addView(topView);

            LinearLayout downView = new LinearLayout(this);
            LinearLayout.LayoutParams downViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            downView.setOrientation(LinearLayout.VERTICAL);
            downView.setLayoutParams(downViewLayoutParams);
            rootView.addView(downView);

            RecyclerView recyclerView = new RecyclerView(this);
            LinearLayout.LayoutParams recyclerViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            recyclerViewLayoutParams.weight = 1;
            recyclerView.setLayoutParams(recyclerViewLayoutParams);
            downView.addView(recyclerView);


            rl_download = new RelativeLayout(this);
            LinearLayout.LayoutParams rl_downloadLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(56));


            rl_download.setLayoutParams(rl_downloadLayoutParams);
            rl_download.setOnClickListener(onDownloadClickListener);

            downView.addView(rl_download);

            // A 1 dp divider along the top edge of the download bar.
            View lineView = new View(this);
            RelativeLayout.LayoutParams lineViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2Px(1));
            lineViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lineView.setLayoutParams(lineViewLayoutParams);
            lineView.setBackgroundColor(getResources().getColor(R.color.item_color_default));
            rl_download.addView(lineView);

            rl_download.setBackgroundColor(getResources().getColor(android.R.color.white));
            // Swaps the plain white background for the theme's selectableItemBackground so the bar
            // gives touch feedback. Any failure is swallowed, and the white background set just
            // above stays.
            try {
                int[] attrs = {android.R.attr.selectableItemBackground};
                TypedArray typedArray = getTheme().obtainStyledAttributes(attrs);
                Drawable drawable = typedArray.getDrawable(0);
                typedArray.recycle();
                rl_download.setBackgroundDrawable(drawable);
            } catch (Exception e) {

            }
            tv_download_text = new TextView(this);
            RelativeLayout.LayoutParams tv_download_textLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_download_textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            tv_download_text.setLayoutParams(tv_download_textLayoutParams);
            tv_download_text.setTextSize(18);

            rl_download.addView(tv_download_text);

            tv_download_text.setText(getResources().getString(R.string.txt_download));
            tv_download_text.setTextColor(getResources().getColor(R.color.total_color_primary));

            setContentView(rootView);


            toolbar.setTitle(downloadDataPackageObject.getName());
            titleText.setText(downloadDataPackageObject.getName());

            toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // The adapter gets the already pruned package, so its row count is the remaining subs
            // plus one.
            downloadAdapter = new DownloadAdapter(downloadDataPackageObject);
            downloadAdapter.setOnRecyclerOnClickListener(this);

            recyclerView.setAdapter(downloadAdapter);

            showDownloadButtonAnimation = new AnimationSet(true);
            // Starts one bar height below the resting place and slides up to 0 over 200 ms.
            TranslateAnimation animation = new TranslateAnimation(0, 0, rl_download_height, 0);
            animation.setDuration(200);
            animation.setInterpolator(new LinearInterpolator());
            showDownloadButtonAnimation.addAnimation(animation);
            showDownloadButtonAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Fixes the visibility at the end of the slide so the bar stays shown once the
                    // animation is cleared.
                    rl_download.setVisibility(View.VISIBLE);
                    rl_download.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

            hideDownloadButtonAnimation = new AnimationSet(true);
            animation = new TranslateAnimation(0, 0, 0, rl_download_height);
            animation.setDuration(200);
            animation.setInterpolator(new LinearInterpolator());
            hideDownloadButtonAnimation.addAnimation(animation);

            Animation.AnimationListener hideDownloadButtonAnimationListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Ends the hide slide with the bar GONE; onRecyclerOnClick checks for this
                    // state before sliding it back.
                    rl_download.setVisibility(View.GONE);
                    rl_download.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            hideDownloadButtonAnimation.setAnimationListener(hideDownloadButtonAnimationListener);

            // A zero-duration slide carrying the hide listener, whose end handler sets the bar
            // GONE.
            animation = new TranslateAnimation(0, 0, 0, rl_download_height);
            animation.setDuration(0);
            animation.setInterpolator(new LinearInterpolator());
            animation.setAnimationListener(hideDownloadButtonAnimationListener);

            // A view holds one animation at a time, so starting showDownloadButtonAnimation right
            // after replaces this one; on entry the user sees the 200 ms slide up from below.
            rl_download.startAnimation(animation);
            rl_download.startAnimation(showDownloadButtonAnimation);

            // With no subs left, the header box is disabled and shown checked. Its listener is
            // detached first so this setChecked does not reach onCheckedChanged.
            if (downloadDataPackageObject.getSub().size() == 0) {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setEnabled(false);
                checkBox.setChecked(true);
            }
        } else {
            finish();
        }
    }

    @Override
    public void onRecyclerOnClick(int position, Object... o) {
        if (o[0] != null) {
            ArrayMap<Integer, Boolean> isSelectedMap = (ArrayMap<Integer, Boolean>) o[0];
            // Counts the true entries. Example: with 3 subs all selected, i = 3 equals the sub
            // count and the header box becomes checked; deselecting one gives i = 2 and unchecks
            // it.
            int i = 0;
            for (Integer integer : isSelectedMap.keySet()) {
                Boolean boo = isSelectedMap.get(integer);

                if (boo) {
                    i++;
                }
            }
            if (i == downloadDataPackageObject.getSub().size()) {
                // The listener is detached around setChecked so syncing the box does not call
                // onCheckedChanged. Otherwise unchecking after one row is deselected would run
                // cleanAll and wipe the other selections.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(true);
                checkBox.setOnCheckedChangeListener(this);
            } else {
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setChecked(false);
                checkBox.setOnCheckedChangeListener(this);
            }

            // The bar is slid back in only when at least one row is selected and it is currently
            // GONE.
            if (i > 0 && rl_download.getVisibility() == View.GONE) {
                rl_download.startAnimation(showDownloadButtonAnimation);
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only user toggles land here, because the code's own setChecked calls are made with the
        // listener removed.
        if (isChecked) {
            downloadAdapter.selectAll();
        } else {
            downloadAdapter.cleanAll();
        }
    }

    /**
     * 下载按钮监听
     */
    private View.OnClickListener onDownloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Collects the row positions whose value is true; entries that are false or null are
            // skipped. An empty map yields an empty list, and then only the parent package is
            // queued.
            ArrayMap<Integer, Boolean> mMap = downloadAdapter.getIsSelectedMap();
            List<Integer> selectedList = new ArrayList<>();
            if (mMap != null && mMap.size() > 0) {
                Iterator<Integer> iterator = mMap.keySet().iterator();
                while (iterator.hasNext()) {
                    Integer key = iterator.next();
                    Boolean b = mMap.get(key);
                    if (b != null) {
                        boolean boolean1 = b;
                        if (boolean1) {
                            selectedList.add(key);
                        }
                    }
                }
            }

            addThisObjectToDownloadQueue(selectedList);
        }
    };

    /**
     * 将内容添加到下载队列
     */
    private void addThisObjectToDownloadQueue(List<Integer> list) {
        // Positions are adapter rows, so row p maps to sub index p-1. For example, rows [1,3] send
        // subs 0 and 2 after the parent. The parent always goes first even if nothing else is
        // chosen.
        List<DownloadDataPackageObject> downList = new ArrayList<>();

        downList.add(downloadDataPackageObject);//首先添加自身
        List<DownloadDataPackageObject> downloadDataPackageObjects = downloadDataPackageObject.getSub();
        for (int i : list) {
            DownloadDataPackageObject iDownloadDataPackageObjects = downloadDataPackageObjects.get(i - 1);
            downList.add(iDownloadDataPackageObjects);
        }
        // Hands the list to DownloadService as a broadcast, then closes this screen.
        DownloadService.sendAddDownloadBoradcast(this, downList);
        finish();

    }

    /**
     * 下载数据包的列表适配器
     */
    public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
        /**
         * isSelectedMap is keyed by adapter position (1..n), not by sub index. Position 0 is never
         * stored.
         */
        private DownloadDataPackageObject downloadDataPackageObject;
        private OnRecyclerOnClickListener onClickListener = null;
        private ArrayMap<Integer, Boolean> isSelectedMap;

        public ArrayMap<Integer, Boolean> getIsSelectedMap() {
            return isSelectedMap;
        }

        public DownloadAdapter(DownloadDataPackageObject downloadDataPackageObject) {
            this.downloadDataPackageObject = downloadDataPackageObject;
            isSelectedMap = new ArrayMap<>();
        }

        public void setOnRecyclerOnClickListener(OnRecyclerOnClickListener listener) {
            this.onClickListener = listener;
        }

        @Override
        public int getItemCount() {
            // The extra row is position 0, the package itself.
            return downloadDataPackageObject.getSub().size() + 1;
        }

        @Override
        public void onBindViewHolder(final DownloadViewHolder holder, final int position) {
            final DownloadDataPackageObject downloadDataPackageObject;
            if (position == 0) {
                downloadDataPackageObject = this.downloadDataPackageObject;
            } else {
                downloadDataPackageObject = this.downloadDataPackageObject.getSub().get(position - 1);
            }
            // Row 0 is always checked and cannot be tapped, matching the parent being always
            // queued. Clickability is reset on every bind because holders are recycled across
            // positions.
            if (position == 0) {
                holder.checkBox.setClickable(false);
                holder.checkBox.setChecked(true);
                holder.rl_main.setClickable(false);
            } else {
                holder.checkBox.setClickable(true);
                holder.rl_main.setClickable(true);
            }

            if (downloadDataPackageObject != null) {
                if (position == 0) {
                    // Section headers: ll_title_city shows only above row 0 and ll_title_spot only
                    // above row 1.
                    holder.ll_title_city.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_title_city.setVisibility(View.GONE);
                }
                if (position == 1) {
                    holder.ll_title_spot.setVisibility(View.VISIBLE);
                } else {
                    holder.ll_title_spot.setVisibility(View.GONE);
                }
                holder.tv_data_name.setText(downloadDataPackageObject.getName());
                long dataSize = downloadDataPackageObject.getDatasize();
                long audioSize = downloadDataPackageObject.getAudiosize();
                // Each part is added only when its size is above 0. For example, when both sizes
                // are positive the text reads "<offline label>:<data size>,<audio label>:<audio
                // size>".
                String all = "";
                if (dataSize > 0) {
                    all = all + holder.itemView.getContext().getString(R.string.offline_data) + ":" + StringProcesser.processByte(dataSize);
                }
                if (audioSize > 0) {
                    all = all + "," + holder.itemView.getContext().getString(R.string.audio_data) + ":" + StringProcesser.processByte(audioSize);
                }
                holder.tv_size.setText(all);


                if (position != 0) {
                    boolean isSelected = false;
                    // A missing entry counts as unselected, so after cleanAll every row shows
                    // unchecked on rebind.
                    Boolean isSelectedMapValue = isSelectedMap.get(position);
                    if (isSelectedMapValue != null) {
                        isSelected = isSelectedMapValue;
                    }
                    holder.checkBox.setChecked(isSelected);
                    // A new listener is set on each bind and captures this binding's position. A
                    // tap flips the box, records the new state in the map and reports the whole
                    // map to the activity.
                    holder.rl_main.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position > 0) {
                                boolean isSelected = !holder.checkBox.isChecked();
                                holder.checkBox.setChecked(isSelected);
                                isSelectedMap.put(position, isSelected);
                                if (onClickListener != null) {
                                    onClickListener.onRecyclerOnClick(position, isSelectedMap);
                                }
                            }
                        }
                    });
                    // The row checkbox itself is not clickable, so taps reach the rl_main handler
                    // and the map and the box stay in step.
                    holder.checkBox.setClickable(false);
                }


            }
        }

        @Override
        public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row, including row 0, uses the same item layout; onBindViewHolder alone
            // decides its look.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_download_item, parent, false);
            return new DownloadViewHolder(view);
        }

        public class DownloadViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout rl_main;
            public TextView tv_data_name;
            public ProgressBar progressBar;
            public TextView tv_size;
            public TextView tv_status;
            public LinearLayout ll_title_city;
            public LinearLayout ll_title_spot;
            public AppCompatCheckBox checkBox;

            public DownloadViewHolder(View itemView) {
                // Both section headers and the progress bar start hidden, and the cancel button in
                // the layout is replaced by a checkbox.
                super(itemView);
                this.ll_title_city = (LinearLayout) itemView.findViewById(R.id.ll_title_city);
                this.ll_title_city.setVisibility(View.GONE);
                this.ll_title_spot = (LinearLayout) itemView.findViewById(R.id.ll_title_spot);
                this.ll_title_spot.setVisibility(View.GONE);
                this.rl_main = (RelativeLayout) itemView.findViewById(R.id.rl_main);
                this.tv_data_name = (TextView) itemView.findViewById(R.id.tv_data_name);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
                this.progressBar.setVisibility(View.GONE);
                this.tv_size = (TextView) itemView.findViewById(R.id.tv_size);
                this.tv_status = (TextView) itemView.findViewById(R.id.tv_status);
                Button btn_cancel = (Button) itemView.findViewById(R.id.btn_cancel);

                // 用复选框替换取消按钮，沿用其布局参数
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) btn_cancel.getLayoutParams();
                // Width and height are changed on btn_cancel's own params object, which the
                // checkbox then reuses. The checkbox therefore keeps the same relative position
                // rules but wraps its content.
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;

                ViewGroup vGroup = (ViewGroup) btn_cancel.getParent();
                vGroup.removeView(btn_cancel);

                this.checkBox = new AppCompatCheckBox(itemView.getContext());
                this.checkBox.setLayoutParams(layoutParams);

                // Added to the same parent the button was removed from, so it sits where the
                // button was.
                vGroup.addView(checkBox);

            }
        }

        /**
         * 全选
         */
        public void selectAll() {
            // Keys i+1 match adapter positions 1..n. For 3 subs this stores positions 1, 2 and 3
            // as true.
            List<DownloadDataPackageObject> subs = downloadDataPackageObject.getSub();
            for (int i = 0; i < subs.size(); i++) {
                isSelectedMap.put(i + 1, true);
            }
            // Rebinds every row so each checkbox reflects the map.
            this.notifyDataSetChanged();
        }

        /**
         * 清空选择记录
         */
        public void cleanAll() {
            // Clearing the map unselects all rows, because missing entries read as unselected
            // during bind.
            isSelectedMap.clear();
            this.notifyDataSetChanged();
        }
    }
}
