/*
 * Binds up to six downloaded packages into square cells sized by the caller. Each bind resets the
 * cell and looks up the full tour data by id and type. It then shows the distance from the rough
 * location and loads a rounded square thumbnail. When the data is not available it starts loading
 * it instead, leaving the name and the default image. Taps read the package at the row's current
 * position and pass its id, type and name to DetailActivity.
 */
package com.zaltaria.tytx.total.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.DataLoad;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.OtherUtil;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.total.DetailActivity;
import com.zaltaria.tytx.total.download.DownloadDataBaseObject;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

/**
 * Grid of downloaded packages (square image, name, distance; at most 6 cells); a tap opens DetailActivity.
 * Shares its list with the caller, which may refill it in place.
 */
public class DownloadAdapter extends RecyclerView.Adapter<DownloadAdapter.DownloadViewHolder> {
    /**
     * Divisor for the corner radius, with integer division: a 300 px bitmap gets 300 / 50 = 6 px
     * corners.
     */
    private static final int ratio = 50;
    /**
     * The caller's own list reference; it may be null, which getItemCount treats as empty.
     */
    private List<DownloadDataBaseObject> dataSource;
    private Context context;
    /**
     * Cell width in pixels; the cell height adds captionPx to it.
     */
    private int cellSize;
    private int captionPx;

    public DownloadAdapter(List<DownloadDataBaseObject> dataSource, Context context, int cellSizePx, int captionDp) {
        this.dataSource = dataSource;
        this.context = context;
        this.cellSize = cellSizePx;
        // The caption is given in dp and converted once here.
        this.captionPx = dp2Px(captionDp);
    }

    /**
     * Rounds to the nearest pixel: 5 dp at density 1.5 gives 7.5 + 0.5 = 8.
     */
    private int dp2Px(int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    @Override
    public int getItemCount() {
        if (dataSource == null) {
            return 0;
        }
        // Caps the grid at six cells: 10 packages show 6 and 4 show 4, so bind never sees
        // positions past the cap.
        return dataSource.size() >= 6 ? 6 : dataSource.size();
    }

    @Override
    public void onBindViewHolder(DownloadViewHolder holder, int position) {
        // Clears the text and image left over from a recycled cell before any lookup, so a package
        // without data or location shows no stale distance.
        holder.textView_to.setText(null);
        holder.imageView.setImageBitmap(ImageDownLoader.getDefaultBitmap());

        DownloadDataBaseObject downloadDataBaseObject = dataSource.get(position);
        holder.textView.setText(downloadDataBaseObject.tour_name);

        // Null means the package's data is not available yet.
        ITourData tourData = TourDataTool.getCompleteTourDataForId(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type);
        if (tourData != null) {
            GeoCoordinate geoCoordinate = GlobalParam.getInstance().getLocationRough();
            // A rough fix with either coordinate within 0.01 of zero counts as no location.
            if (Math.abs(geoCoordinate.getLatitude()) > 0.01 && Math.abs(geoCoordinate.getLongitude()) > 0.01) {
                float[] results = new float[1];
                // Writes the distance in metres into results[0]; the cast drops the fraction, so
                // 1234.8 becomes 1234 before formatting.
                Location.distanceBetween(geoCoordinate.getLatitude(), geoCoordinate.getLongitude(),
                        tourData.getTourLat(), tourData.getTourLng(), results);
                SpannableStringBuilder strTmp = new SpannableStringBuilder();
                // The label and colon keep the normal colour, then the distance follows in the
                // card title colour.
                strTmp.append(context.getString(R.string.destance) + ":");
                SpannableString spannableString = new SpannableString(OtherUtil.FormatDistanceNew((int) results[0]));
                spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_card_title)), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                strTmp.append(spannableString);
                holder.textView_to.setText(strTmp);
            }
            String thumb = tourData.getThumbName();
            holder.imageView.setTag(thumb);
            MyApp.getInstance().loadMidImageUnlimted(thumb, holder.imageView, new OnImageDownloadedReturn() {
                @Override
                public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
                    try {
                        // Crops to a square, then rounds the corners; any exception is swallowed,
                        // leaving the default bitmap in the view the loader passes back.
                        Bitmap bitmap = MainFragment.cropBitmapToSquare(bmp);
                        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        roundedBitmapDrawable.setCornerRadius(bitmap.getHeight() / ratio);
                        roundedBitmapDrawable.setAntiAlias(true);
                        iv.setImageDrawable(roundedBitmapDrawable);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailed() {
                }
            });
        } else {
            // Not loaded yet: start the load; a later "DataDownAction" broadcast refreshes the row.
            DataLoad.startDataLoad(downloadDataBaseObject.tour_id, downloadDataBaseObject.tour_type, 0);
        }
    }

    @Override
    public DownloadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_main_fragment_destination, parent, false);
        // The cell is a square plus the caption height below for the name and distance lines.
        view.setLayoutParams(new ViewGroup.LayoutParams(cellSize, cellSize + captionPx));
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        // The image side is the cell width minus 8 dp, and the width copies the height to keep it
        // square: a 300 px cell at density 2 gives 284 px.
        imageView.getLayoutParams().height = cellSize - dp2Px(8);
        imageView.getLayoutParams().width = imageView.getLayoutParams().height;
        return new DownloadViewHolder(view);
    }

    public class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView textView_to;

        public DownloadViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
            textView = (TextView) itemView.findViewById(R.id.textView);
            textView_to = (TextView) itemView.findViewById(R.id.textView_to);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the list at tap time through getLayoutPosition, so the shared list
                    // must still hold that row.
                    DownloadDataBaseObject downloadDataBaseObject = dataSource.get(getLayoutPosition());
                    Intent intent = new Intent(v.getContext(), DetailActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("id", downloadDataBaseObject.tour_id);
                    bundle.putInt("type", downloadDataBaseObject.tour_type);
                    bundle.putString("name", downloadDataBaseObject.tour_name);
                    intent.putExtras(bundle);
                    v.getContext().startActivity(intent);
                }
            });
        }
    }
}
