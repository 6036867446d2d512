/*
 * Shows one scene as a single list row: a title, three text sections (general note, ticket info,
 * tips), a grid of hot spots, a grid of up to six explore spots, and a button that lists all
 * spots. getCount reports one row only when a scene is set, and getView binds every part of that
 * row on each call, reusing the view holder stored in the view's tag. Tapping a text section opens
 * a detail screen with the full text, and tapping a grid cell or the button starts the matching
 * screen with ids in the extras. setSize fixes each grid's height to whole three-column rows,
 * since the grids sit inside the list row.
 */
package com.zaltaria.tytx.spotview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zaltaria.tytx.DetailSpotTestActivity;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.HotSpot;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SceneObject;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.newmainactivity.SpotAdapter;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.spotrectification.SpotExploreActivity;

import java.util.ArrayList;
import java.util.List;

public class SubSceneAdapter extends BaseAdapter{

	private SceneObject sceneObject;
	private Context context;
	/**
	 * Rebuilt on every bind with at most six explore entries; the explore grid's click listener
	 * indexes this field, so its positions match the cells last bound.
	 */
	private List<ITourData> trueExploreSpots;
    public class ViewHolder {
    	public TextView tv_brieftitle;
    	public TextView tv_general_situation,tv_ticket_business,tv_tips;
    	public LinearLayout ll_general_situation,ll_ticket_bussiness,ll_tips,ll_topspots,ll_explore;
    	public GridView gv_spots,gv_explore;
    	public Button btn_allspots;

    }

	public SubSceneAdapter(Activity context,SceneObject sceneObject) {
		
		this.sceneObject = sceneObject;
		this.context  = context;

	}

	@Override
	public int getCount() {
		// At most one row: the whole scene is rendered as a single item, and a null scene gives an
		// empty list.
		return sceneObject != null ? 1 : 0;
	}

	@Override
	public Object getItem(int position) {
		return sceneObject != null ? sceneObject : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, final ViewGroup parent) {
		
		ViewHolder holder = null;
		// Views are looked up only when a row is first inflated; later binds reuse them through
		// the tag, so every branch below must reset visibility, text and listeners explicitly.
		if(convertView == null){
			holder = new ViewHolder();
              convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subscene,null);
              holder.tv_brieftitle = (TextView) convertView.findViewById(R.id.tv_brieftitle);
              holder.tv_general_situation = (TextView)convertView.findViewById(R.id.tv_general_situation);
              holder.ll_general_situation = (LinearLayout)convertView.findViewById(R.id.ll_general_situation);
              holder.ll_ticket_bussiness = (LinearLayout)convertView.findViewById(R.id.ll_ticket_bussiness);
              holder.tv_ticket_business = (TextView)convertView.findViewById(R.id.tv_ticket_business);
              holder.ll_tips = (LinearLayout)convertView.findViewById(R.id.ll_tips);
              holder.tv_tips = (TextView)convertView.findViewById(R.id.tv_tips);
              holder.gv_spots = (GridView)convertView.findViewById(R.id.gv_spots);
              holder.btn_allspots = (Button)convertView.findViewById(R.id.btn_allspots);
              holder.ll_topspots = (LinearLayout)convertView.findViewById(R.id.ll_topspots);
              holder.ll_explore = (LinearLayout)convertView.findViewById(R.id.ll_explore);
              holder.gv_explore = (GridView)convertView.findViewById(R.id.gv_explore);
		      convertView.setTag(holder);
		}else {
		  holder = (ViewHolder)convertView.getTag();	
		}
		
		final String scene_name = sceneObject.getScene_name();
		holder.tv_brieftitle.setText(scene_name);

