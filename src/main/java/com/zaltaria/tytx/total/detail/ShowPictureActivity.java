/*
 * Fills the screen with a black ViewPager built in code. Each page is a fresh ImageView that asks
 * MyApp for the big image of its md5, and the page is removed from the pager when swiped away.
 */
package com.zaltaria.tytx.total.detail;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.total.MyActivity;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

/**
 * Full-screen swipeable pictures (extras list of image md5s, position to start at), loaded in big size.
 */
public class ShowPictureActivity extends MyActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list extra is an unchecked cast; it must be present and hold Strings, since getCount
        // reads its size.
        final List<String> images = (List<String>) getIntent().getSerializableExtra("list");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                final ImageView imageView = new ImageView(container.getContext());
                MyApp.getInstance().loadBigImage(images.get(position), imageView, new OnImageDownloadedReturn() {
                    @Override
                    public void onSuccess(Bitmap bitmap, Object object, ImageView iv, boolean isCache) {
                        // Sets the bitmap on the captured page view; a failed load leaves the page
                        // black.
                        imageView.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onFailed() {
                    }
                });
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Pages are keyed by the view itself, matching what instantiateItem returns.
                return view == object;
            }
        });
        // Called after setAdapter, since ViewPager ignores the current item while it has no
        // adapter; with no position extra, the first picture shows.
        viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));
        setContentView(viewPager);
    }
}
