/*
 * Shows the images of a city, country, scene or spot as a two-column grid of cards and opens
 * ShowPictureActivity at the tapped picture. onCreate first runs initData, which loads the image
 * list for the id and type extras. It then runs initView, which builds the toolbar and
 * RecyclerView, and finally prepareRecyclerView, which attaches the adapter that reads the list
 * set in the first step. Each card loads its image asynchronously and uses the ImageView tag to
 * drop results that arrive after the card was rebound.
 */
package com.zaltaria.tytx.total.detail;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;

import java.io.Serializable;
import java.util.List;

/**
 * it shows a grid of the pictures of a city, country, scene or spot
 * You should input id and type
 */
public class CityPicturesActivity extends MyActivity {
    private RecyclerView recyclerView;
    private int id;
    private int type;

    private CityPicturesAdapter cityPicturesAdapter;

    /**
     * Image paths for the grid, also passed whole to ShowPictureActivity on a tap.
     */
    private List<String> imgList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("GMap","CityPicturesActivity onCreate...");

        initData();
        initView();
        prepareRecyclerView();
    }

    private void initData() {
        Intent cityPictureActivityIntent = getIntent();
        id = cityPictureActivityIntent.getIntExtra("id", -1);
        type = cityPictureActivityIntent.getIntExtra("type", -1);
        // A missing id (-1) or a negative type closes the activity.
        if (id == -1 || type < 0) {
            finish();
        } else {
            // The type and id are combined into one lookup key for the full tour data object.
            int key = TourDataTool.getTourDataId(type, id);
            ITourData iTourData = TourDataTool.getCompleteTourDataForId(key);
            if (iTourData != null) {
                // Types 0 to 3 map to CityObject, CountryObject, SceneObject and SpotPlace; each
                // cast assumes the looked-up data matches its type, and any other type leaves
                // imgList null.
                if (type == 0) {
                    CityObject cityObject = (CityObject) iTourData;
                    imgList = cityObject.getImages();
                } else if (type == 1) {
                    CountryObject countryObject = (CountryObject) iTourData;
                    imgList = countryObject.getImages();
                } else if (type == 2) {
                    SceneObject sceneObject = (SceneObject) iTourData;
                    imgList = sceneObject.getImages();
                } else if (type == 3) {
                    SpotPlace spotPlace = (SpotPlace) iTourData;
                    imgList = spotPlace.getSpotImageList();
                }
            }
            // Closes the activity when no data was found or the type matched none of the four
            // branches.
            if (imgList == null) {
                finish();
            }
        }
    }

    private void initView() {
        LinearLayout rootView = new LinearLayout(this);
        ViewGroup.LayoutParams rootViewLP = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rootView.setLayoutParams(rootViewLP);
        rootView.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = (Toolbar) LayoutInflater.from(this).inflate(R.layout.view_toolbar, null);
        rootView.addView(toolbar);
        toolbar.setTitle(getString(R.string.city_pic));
        toolbar.setNavigationIcon(R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CityPicturesActivity.this.onBackPressed();
            }
        });

        recyclerView = new RecyclerView(this);
        LinearLayout.LayoutParams rvLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(rvLP);
        // Two columns, matching the adapter's cell width of half the screen.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setHasFixedSize(true);
        rootView.addView(recyclerView);
        setContentView(rootView);
    }

    private void prepareRecyclerView() {
        cityPicturesAdapter = new CityPicturesAdapter(imgList);
        recyclerView.setAdapter(cityPicturesAdapter);
    }

    /**
     * Starts the full-size viewer at the tapped position with the whole list; the list is cast to
     * Serializable, so it must be a List implementation that is Serializable.
     */
    private void press(int position) {
        Intent cityPictureIntent = new Intent(this, ShowPictureActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("list", (Serializable) imgList);
        cityPictureIntent.putExtras(bundle);
        startActivity(cityPictureIntent);
    }

    public class CityPicturesAdapter extends RecyclerView.Adapter<CityPicturesAdapter.CityPicturesViewHolder> {
        private List<String> imgs;
        private int viewWidth;
        private int viewHeight;

        public CityPicturesAdapter(List<String> list) {
            imgs = list;
            // The stable ids are the positions themselves, as getItemId returns below.
            this.setHasStableIds(true);
            // Each cell is half the screen wide with a 4:3 aspect; for example, a 1080 px wide
            // screen gives 540 by 405 px.
            viewWidth = screenWidth()/2;
            viewHeight =(int) ((float)viewWidth*3/4.0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return imgs.size();
        }

        @Override
        public void onBindViewHolder(final CityPicturesViewHolder holder, int position) {
            final ImageView imageView = holder.imageView;
            // The default bitmap is shown first so that a recycled card does not show its previous
            // picture while the new one loads.
            imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());
            final String img = imgs.get(position);
            // The tag records which image this view currently wants, and the callback compares it
            // before applying a bitmap.
            imageView.setTag(img);
            MyApp.getInstance().loadMidImage(img, imageView, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bmp, Object imgPath, ImageView iv, boolean isFromMemory) {
                            // The bitmap is applied only if the callback's view is this one and
                            // its tag still names this image; a view rebound to another image in
                            // the meantime carries the new tag, so the late bitmap is ignored.
                            if (imageView.equals(iv) && iv.getTag() != null && iv.getTag().equals(img)) {
                                imageView.setImageBitmap(bmp);
                            }
                        }

                        // On failure, the default bitmap set above stays in place.
                        @Override
                        public void onFailed() {
                        }
                    }
            );
        }

        @Override
        public CityPicturesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            CardView cardView = new CardView(parent.getContext());
            // Cells take the fixed size computed in the constructor, with a 4 dp margin on every
            // side.
            LinearLayout.LayoutParams cardViewMargin = new LinearLayout.LayoutParams(viewWidth, viewHeight);
            int margin = dp2Px(4);
            cardViewMargin.bottomMargin = margin;
            cardViewMargin.topMargin = margin;
            cardViewMargin.leftMargin = margin;
            cardViewMargin.rightMargin = margin;
            cardView.setLayoutParams(cardViewMargin);
            cardView.setCardElevation(4);
            cardView.setRadius(2);

            ImageView imageView = new ImageView(parent.getContext());
            FrameLayout.LayoutParams ivLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            imageView.setLayoutParams(ivLayoutParams);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // CityPicturesViewHolder finds these children by the tags "iv" and "view", so the tags
            // must match its findViewWithTag calls.
            imageView.setTag("iv");
            cardView.addView(imageView);

            // A clickable overlay added after the image so that it sits on top, receives the taps
            // and shows the theme's selectable background as touch feedback.
            View view = new View(parent.getContext());
            FrameLayout.LayoutParams viewLP  = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(viewLP);
            view.setTag("view");
            view.setClickable(true);
            try {
                TypedValue outValue = new TypedValue();
                CityPicturesActivity.this.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
                view.setBackgroundResource(outValue.resourceId);
            } catch (Exception e) {

            }
            cardView.addView(view);

            return new CityPicturesViewHolder(cardView);
        }

        public class CityPicturesViewHolder extends RecyclerView.ViewHolder {
            private ImageView imageView;
            private View view;

            public CityPicturesViewHolder(View itemView) {
                super(itemView);
                imageView = (ImageView) itemView.findViewWithTag("iv");
                view = itemView.findViewWithTag("view");
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getLayoutPosition gives the position as currently laid out, which is the
                        // index into the image list passed to press.
                        press(CityPicturesViewHolder.this.getLayoutPosition());
                    }
                });
            }
        }

    }

}
