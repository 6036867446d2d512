/*
 * Feeds tour items (scenes, spots, cities, countries) into a staggered RecyclerView grid as cards
 * with a picture, name, description and star rating. The constructor derives the picture column
 * width and a placeholder height once. Each bind first shows the placeholder, then loads the
 * thumbnail asynchronously and resizes the image to the bitmap's aspect ratio. Clicks go through
 * the holder to an optional listener that receives the item and its position.
 */
package com.zaltaria.tytx.staggeredview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.CityObject;
import com.zaltaria.tytx.data.CountryObject;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.image.ImageDownLoader;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.total.imagedownloader.OnImageDownloadedReturn;

import java.util.List;

public class StaggeredGridAdapter extends RecyclerView.Adapter<StaggeredGridAdapter.MyViewHolder> {

	private List<ITourData> sceneList ;
	private OnItemClickListener onItemClickListener;
	/**
	 * Target image width in pixels for one of the two columns; stays 0 unless the constructor
	 * receives an Activity.
	 */
	private int width;
	
	private Bitmap defaultBitmap;
	/**
	 * Placeholder height shown until the real thumbnail arrives, so cards have a consistent size
	 * while loading.
	 */
	private int defaultImageHeight;
	
	public StaggeredGridAdapter(Context context,List<ITourData> sceneList,RecyclerView recyclerView){
		this.sceneList = sceneList;
		recyclerView.addOnScrollListener(new MyScrollListener());
		
		defaultBitmap = ImageDownLoader.getDefaultBitmap();
		if(context instanceof Activity){
			Activity activity = (Activity)context;
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			// Half the screen width minus twice the 4 dp margin, e.g. on a 1080 px screen it is
			// 540 minus two margins.
			width = metrics.widthPixels / 2 - ImageTools.dp2Px(4) * 2;
		}
		// Keeps the default bitmap's aspect ratio at the configured width: a 300x200 placeholder
		// gives two thirds of that width.
		defaultImageHeight = (int)(((float)defaultBitmap.getHeight() / (float)defaultBitmap.getWidth()) * DefinitionAdv.spotshowimgwidth);
	}
	
	@Override
	public void onViewRecycled(MyViewHolder holder) {
		super.onViewRecycled(holder);
	}

	@Override
	public int getItemCount() {
		return sceneList.size();
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		ITourData td = sceneList.get(position);
		if (td != null) {
			final ImageView imageView = holder.imageView;
			imageView.setImageBitmap(defaultBitmap);
			// Set on every bind because a recycled view may still hold the previous item's
			// computed height.
			imageView.getLayoutParams().height = defaultImageHeight;
			
			String name = td.getTourName();
			holder.contentView.setText(name);
			String desc = td.getDesc();
			holder.news_context.setText(desc);
			
			double score = td.getTourScore();
			// Scores are divided by 20 for the rating bar, so 100 becomes 5 stars and 70 becomes
			// 3.5. If the generic score is not positive, the type-specific score is tried, and a
			// rating of 0 is shown when that is also not positive.
			if(score > 0){
				score = score / 20;
				holder.ratingBar.setRating((float) score);
			} else {
				if(td instanceof SceneObject){
					SceneObject sceneObject = (SceneObject) td;
					score = sceneObject.getScene_scroe();
				} else if(td instanceof SpotPlace){
					SpotPlace spotPlace = (SpotPlace) td;
					score = spotPlace.getScore();
				}else if(td instanceof CityObject){
					CityObject cityObject = (CityObject) td;
					score = cityObject.getTourScore();
				}else if (td instanceof CountryObject){
					CountryObject countryObject = (CountryObject) td;
					score = countryObject.getScore_value();
				}
				
				if(score > 0){
					score = score / 20;
					holder.ratingBar.setRating((float) score);
				} else {
					holder.ratingBar.setRating(0);
				}
			}
			
			final String thumbID = td.getThumbName();
			// The tag records which thumbnail this view currently expects; the callback compares
			// against it before applying a bitmap.
			imageView.setTag(thumbID);
			MyApp.getInstance().loadMidImageUnlimted(thumbID,imageView ,new OnImageDownloadedReturn() {

				@Override
				public void onSuccess(Bitmap bmp, Object name, ImageView iv, boolean isFromMemory) {
					// only apply if the view has not been rebound to another image meanwhile
					if (bmp != null && thumbID.equals(imageView.getTag())) {
						imageView.setImageBitmap(bmp);
						// Scales the height to the column width, e.g. a 400x600 bitmap with width
						// 500 gives 750 px.
						int height = (int) ((float) bmp.getHeight() / bmp.getWidth() * width);
						imageView.getLayoutParams().height = height;
					}
				}

				@Override
				public void onFailed() {
				}
			});
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view =	LayoutInflater.from(parent.getContext()).inflate(R.layout.infos_list, parent, false);
		// The listener is handed over at creation, so it must be set before holders are created;
		// holders made earlier keep the listener they were given.
		return new MyViewHolder(view,onItemClickListener);
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener){
		this.onItemClickListener = itemClickListener;
	}
	
	public interface OnItemClickListener{
		void onItemClick(ITourData tourData,int position);
	}
	
	public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		public OnItemClickListener listener;
		public ImageView imageView;
		public TextView contentView,news_context,tv_count;
		public RatingBar ratingBar;
		
		public MyViewHolder(View itemView,OnItemClickListener listener) {
			super(itemView);

			this.listener = listener;
			imageView = (ImageView) itemView.findViewById(R.id.news_pic);
			contentView = (TextView) itemView.findViewById(R.id.news_title);
			news_context = (TextView) itemView.findViewById(R.id.news_context);
			ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
			tv_count = (TextView) itemView.findViewById(R.id.tv_count);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			if(listener != null) {
				// Uses the current layout position, so the item passed reflects the list as laid
				// out at tap time.
				listener.onItemClick(sceneList.get(getLayoutPosition()), getLayoutPosition());
			}
		}
	}
	
	class MyScrollListener extends RecyclerView.OnScrollListener{
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
		}
	}
}
