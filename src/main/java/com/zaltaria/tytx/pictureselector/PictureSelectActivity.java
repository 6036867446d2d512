/*
 * Builds parallel lists of group names and path lists from the MAPENTRY map, then adds a last
 * group filled from the MediaStore image table. A spinner chooses which group list the grid shows.
 * Grid taps toggle paths in an ordered selection; in single-select mode a tap replaces the
 * selection and returns at once. The OK button also returns the selection. Thumbnails are decoded
 * off the main thread at about a third of the screen width, and the image view's tag guards
 * recycled cells.
 */
package com.zaltaria.tytx.pictureselector;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaltaria.tytx.R;
import com.zaltaria.tytx.total.MyActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Picks images: the groups of extra MAPENTRY plus all MediaStore images, shown in a checkable grid;
 * returns extra "list" (absolute paths). SINGLE_SELECT returns on the first tap.
 */
public class PictureSelectActivity extends MyActivity {
    /**
     * groupNames and groups stay index-aligned, so a spinner position picks the matching path
     * list.
     */
    private final List<String> groupNames = new ArrayList<String>();
    private final List<List<String>> groups = new ArrayList<List<String>>();
    /**
     * Kept as an ArrayList because putStringArrayListExtra needs one. Order is tap order, and each
     * path appears at most once.
     */
    private final ArrayList<String> selected = new ArrayList<String>();
    /**
     * Points at one of the group lists rather than a copy. The grid stays empty until the spinner
     * reports its first selection.
     */
    private List<String> shown = new ArrayList<String>();
    private boolean singleSelect;
    private GridAdapter gridAdapter;
    private int cellSize;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_select);
        Bundle extras = getIntent().getExtras();
        // Without extras the activity runs in multi-select mode and uses the string-resource
        // title.
        singleSelect = extras != null && extras.getBoolean("SINGLE_SELECT", false);
        String title = extras != null ? extras.getString("TITLE") : null;
        ((TextView) findViewById(R.id.tv_title)).setText(title != null ? title : getString(R.string.foot_select_pictures));
        if (extras != null && extras.getSerializable("MAPENTRY") != null) {
            // Group order follows the iteration order of the map that was passed in.
            for (Map.Entry<String, List<String>> e : ((Map<String, List<String>>) extras.getSerializable("MAPENTRY")).entrySet()) {
                groupNames.add(e.getKey());
                groups.add(e.getValue());
            }
        }
        // The all-pictures group is always added last, which is how it is found again at the end
        // of onCreate.
        groupNames.add(getString(R.string.foot_all_pictures));
        groups.add(new ArrayList<String>());
        // For example, 360 px on a 1080 px wide screen; it sets both the cell height and the
        // thumbnail sampling.
        cellSize = getResources().getDisplayMetrics().widthPixels / 3;

        Spinner spinner = (Spinner) findViewById(R.id.sp_group);
        ArrayAdapter<String> groupAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, groupNames);
        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(groupAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                shown = groups.get(position);
                gridAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        GridView grid = (GridView) findViewById(R.id.gv_pictures);
        gridAdapter = new GridAdapter();
        grid.setAdapter(gridAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = shown.get(position);
                if (singleSelect) {
                    selected.clear();
                    selected.add(path);
                    returnSelection();
                    return;
                }
                // remove reports whether the path was selected, so one call both unselects and
                // decides whether to add.
                if (!selected.remove(path)) {
                    selected.add(path);
                }
                gridAdapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnSelection();
            }
        });

        // Fills the last group in place with each image's file path, newest first; a null cursor
        // leaves the group empty.
        List<String> all = groups.get(groups.size() - 1);
        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) {
                all.add(c.getString(0));
            }
            c.close();
        }
    }

    private void returnSelection() {
        Intent data = new Intent();
        // Also reached with nothing selected, which returns RESULT_OK with an empty list.
        data.putStringArrayListExtra("list", selected);
        setResult(RESULT_OK, data);
        finish();
    }

    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView != null ? convertView : LayoutInflater.from(PictureSelectActivity.this).inflate(R.layout.item_picture_select, parent, false);
            // Inflating with the parent gives the cell layout params, so the height can be forced
            // to cellSize on every bind.
            cell.getLayoutParams().height = cellSize;
            final String path = shown.get(position);
            final ImageView image = (ImageView) cell.findViewById(R.id.iv_picture);
            CheckBox check = (CheckBox) cell.findViewById(R.id.cb_picture);
            check.setVisibility(singleSelect ? View.GONE : View.VISIBLE);
            check.setChecked(selected.contains(path));
            // The tag records which path the image view shows. Rebinding the same path, as after a
            // checkbox toggle, skips a new decode. A cell recycled for another path is cleared
            // first so its old picture does not linger.
            if (!path.equals(image.getTag())) {
                image.setTag(path);
                image.setImageBitmap(null);
                // THREAD_POOL_EXECUTOR lets several thumbnails decode in parallel rather than one
                // after another on the default serial executor.
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, o);
                        // Bounds are read first to pick the sample: a 4000×3000 photo with
                        // cellSize 360 gives 3000 / 360 = 8. When bounds cannot be read, outWidth
                        // and outHeight are -1 and the max keeps the sample at 1.
                        o.inSampleSize = Math.max(1, Math.min(o.outWidth, o.outHeight) / cellSize);
                        o.inJustDecodeBounds = false;
                        return BitmapFactory.decodeFile(path, o);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bmp) {
                        // The cell may have been rebound to another path while decoding, so the
                        // bitmap is used only if the tag still matches.
                        if (path.equals(image.getTag())) {
                            image.setImageBitmap(bmp);
                        }
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return cell;
        }
    }
}