		final String general_situation_string = sceneObject.getScene_note();
		// Text longer than 97 characters is cut to its first 97 plus "...", 100 characters in all;
		// the click still passes the untruncated string. The note is used without a null check, so
		// it must be non-null.
		if(general_situation_string.length() > 97){
			holder.tv_general_situation.setText(general_situation_string.substring(0,97)+"...");

		}else {
		holder.tv_general_situation.setText(general_situation_string);	
		}
		holder.ll_general_situation.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();		
				intent.setClass(parent.getContext(), DetailInfoActivity.class);
				Bundle bundle = new Bundle();	
				bundle.putString("title", scene_name );
				bundle.putString("content", general_situation_string );
				intent.putExtras(bundle);	
				parent.getContext().startActivity(intent);
				
			}
		});
		
		final String ticket_business =  sceneObject.getScene_ticket();
		// A ticket text that is blank after trimming hides the section, and its text and listener
		// are cleared so a reused view shows no stale content from an earlier bind.
		if(ticket_business.trim().length() == 0){
			holder.ll_ticket_bussiness.setVisibility(View.GONE);
			holder.tv_ticket_business.setText(null);
			holder.ll_ticket_bussiness.setOnClickListener(null);
			
		}else {
		holder.ll_ticket_bussiness.setVisibility(View.VISIBLE);
		if(ticket_business.length() > 97){
			holder.tv_ticket_business.setText(ticket_business.substring(0,97)+"...");

		}else {
		holder.tv_ticket_business.setText(ticket_business);	
		}
		holder.ll_ticket_bussiness.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();		
				intent.setClass(parent.getContext(), DetailInfoActivity.class);
				Bundle bundle = new Bundle();	
				bundle.putString("title", scene_name );
				bundle.putString("content", ticket_business );
				intent.putExtras(bundle);	
				parent.getContext().startActivity(intent);
				
			}
		});	
			
		}
		
		final String tips = sceneObject.getScene_tips();
		// Same rule as the ticket section: blank tips hide the block and drop its click handler,
		// otherwise the text is shown truncated to 100 characters.
		if(tips.trim().length() == 0){
			holder.ll_tips.setVisibility(View.GONE);
			holder.tv_tips.setText(null);
			holder.ll_tips.setOnClickListener(null);
			
		}else {
			
		holder.ll_tips.setVisibility(View.VISIBLE);
		if(tips.length() > 97){
			holder.tv_tips.setText(tips.substring(0,97)+"...");

		}else {
		holder.tv_tips.setText(tips);	
		}
		holder.ll_tips.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();		
				intent.setClass(parent.getContext(), DetailInfoActivity.class);
				Bundle bundle = new Bundle();	
				bundle.putString("title", scene_name );
				bundle.putString("content", tips );
				intent.putExtras(bundle);	
				parent.getContext().startActivity(intent);
				
			}
		});	
		
		}
		
		final List<HotSpot> topSoPlaces =	sceneObject.hotSpotList;
	
		// An empty hot spot list hides the section; otherwise a new adapter is set on each bind
		// before setSize, which returns early if the grid has no adapter.
		if(topSoPlaces.size() == 0){
			holder.ll_topspots.setVisibility(View.GONE);
		}else {
			
			holder.ll_topspots.setVisibility(View.VISIBLE);
			SpotAdapter spotAdapter = new SpotAdapter(topSoPlaces,null );
			holder.gv_spots.setAdapter(spotAdapter);
			setSize(holder.gv_spots,topSoPlaces.size());
		
			holder.gv_spots.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					HotSpot mHotSpot = topSoPlaces.get(position);
					
					// The type id picks the target screen; any other type id does nothing on tap.
					if(mHotSpot != null){
					// object type 2: sub scene, 3: spot
					if(mHotSpot.object_type_id == 2){
						  Bundle bundle = new Bundle();		
						  bundle.putInt("sub_scene_id", mHotSpot.complex_id);
						  Intent intent = new Intent();		
						  intent.putExtras(bundle);
						  intent.setClass(parent.getContext(), SubSceneActivity.class);
						  parent.getContext().startActivity(intent);				
					}else if (mHotSpot.object_type_id == 3) {

						// Finds the tapped spot's index within the scene's spot list by comparing
						// tour ids. The loop does not stop at a match, so with duplicate ids the
						// last index wins; with no match it stays -1 and nothing opens.
						List<SpotPlace> spotPlaces  = GlobalParam.getInstance()
								.getSpotPlaces(1000,sceneObject.getTourId());
						int truePosition = -1;
						for (int i = 0; i < spotPlaces.size(); i++) {
							SpotPlace checkPlace = spotPlaces.get(i);
							if (mHotSpot.getTourId() == checkPlace.getTourId()) {
								truePosition = i;
							}
						}
						if (truePosition != -1) {
							Bundle bundle = new Bundle();
							bundle.putInt("spinnerindex", 0);
							// The found index and the scene's tour id let the detail screen locate
							// the same entry in its own copy of the list.
							bundle.putInt("listposi", truePosition);
							bundle.putInt("tour_id", sceneObject.getTourId());
							bundle.putBoolean("forguid", false);
							bundle.putBoolean("forsearch", false);

							Intent localIntent = new Intent(parent.getContext(), DetailSpotTestActivity.class);
							localIntent.putExtras(bundle);
							parent.getContext().startActivity(localIntent);
						}

					}
					
				  }				
				}
			});
		
	   }	
		
		List<SpotPlace> exploreSpots = sceneObject.getAllExploreSpotList();
		int exploreSpotsCount = exploreSpots.size();
		if(exploreSpotsCount >0){
			holder.ll_explore.setVisibility(View.VISIBLE);
			trueExploreSpots = new ArrayList<>();
			// Only the first six explore spots are kept, e.g. nine spots give six cells in two
			// rows.
			if(exploreSpotsCount > 6){
				
				for(int i= 0;i<6;i++){
					trueExploreSpots.add(exploreSpots.get(i));
				}
			}else {

				trueExploreSpots.addAll(exploreSpots);
			}
			// Passes the full count, but setSize caps it at 6, matching the at most six entries
			// copied above. The adapter is set first so setSize can size the grid.
			List<HotSpot> exploreCells = new ArrayList<>();
			// Each kept entry becomes a HotSpot carrying only its name and thumbnail so the same
			// SpotAdapter can draw it; cell i corresponds to trueExploreSpots index i.
			for (ITourData explore : trueExploreSpots) {
				HotSpot cell = new HotSpot();
				cell.name = explore.getTourName();
				cell.thumb_image_file_md5 = explore.getThumbName();
				exploreCells.add(cell);
			}
			holder.gv_explore.setAdapter(new SpotAdapter(exploreCells, null));
			setSize(holder.gv_explore,exploreSpotsCount);

			holder.gv_explore.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> adapterView, View view, int position,
						long id) {
					// The grid position indexes the capped list, so it is always below six.
					ITourData spotPlace = trueExploreSpots.get(position);
					Log.e("test",spotPlace.getTourName()+" id "+spotPlace.getTourId());

					Intent intent = new Intent();
					intent.setClass(context, SpotExploreActivity.class);
					// The scene id is sent with object type 2 together with the tapped position
					// and the spot's tour id.
					intent.putExtra("target_id", sceneObject.getScene_id());
					intent.putExtra("object_type_id", 2);
					intent.putExtra("position", position);
					intent.putExtra("id", spotPlace.getTourId());
					context.startActivity(intent);
				}
			});
		}else {
			holder.ll_explore.setVisibility(View.GONE);
		}

		// The button is always shown and rebound, unlike the optional sections above.
		holder.btn_allspots.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();		
				intent.setClass(parent.getContext(), SpotActivityV3.class);
				Bundle bundle = new Bundle();
				
	            bundle.putInt("tour_id", sceneObject.getTourId());
                intent.putExtras(bundle);	
				parent.getContext().startActivity(intent);
				
			}
		});
		return convertView;
	}
	
	/**
	 * Height is whole rows times one cell height, with the count capped at six: 4 items give 4/3 +
	 * 1 = 2 rows, 6 give exactly 2 rows, 0 gives height 0. At density 2.0 one row is 244 px, so
	 * two rows are 488 px.
	 */
	private void setSize(GridView gv_spots, int size) {

		if(size > 6){
			size = 6;
		}
		
		if (gv_spots == null)
			return;
		ListAdapter listAdapter = gv_spots.getAdapter();
		if (listAdapter == null)
			return;
		// 每一个item高度相等 所以只计算一个 其他一样
		int columnNum = 3;	
		int oneHeight = Dp2Px(gv_spots.getContext(), 122);
	
		int totalHeight =0;

		if(size%columnNum >0){
		  totalHeight = (size/columnNum +1) * oneHeight;
		}else {
			
		 totalHeight = (size/columnNum) * oneHeight;
		}
		ViewGroup.LayoutParams params = gv_spots.getLayoutParams();
		params.height = totalHeight;
		gv_spots.setLayoutParams(params);
		
	}

	/**
	 * Converts dp to pixels and rounds to the nearest pixel by adding 0.5 before truncating, e.g.
	 * 122 dp at density 1.5 is 183.0 + 0.5, giving 183.
	 */
	private int Dp2Px(Context context, float dp) {
		
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);

	}
}
