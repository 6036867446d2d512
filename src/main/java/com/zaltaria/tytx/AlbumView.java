/*
 * Shows a swipeable set of photos on a black background, with the file names passed in the
 * launching intent, and opens at page "cur_index". For each page it builds an ImageView. If the
 * photo exists in the local folder it loads it synchronously; otherwise it asks the shared
 * downloader for it from the remote root and fills the view in the download callback.
 */
package com.zaltaria.tytx;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloader;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

/** Full-screen pager over the photos of a footprint line: local file if present, else the shared copy. */
public class AlbumView extends BaseAppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String dir = getIntent().getStringExtra("cur_imgdir");
        final String root = getIntent().getStringExtra("cur_imgroot");
        final List<String> names = getIntent().getStringArrayListExtra("cur_list");
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xFF000000);
        setContentView(pager);
        // The adapter uses each ImageView itself as the page key, so isViewFromObject compares
        // identity and destroyItem removes the object directly.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return names.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView iv = new ImageView(AlbumView.this);
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(iv);
                // Names are appended to dir and root with no separator, so both extras must
                // already end in one: dir "/a/" and name "1.jpg" give the local path "/a/1.jpg".
                String local = dir + names.get(position);
                if (FileUtil.fileExist(local)) {
                    iv.setImageBitmap(ImageDownLoader.getInstance().showCacheBitmap(local));
                } else {
                    ImageDownloader.getInstance().downloadUseUrl(root + names.get(position), iv, ImageDownloaderClass.big, new OnImageDownloadedReturn() {
                        @Override
                        public void onSuccess(Bitmap bitmap, Object object, ImageView imageView, boolean isCache) {
                            imageView.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Without this extra the pager opens on the first photo.
        pager.setCurrentItem(getIntent().getIntExtra("cur_index", 0));
    }
}
