/*
 * Collects footprint coordinates for one trace line and draws them on an AMap as a series of
 * textured polylines. addTracePoint accepts a point only if it continues the line in time or in
 * space. draw splits footCoordList into 50-point chunks and rebuilds only chunks that are not yet
 * full. clear removes everything from the map, and init must supply the AMap before draw is
 * called.
 */
package com.zaltaria.tytx.map;

import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zaltaria.tytx.image.ImageTools;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TracePoint;

import java.util.ArrayList;
import java.util.List;

public class GaodeTraceLine implements IMapTraceLine{
	/**
	 * Timestamp of the last accepted point; -1 until the first one arrives.
	 */
	public long lastTimer = -1;
	public List<GeoCoordinate> footCoordList = new ArrayList<GeoCoordinate>();
	public Marker startMarker = null;
	public Marker stopMarker = null;
	public Polyline traceLine = null;
	

	/**
	 * One polyline per 50-point chunk, indexed by chunk number.
	 */
	List<Polyline> footPolylineList = new ArrayList<Polyline>();
	
	
	
	@Override
	public void init(Object obj) {
		if(obj instanceof AMap){
			map = (AMap)obj;
		}
	}
	AMap map = null;
	@Override
	public boolean addTracePoint(Object obj) {
		if(obj != null){
			GeoCoordinate geoCoord = null;
			long timer = 0;
			if(obj instanceof TracePoint){
				TracePoint pt = (TracePoint)obj;
				timer = pt.getTimeStamp();
				geoCoord = GeoCoordinate.autoConvertCoord(pt.getLatitude(), pt.getLongitude());
			}else if(obj instanceof TraceAction){
				TraceAction action = (TraceAction)obj;
				timer = action.getTimeStamp();
				geoCoord = GeoCoordinate.autoConvertCoord(action.getLat(), action.getLng());
				geoCoord.setTag(action);
			}
			if(lastTimer == -1){
				lastTimer = timer;
				footCoordList.add(geoCoord);
				return true;
			}
			if(timer -lastTimer < 300000){
				lastTimer = timer;
				footCoordList.add(geoCoord);
				return true;
			}
			if(footCoordList.size() > 0){
				GeoCoordinate lastCoord = footCoordList.get(footCoordList.size()-1);
				double distance = LocalLocationService.compDist(lastCoord.getLatitude(), lastCoord.getLongitude(), geoCoord.getLatitude(), geoCoord.getLongitude());
				if(distance <= 100){
					lastTimer = timer;
					footCoordList.add(geoCoord);
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void draw() {
		if(TraceCollection.isDrawFootLine()) {		
			// The chunk count divides by 49, while each chunk spans 50 indexes. Every chunk after
			// the first starts one index early so it shares its first vertex with the previous
			// chunk. For 120 points, 120/49 is 2 with remainder 22, giving 3 chunks covering
			// 0..49, 49..99 and 99..119.
			int cout = footCoordList.size()/49;
			if(footCoordList.size()%49>0){
				cout+=1;
			}
			for(int j=0;j<cout;j++){
				boolean isDraw = true;					
				int start = j * 50;
				int stop = start - 1 + 50;
				if(start > 0){
					start-=1;
				}

				if(stop>=footCoordList.size()){
					stop = footCoordList.size()-1;
				}
				if(j<footPolylineList.size())
				{
					Polyline mPolyline = footPolylineList.get(j);
					int pointSize = mPolyline.getPoints().size();
					// A chunk already holding all its points (50, or 51 with the shared vertex) is
					// treated as final and kept; shorter ones are rebuilt each draw.
					if(pointSize == (j > 0 ? 51 : 50)){
						isDraw = false;
					}
				}
				if(isDraw){
					PolylineOptions options = new PolylineOptions().width(ImageTools.dp2Px(8.0F)).color(Color.argb(80, 233, 19, 19));
					// Arrow texture from the app assets, applied only when it loads.
					BitmapDescriptor mBitmapDescriptor = BitmapDescriptorFactory.fromAsset("img/Icon_road_red_arrow");
					if (mBitmapDescriptor != null) { 
						options.setCustomTexture(mBitmapDescriptor);
					}
					for(int k=start;k<=stop;k++){					
						GeoCoordinate coord = footCoordList.get(k);	
						LatLng latlng = new LatLng(coord.getLatitude(), coord.getLongitude());						
						options.add(latlng);						
					}
					
					 // The new polyline is added before the old one at this index is removed, then
					 // stored at the same index so chunk order is kept.
					 Polyline mPolyline = map.addPolyline(options);
					 if(j<footPolylineList.size())
					 {
						 Polyline mTmpPolyline = footPolylineList.get(j);
						 footPolylineList.remove(j);
						 mTmpPolyline.remove();
						 try {
							 mTmpPolyline.setPoints(null);
							}catch (Exception e) {
							
								e.printStackTrace();
							}
					 }
					 footPolylineList.add(j, mPolyline);
				}											
			}
			
		}
	}

	@Override
	public void clear() {
		// footCoordList and lastTimer are kept, so a later draw rebuilds every chunk from the
		// retained points.
		if(startMarker != null){
			startMarker.remove();
			startMarker = null;
		}
		if(stopMarker != null){
			stopMarker.remove();
			stopMarker = null;
		}
		if(traceLine != null){
			traceLine.remove();
			traceLine = null;
		}
		for(int i=0;i<footPolylineList.size();i++){
			footPolylineList.get(i).remove();
		}
		footPolylineList.clear();
	}
}
