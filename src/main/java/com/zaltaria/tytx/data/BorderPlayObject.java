/*
 * Records one announcement: the tour item just entered, the item left, when the record was made,
 * and the minimum gap before the same transition may be announced again. isInTimeWindow compares a
 * new record with an older one to suppress repeats. getSpeakText builds the spoken text for the
 * transition from the category of the entered item.
 */
package com.zaltaria.tytx.data;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.trace.TracePointFilter;

public class BorderPlayObject {
	private ITourData iTData = null; 
	private ITourData iTDataLast = null; 
	/**
	 * The ids stay -1 when the matching item is null, so two records without a previous item
	 * compare equal on that id.
	 */
	private int iTourId = -1;
	private int iTourIdLast = -1;
	private long lPlayTime = -1; // 开始播放的时间 
	private long lPlayLimit = -1; // 每两次播放的时间差
	
	/**
	 * Categories returned by getType and switched on in getSpeakText.
	 */
	private final int ISCITY=0; 
	private final int ISSCENEWITHCHILD=1; 
	private final int ISSCENEWITHOUTCHILD=2; 
	private final int ISSPOT=3;
	
	public BorderPlayObject(ITourData iTData, ITourData iTDataLast, long lPlayLimit){
		this.iTData = iTData;
		this.iTDataLast = iTDataLast;
		if(iTData!=null){
			iTourId = iTData.getTourId();
		}
		if(iTDataLast!=null){
			iTourIdLast = iTDataLast.getTourId();
		}
		this.lPlayLimit = lPlayLimit;
		lPlayTime = System.currentTimeMillis();
	}
	
	public boolean isInTimeWindow(BorderPlayObject po){
		// Elapsed time is measured from this record's creation, so call this on the older record
		// and pass the new one.
		if(po.iTourId == iTourId && po.iTourIdLast == iTourIdLast 
				&& timePassed() < lPlayLimit){
			return true;
		}else{
			return false;
		}
	}
	
	private long timePassed(){
		long lCurrTime = System.currentTimeMillis();
		return lCurrTime - lPlayTime;
	}
	
	public boolean isSame(BorderPlayObject po){
		if(po.iTourId == iTourId){
			return true;
		}else{
			return false;
		}
	}
	
	public String print(){
		// Times are in milliseconds, and integer division shows them in whole seconds.
		return iTourId +" " + iTourIdLast +" " + timePassed()/1000 +" "+ lPlayLimit/1000;
	}
	
	public String getSpeakText(float fAppAutoMdePlayDist){
		String strText = "";
		// iTData must be non-null here because it is dereferenced at once.
		MyApp.saveLog("getSpeakText getTourName = " + iTData.getTourName(), "radius.log");
		int iObjectType = getType(iTData);
		MyApp.saveLog("getSpeakText iObjectType = " + iObjectType, "radius.log");
		// Without a previous item this is a first entry. Otherwise, staying on the same id yields
		// empty text.
		if(iTDataLast==null){
			switch(iObjectType){
			case ISCITY:
				strText = TracePointFilter.getInfoInCity(iTData, fAppAutoMdePlayDist * 1000);
				MyApp.saveLog("第一次进入了 ISCITY", "radius.log");
				break;
			case ISSCENEWITHCHILD:
				strText = TracePointFilter.getInfoEnterScene(iTData);
				MyApp.saveLog("第一次进入了  ISSCENEWITHCHILD", "radius.log");
				break;
			case ISSCENEWITHOUTCHILD:
				MyApp.saveLog("第一次进入了  ISSCENEWITHOUTCHILD", "radius.log");
				break;
			case ISSPOT:
				strText = TracePointFilter.getInfoEnterSpot(iTData);
				MyApp.saveLog("第一次进入了  ISSPOT", "radius.log");
				break;
			}
			
		}else{
			if(iTData.getTourId() == iTDataLast.getTourId()){
				strText = "";
			}else{
				MyApp.saveLog("切换了景点或者景区 " + iTData.getTourName(), "radiusnew.log");

				switch(iObjectType){
				case ISCITY:
					MyApp.saveLog("进入了 ISCITY", "radius.log");
					// Only a previous item of tour type 2 or 0 produces city text; any other type
					// leaves the text empty.
					if(iTDataLast.getTourType()==2){
						strText = TracePointFilter.getInfoSceneEnterCity(iTDataLast, fAppAutoMdePlayDist * 1000); 
					}else if(iTDataLast.getTourType()==0){
						strText = TracePointFilter.getInfoCityEnterCity(iTData);
					}
					break;
				case ISSCENEWITHCHILD:
					MyApp.saveLog("进入了  ISSCENEWITHCHILD", "radius.log");
					strText = TracePointFilter.getInfoEnterScene(iTData);
					break;
				case ISSCENEWITHOUTCHILD:
					MyApp.saveLog("进入了  ISSCENEWITHOUTCHILD", "radius.log");
					break;
				case ISSPOT:
					strText = TracePointFilter.getInfoEnterSpot(iTData);
					MyApp.saveLog("进入了  ISSPOT", "radius.log");
					break;
				}
			}
		}
		return strText;
	}
	
	/*
    返回值：0 城市，1 景区(ISSCENEWITHCHILD)，3 景点(ISSPOT)，其他类型为 -1
	*/
	private int getType(ITourData iTData){
		// Tour type 2 yields ISSCENEWITHCHILD, 0 yields ISCITY and 3 yields ISSPOT. Anything else
		// yields -1, which matches no case in getSpeakText and so gives empty text.
		int iObjectType = 1; 
		if(iTData.getTourType()==2){
			MyApp.saveLog("getType SceneObject ", "radius.log");
			if(GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode){
				iObjectType = ISSCENEWITHCHILD;
			}
		} else if(iTData.getTourType()==0){
			MyApp.saveLog("getType CityObject ", "radius.log");
			iObjectType = 0;
		}else if(iTData.getTourType()==3){
			MyApp.saveLog("getType ISSPOT ", "radius.log");
			iObjectType = 3;
		}else{
			iObjectType = -1;
		}
		return iObjectType; 
	}
	
	public ITourData getITourData(){
		return iTData;
	}
	
	public ITourData getITourDataLast(){
		return iTDataLast;
	}
}
