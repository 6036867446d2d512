/*
 * Fills a RecyclerView list of HotSpot items, each shown as a name and a rounded thumbnail. Each
 * row's image is requested through the app's image loader with the spot's thumbnail key. The image
 * view is tagged with the expected file path, so a recycled row ignores an image that arrives for
 * an item it no longer shows. A tap on a row passes its position and HotSpot to
 * onRecyclerViewOnClickListener when one is set.
 */
package com.zaltaria.tytx.ui;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.HotSpot;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.RoundedImageView;
import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;
import com.zaltaria.tytx.total.model.OnRecyclerOnClickListener;

import java.util.List;

public class SpotAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Kept by reference, so changes to the caller's list appear here once the adapter is notified.
	 */
	private List<HotSpot> dataSource;
	public OnRecyclerOnClickListener onRecyclerViewOnClickListener;

	public SpotAdapter2(List<HotSpot> dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public int getItemCount() {
		// A null list shows as an empty list instead of throwing.
		return dataSource == null ? 0 : dataSource.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder arg0, int arg1) {
		// Only SpotViewHolder rows are bound, since onCreateViewHolder creates no other holder
		// type.
		if (arg0 instanceof SpotViewHolder) {
			HotSpot hp = dataSource.get(arg1);
			SpotViewHolder spotViewHolder = (SpotViewHolder) arg0;
			spotViewHolder.textView.setText(hp.name);

			final String path = DefinitionAdv.getImageSavePath(
					hp.thumb_image_file_md5, ImageDownloaderClass.mid);
			final ImageView roundedImageView = spotViewHolder.roundedImageView;
			// The tag marks which image this row now expects; the callback compares against it
			// before setting a bitmap.
			roundedImageView.setTag(path);
			MyApp.getInstance().loadMidImageUnlimted(hp.thumb_image_file_md5,
					roundedImageView, new OnImageDownloadedReturn() {
						@Override
						public void onSuccess(Bitmap bmp, Object resourceId,
								ImageView imageView, boolean fromMemory) {
							// If the row was rebound while loading, the tag holds another path and
							// the bitmap is dropped.
							if (bmp != null
									&& path.equals(
											roundedImageView.getTag())) {
								roundedImageView.setImageBitmap(bmp);
							}
						}

						@Override
						public void onFailed() {
							// On failure the default picture is set with no tag check.
							roundedImageView
									.setImageResource(R.drawable.defaultpicture);
						}
					});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
		View v;
		// attachToRoot is false because the RecyclerView adds the row view itself.
		v = LayoutInflater.from(arg0.getContext()).inflate(
				R.layout.view_topspot, arg0, false);
		return new SpotViewHolder(v);
	}

	public class SpotViewHolder extends RecyclerView.ViewHolder {
		/** mainview1 */
		public LinearLayout ll_main;
		/** 缩略图view */
		public RoundedImageView roundedImageView;
		/** 名称 */
		public TextView textView;

		public SpotViewHolder(View itemView) {
			super(itemView);
			ll_main = (LinearLayout) itemView.findViewById(R.id.ll_main);
			roundedImageView = (RoundedImageView) itemView
					.findViewById(R.id.roundedImageView);
			textView = (TextView) itemView.findViewById(R.id.textView);
			ll_main.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onRecyclerViewOnClickListener != null) {
						// Reads the position at click time rather than at bind time, so it follows
						// rows that have moved since binding.
						int p = getLayoutPosition();
						HotSpot so=dataSource.get(p);
						onRecyclerViewOnClickListener.onRecyclerOnClick(p,
								so);
					}
				}
			});
		}
	}

}
