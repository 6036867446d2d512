/*
 * Represents one tour spot: its coordinates, radius, type, text and audio flags and folder id,
 * plus the file paths derived from them through DefinitionAdv for the brief text, TTS text, audio,
 * images, thumbnails and map markers. isLocalSpot picks the storage layout: either folders named
 * by folder id and tour id, or an onsite folder named by onsiteName. Distances to the user come
 * from GlobalParam's last position through Location.distanceBetween or
 * LocalLocationService.compDist, and are cached in distance, toDist and toSelfDist. Some path
 * getters call startTask on ImageDownloadRunnable, CreateGoodSpotMarkerRunnable or
 * CreateMarkerLableRunnable when a file is missing, and return a default or empty path for that
 * call. getJson, getJsonUpdate and getXML build their output by string concatenation.
 */
package com.zaltaria.tytx.data;

import android.graphics.BitmapFactory;
import android.location.Location;
import android.util.Log;

import com.zaltaria.tytx.ForJson.SpotIndexForTypeSeriable;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.FileHandler;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.runnable.CreateGoodSpotMarkerRunnable;
import com.zaltaria.tytx.runnable.CreateMarkerLableRunnable;
import com.zaltaria.tytx.runnable.ImageDownloadRunnable;
import com.zaltaria.tytx.service.GeoCoordinate;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.LocalLocationService;
import com.zaltaria.tytx.service.NetWorkTools;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * mGeoCoordinate is transient, so after deserialization it is null and getGeoCoordinate rebuilds
 * it on first use.
 */
public class SpotPlace implements ITourData, Serializable, Comparable<SpotPlace>{

	private static final long serialVersionUID = -6698333998587735262L;

	private String debugName = "";
	public boolean isDelayedLoad = true;

	public List<RefObject> refList = new ArrayList<RefObject>();
	/**
	 * When above zero, isDataComplete also requires the guide file in this spot's folder.
	 */
	public int guide_num = 0;
	
	private String name = "";
	private String name_en = "";
	private int is_play=0;
	public  int link_data_type_id = 1;
	private double lat = 0;
	private double lon = 0;
	private double radius = 0;
	/**
	 * Stays -1 until set. It serves as getId, as the spot folder name and audio file prefix, and
	 * as the base of getTourId.
	 */
	private int foldername = -1;
	private float distance = 0;
	private double score = 0;
	/**
	 * The value "1" means a text brief is expected, and isDataComplete then checks the brief file.
	 * The comparison ignores case.
	 */
	private String withtext = "1";
	/**
	 * The value "1" means recorded audio is expected. isTrueAudio reports true when that file is
	 * absent.
	 */
	private String withaudio = "1";
	/**
	 * getAudioUrl builds a URL only when this holds exactly 32 characters.
	 */
	public  String audio_md5 = "";
	private boolean isAlike = false;
	private String onsiteName = "";
	/**
	 * True selects the folder-id layout for brief, images and icons; false selects the onsiteName
	 * folder and the undecrypted brief read.
	 */
	private boolean isLocalSpot = true;

	private int subType = 1;

	/**
	 * Cache for the brief text. It is filled by getSpotContext and is only touched inside the
	 * synchronized context methods.
	 */
	private StringBuffer sb = new StringBuffer();
	private int iaudio = -1;
	/**
	 * A 32-character value is treated as a thumbnail file name under the thumb folders. Any other
	 * value makes the icon getters scan the onsite folder for a .jpg instead.
	 */
	private String smallpicname = "";
	private String pinYinName = "";
	private String pinHeadName = "";
	boolean playthistime = true;
	private int type = 1;
	private boolean userspot = false;
	private int toAngle = 0;
	private int toDist = 0;
	public float minZoom = 1;
	public float maxZoom = 25;
	//地图数据用到的自适应level
	public float maplevel = 0;

	/**
	 * Holds the millisecond time of the last recomputation, which limits getToSelfDistance() to
	 * one recomputation every 5 seconds. toSelfDist starts at -1 until the first computation.
	 */
	private long lastCompDistTimer = 0;
	private int toSelfDist = -1;
	
	public int parentObjectId =-1;
	public int parentObjectType =-1;

	private transient GeoCoordinate mGeoCoordinate = null;
	List<GuideObject> guideList = new ArrayList<GuideObject>();
	
	/**
	 * Returns false as soon as a required guide file is missing. Otherwise the result depends only
	 * on the brief file, and only when withtext is "1". Both checks only test whether the file
	 * exists, so an empty file passes.
	 */
	public boolean isDataComplete(){
		boolean isOK = true;
		if(guide_num > 0){
			String fFolderPath = DefinitionAdv.getSpotPath("" + getFoldername());
			String fullGuidePath = fFolderPath + DefinitionAdv.SUMMERPALACE_GUIDE_FILE;
			File fileTMP = new File(fullGuidePath);
			if(!fileTMP.exists()){
				return false;
			}
		}
		
		if(this.getWithtext().equalsIgnoreCase("1"))
		{
			String briefPath = this.getSpotBriefPath();
			File file = new File(briefPath);
			if (!file.exists()) {
				isOK = false;
			}
		}

		return isOK;
	}
	
	@Override
	public int getGuideNum(){
		return guide_num;
	}

	public String desc="";

	public String getSpotThumbName() {
		return smallpicname;
	}

	public void setSpotThumbName(String smallpicname) {
		this.smallpicname = smallpicname;
	}
	
	@Override
	public String getThumbName(){
		return getSpotThumbName();
	}

	public double getScore() {
		return score;
	}

	public void setScore(double score) {
		this.score = score;
	}
	public SpotPlace() {
		lat = 0;
		lon = 0;
		radius = 0;
	}

	/**
	 * Sorts by descending score. For this score 90 and o score 100 it returns 1, so 100 sorts
	 * first; equal scores return 0.
	 */
	@Override
	public int compareTo(SpotPlace o) {
		return this.score<o.getScore()?1:(this.score==o.getScore()?0:-1);
	}

	public String getPinHeadName() {
		return pinHeadName;
	}
	
	public void setPinHeadName(String mname) {
		if (pinHeadName.length() < 1) {
			pinHeadName = "";
		}
	}

	public boolean isPlaythistime() {
		return playthistime;
	}

	public void setPlaythistime(boolean playthistime) {
		this.playthistime = playthistime;
	}

	public String getDebugName() {
		return debugName;
	}
	
	public void setDebugName(String debugName) {
		// Strips every CR and LF, then trims. A null argument throws NullPointerException.
		String strTMP = debugName.replace("\r\n", "").replace("\n", "").replace("\r", "").trim();
		this.debugName = strTMP;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public double getLat() {
		return lat;

	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
	
	public void setRadius(double r) {
		this.radius = r;
	}

	public double getRadius() {
		return radius;
	}

	public void setFoldername(int id) {
		this.foldername = id;
	}

	public int getFoldername() {
		return foldername;
	}
	
	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
	
	public void setUserspot(boolean userspot) {
		this.userspot = userspot;
	}

	public boolean getUserspot() {
		return userspot;
	}

	/**
	 * This keeps toDist in step with distance, truncated to whole metres.
	 */
	public void setDistance(float distance) {
		this.distance = distance;
		this.toDist = (int)distance;
	}

	public float getDistance() {
		return distance;
	}

	public void setWithtext(String withtext) {
		this.withtext = withtext;
	}

	public String getWithtext() {
		return withtext;
	}

	public void setWithaudio(String withaudio) {
		this.withaudio = withaudio;
	}

	public String getWithaudio() {
		return withaudio;
	}

	/**
	 * Reads GlobalParam's last latitude and longitude without checking that a fix exists, and
	 * returns true in every case.
	 */
	public boolean updateDistance() {
		GlobalParam gp = GlobalParam.getInstance();

		double mLat = gp.getLastLat();
		double mLng = gp.getLastLng();

		float[] results = new float[1];
		Location.distanceBetween(mLat, mLng, lat, lon, results);
		setDistance(results[0]);
		return true;
	}

	/**
	 * With a null location it returns false and leaves distance and toDist unchanged.
	 */
	public boolean updateDistance(Location loc) {

		if (loc != null) {
			float[] results = new float[1];
			Location.distanceBetween(loc.getLatitude(), loc.getLongitude(), lat, lon, results);
			setDistance(results[0]);
			return true;
		} else {
			return false;
		}
	}

	public String getSpotXmlPath() {
		String fFolderPath = DefinitionAdv.getSpotPath("" + getFoldername());
		fFolderPath += "/" + DefinitionAdv.SUMMERPALACE_SPOT_IMAGES_FILE;
		return fFolderPath;
	}
	
	/**
	 * A local spot starts from the images listed in the spot XML file and scans the onsite folder
	 * named by its tour id. An onsite spot starts empty and scans the folder named by onsiteName.
	 * Only plain files ending in lowercase ".jpg" are appended, in listFiles order. A missing
	 * folder makes listFiles return null, so nothing is added.
	 */
	public ArrayList<String> getSpotImageList(){
		ArrayList<String> list = new ArrayList<String>();
		String mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
		if (isLocalSpot) {
			list = FileHandler.parseImages(getSpotXmlPath(),"");
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
		}

		File root = new File(mSpotRawFolder);
		File[] files = root.listFiles();
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory()) {
					if(file.getName().endsWith(".jpg")){
						list.add(file.getAbsolutePath());
					}
				}
			}
		}						
		return list;
	}
	
	/**
	 * With a 32-character smallpicname it returns the thumbnail path at once, even while a
	 * download for it has just been requested. Otherwise it returns the first .jpg found in the
	 * onsite folder, or an empty string if there is none.
	 */
	public String getSpotIconPath() {
		String mSpotRawFolder = "";
		if(smallpicname.length()==32){
			String fullThumbPath = DefinitionAdv.getThumbPath() + smallpicname;
			File fileTMP = new File(fullThumbPath);
			if (!fileTMP.exists()) {
				ImageDownloadRunnable.startTask(getTourId(),smallpicname, fullThumbPath);
			}
			mSpotRawFolder = fullThumbPath;
		}else{
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
			if (isLocalSpot) {
				mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
			}
			File root = new File(mSpotRawFolder);
			File[] files = root.listFiles();
			boolean isOK = false;
			if (files != null) {
				for (File file : files) {
					if (!file.isDirectory()) {
						if(file.getName().endsWith(".jpg")){
							mSpotRawFolder = file.getAbsolutePath();
							isOK = true;
							break;
						}
					}
				}
			}	
			if(!isOK){
				mSpotRawFolder = "";
			}
		}

		return mSpotRawFolder;
	}
	
	/**
	 * Same lookup as getSpotIconPath, but it uses the SSm thumbnail folder and never requests a
	 * download.
	 */
	public String getSmSpotIconPath() {
		String mSpotRawFolder = "";
		if(smallpicname.length()==32){
			mSpotRawFolder = DefinitionAdv.getSSmPath() +  smallpicname;
		}else{
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator;
			if (isLocalSpot) {
				mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getTourId() + File.separator;
			}
			File root = new File(mSpotRawFolder);
			File[] files = root.listFiles();
			boolean isOK = false;
			if (files != null) {
				for (File file : files) {
					if (!file.isDirectory()) {
						if(file.getName().endsWith(".jpg")){
							mSpotRawFolder = file.getAbsolutePath();
							isOK = true;
							break;
						}
					}
				}
			}	
			if(!isOK){
				mSpotRawFolder = "";
			}
		}

		return mSpotRawFolder;
	}
	
	/**
	 * A local spot reads its brief from the folder-id directory, and an onsite spot from the
	 * onsiteName directory. Only the onsite branch logs the path.
	 */
	public String getSpotBriefPath() {
		String mSpotRawFolder = "";
		
		if(isLocalSpot){
			mSpotRawFolder = DefinitionAdv.getSpotPath("" + getFoldername())
					+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
		}else{
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator 
					+ DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_FILE;
			Log.e("test", "getSpotBriefPath onsite Path："+ mSpotRawFolder);
		}
		
		return mSpotRawFolder;
	}
	
	public String getSpotTtsBriefPath(){
		String mSpotRawFolder = "";
		if(isLocalSpot){
			mSpotRawFolder = DefinitionAdv.getSpotPath("" + getFoldername())
					+ DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
		}else{
			mSpotRawFolder = DefinitionAdv.SUMMERPALACE_ONSITE_PATH + getOnsiteName() + File.separator 
					+ DefinitionAdv.SUMMERPALACE_SPOT_TTS_BRIEF_FILE;
			Log.e("test", "getSpotTtsBriefPath onsite Path："+ mSpotRawFolder);
		}
		return mSpotRawFolder;
	}
	
	/**
	 * Falls back to the plain brief from getSpotContext when the TTS file is missing or yields
	 * fewer than 10 characters. For example, a 6-character TTS text is replaced by the brief.
	 */
	public String getSpotTtsBriefContext(){
		String briefPath = getSpotTtsBriefPath();
		String context = "";
		
		File file = new File(briefPath);
		if (file.exists()) {
			context = FileHandler.getFileContent(briefPath);
		}
		
		if(context.length()<10){
			context = getSpotContext();
		}
		return context;
	}
	
	public String getSpotAudioPath() {		
		String audioPath = DefinitionAdv.getAudioPath()
				+ getFoldername() + DefinitionAdv.SUMMERPALACE_SPOT_BRIEF_AUDIO;
		return audioPath;
	}
	
	// {"name":"景点名称",
	// "lat":38.88,"lng":121.65,"radius":200,"type":1200,"id":1,
	// "IsUser":1,"audio":"0","text":"0",
	// "Img":"1/index","icon":"1200.png"}
	public String getJson() {
		// imgPath becomes "0" when neither the icon path nor that path with ".jpg" appended
		// exists. An empty icon path also counts as missing, because File("") does not exist.
		String imgPath = getFoldername() + "/index";
		File f = new File(getSpotIconPath());
		File f2 = new File(getSpotIconPath()+ ".jpg");
		if (!f.exists() && !f2.exists()) {
			imgPath = "0";
		}
		String withAudio = getWithaudio();
		// In TTS mode every type below 300 reports audio "1", whatever withaudio holds.
		if (MyApp.getInstance().getTtsServcie().IsTTSMode() && getType()< 300) {
			withAudio = "1";
		}
		// The returned instance is discarded; the call only obtains the SpotTypeClass singleton
		// before the marker icon lookup.
		com.zaltaria.tytx.ForJson.SpotTypeClass.getInstance();
		String markerIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType());
		int isUser = 0;
		if (userspot) {
			isUser = 1;
		}
		
		String name = getName();
		// Types 300 and above are written with an empty name.
		if(getType()>=300){
			name="";
		}

		// radius and id are written as JSON strings, while lat, lng, type and IsUser are written
		// as numbers. For example, folder 5 gives "id":"5". Quotes are removed from the marker
		// icon name.
		String json = "{\"name\":\"" + name + 
				"\",\"lat\":" + getLat() + 
				",\"lng\":" + getLon() + 
				",\"radius\":\"" + getRadius() + 
				"\",\"type\":" + getType() + 
				",\"id\":\"" + getFoldername() + 
				"\",\"IsUser\":" + isUser + 
				",\"audio\":\"" + withAudio + 
				"\",\"text\":\"" + getWithtext() + 
				"\",\"Img\":\"" + imgPath + 
				"\",\"icon\":\"" + markerIcon.replace("\"", "") + "\"}";

		return json;
	}

	/**
	 * This builds the same fields as getJson, plus the author and device fields. The author fields
	 * and note are escaped; the other values are concatenated without escaping.
	 */
	public String getJsonUpdate(String mobileid,String authorName,String authorContact,String otherNote) {
		String imgPath = getFoldername() + "/index";
		File f = new File(getSpotIconPath());
		File f2 = new File(getSpotIconPath()+ ".jpg");
		if (!f.exists() && !f2.exists()) {
			imgPath = "0";
		}
		String withAudio = getWithaudio();
		if (MyApp.getInstance().getTtsServcie().IsTTSMode() && getType()< 300) {
			withAudio = "1";
		}
		com.zaltaria.tytx.ForJson.SpotTypeClass.getInstance();
		String markerIcon = SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(getType());
		int isUser = 0;
		if (userspot) {
			isUser = 1;
		}
		
		String name = getName();
		if(getType()>=300){
			name="";
		}

		String json = "{\"name\":\"" + name + 
				"\",\"lat\":" + getLat() + 
				",\"lng\":" + getLon() + 
				",\"radius\":\"" + getRadius() + 
				"\",\"type\":" + getType() + 
				",\"id\":\"" + getFoldername() + 
				"\",\"IsUser\":" + isUser + 
				",\"audio\":\"" + withAudio + 
				"\",\"text\":\"" + getWithtext() + 
				"\",\"Img\":\"" + imgPath + 
				"\",\"icon\":\"" + markerIcon.replace("\"", "") + 
				"\",\"authorname\":\"" + escapeJsonValue(authorName) +
				"\",\"authorcontact\":\"" + escapeJsonValue(authorContact) +
				"\",\"othernote\":\"" + escapeJsonValue(otherNote) +
				"\",\"mobileid\":\"" + mobileid + "\"}";

		return json;
	}
	
	private static String escapeJsonValue(String s) {
		if (s == null) {
			return s;
		}
		StringBuilder out = new StringBuilder(s.length() + 8);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				out.append('\\').append(c);
			} else if (c < 0x20) {
				out.append(String.format("\\u%04x", (int) c));
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	public int getToAngle() {
		return toAngle;
	}

	public void setToAngle(int toAngle) {
		this.toAngle = toAngle;
	}

	
	/**
	 * Returns -1 without touching distance when no rough location is ready. Otherwise it updates
	 * distance but not toDist, so getToDist can still return an older value.
	 */
	public int getToDistNew(){
		int distTmp = -1;
		GlobalParam.getInstance();
		
		if(GlobalParam.getInstance().locationReady_rough()){
			double mLat = GlobalParam.getInstance().getLocationRough().getLatitude();
			double mLng = GlobalParam.getInstance().getLocationRough().getLongitude();
			float[] results = new float[1];
			Location.distanceBetween(mLat, mLng, lat, lon, results);
			this.distance = results[0];
			distTmp = (int)distance;  
		}
		
		return distTmp;
	}
	
	public int getToDist() {
		return toDist;
	}

	/**
	 * toDist is truncated toward zero while distance keeps the fraction. For example, 12.7 gives
	 * toDist 12 and distance 12.7.
	 */
	public void setToDist(double toDist) {
		this.toDist = (int)toDist;
		this.distance = (float)toDist;
	}
	
	/**
	 * Recomputes only when GPS is ready and more than 5000 ms have passed since the last
	 * computation. Otherwise it returns the cached toSelfDist, which is -1 before the first
	 * computation. Without GPS it returns -1 but keeps the cache.
	 */
	@Override
	public int getToSelfDistance() {
		if (GlobalParam.getInstance().locationReady_gps()) {
			if (System.currentTimeMillis() - lastCompDistTimer > 5000) {
				double lat1 = GlobalParam.getInstance().getLastLat();
				double lng1 = GlobalParam.getInstance().getLastLng();
				toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, this.getTourLat(),
						this.getTourLng());
				lastCompDistTimer = System.currentTimeMillis();
			}

			return toSelfDist;
		} else {
			return -1;
		}
	}

	@Override
	public int getToSelfDistance(double lat1, double lng1) {
		if (Math.abs(lat1) > 0.01 && Math.abs(lng1) > 0.01) {
			toSelfDist = (int) LocalLocationService.compDist(lat1, lng1, this.getTourLat(),
					this.getTourLng());
			return toSelfDist;
		} else {
			return -1;
		}
	}
	
	/**
	 * Generates the XML format of the Spot file
	 * 
	 * @return String
	 */
	public String getXML() {
		String strXML = "<Spot>\r\n";
		
		strXML += addXML("name", getName());
		strXML += addXML("folder", "" + getFoldername());
		strXML += addXML("longitude", "" + getLon());
		strXML += addXML("latitude", "" + getLat());
		strXML += addXML("radius", "" + getRadius());
		strXML += addXML("type", "" + getType());
		strXML += addXML("text", "" + getWithtext());
		strXML += addXML("audio", "" + getWithaudio());
		if (userspot) {
			strXML += addXML("userspot", "1");
		} else {
			strXML += addXML("userspot", "0");
		}

		strXML += "</Spot>\r\n";
		
		return strXML;
	}

	/**
	 * For example, addXML("type", "3") returns "<type>3</type>" followed by CRLF.
	 */
	public static String addXML(String strMark, String strValue) {
		return "<" + strMark + ">" + strValue + "</" + strMark + ">\r\n";
	}
	
	public String getPinYinName() {
		return pinYinName;
	}
	
	public void setPinYinName(String mname) {
		if (pinYinName.length() < 1) {
			pinYinName = "";
		}
	}

	/**
	 * Reads the brief once and caches it in sb: a local spot goes through getFileContent, an
	 * onsite spot through getFileContentNoDecrypt. If the read gives an empty string, the cache
	 * stays empty and the read repeats on the next call.
	 */
	public synchronized String getSpotContext() {
		if (sb.length() < 1) {
			if (this.isLocalSpot) {
				sb.append(FileHandler.getFileContent(getSpotBriefPath()));
			} else {
				sb.append(FileHandler.getFileContentNoDecrypt(getSpotBriefPath()));
			}
		}

		return sb.toString();
	}

	public synchronized void setSpotContext(String text) {
		if (sb.length() > 1) {
			sb = new StringBuffer();
		}

		sb.append(text);
	}

	public int getSubType() {
		return subType;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	@Override
	public float getMinZoom() {
		return minZoom;
	}

	public void setMinZoom(float minZoom) {
		this.minZoom = minZoom;
	}

	@Override
	public float getMaxZoom() {
		return maxZoom;
	}

	public void setMaxZoom(float maxZoom) {
		this.maxZoom = maxZoom;
	}

	/**
	 * An onsite spot uses foldername as it is. A local spot is offset by Tour_Spot_Base_Number, so
	 * folder 7 gives Tour_Spot_Base_Number + 7, and that id also names its onsite image folder.
	 */
	@Override
	public int getTourId() {
		if(!isLocalSpot){
			return (getFoldername());
		}else{
			return (Tour_Spot_Base_Number + getFoldername());
		}
	}

	@Override
	public String getTourName() {
		return  getName();
	}

	@Override
	public String getTourNameEn() {
		return  getName_en();
	}
	
	@Override
	public double getTourLat() {
		return getLat();
	}

	@Override
	public double getTourLng() {
		return getLon();
	}

	@Override
	public String getThumbPath() {
		return getSpotIconPath();
	}

	@Override
	public double getTourScore() {
		return getScore();
	}

	/**
	 * The fixed 3 is the same value passed as the type to DataLoad.loadGuide in loadGuideList.
	 */
	@Override
	public int getTourType() {
		return 3;
	}

	/**
	 * Tests whether the recorded audio file for this folder id exists, and logs the path on every
	 * call.
	 */
	@Override
	public boolean isAudio() {
		File f = new File(getAudioPath());
		Log.e("testclick", "-------------> getAudioPath()="+getAudioPath());
		if (f.exists()) {
			return true;
		} else {
			return false;
		}
	}	

	@Override
	public String getAudioPath() {
		return getSpotAudioPath();
	}

	@Override
	public String getTtsBrief() {
		return getSpotTtsBriefContext();
	}

	@Override
	public int getTourDataType() {
		return getType();
	}

	@Override
	public double getTourRadius() {
		return radius;
	}

	@Override
	public void setTourRadius(double radius) {
		this.radius = radius;
	}
	
	public static String getGoodSpotIconName(String name){	
		return name + "_icon";
	}
	
	public static String getSelectGoodSpotIconName(String name){	
		return name + "_icon_s";
	}
	
	/**
	 * Good-spot marker icons live in the spot folder, named smallpicname plus "_icon", or
	 * "_icon_s" for the selected state.
	 */
	public String getGoodSpotIconPath(){
		return DefinitionAdv.getSpotPath("" + foldername)  + getGoodSpotIconName(smallpicname);
	}
	
	public String getGoodSpotSelectIconPath(){
		return DefinitionAdv.getSpotPath("" + foldername)  + getSelectGoodSpotIconName(smallpicname);
	}

	/**
	 * Only a score of exactly 100 gets a marker built from the spot's own thumbnail; every other
	 * score uses the type's icon from the poi_img resource folder. While the built marker file is
	 * missing, the generic spot_good marker path is returned instead.
	 */
	public String getMarkerIconPath() {
			String overlaySpotPath = "";
			if(getScore() == 100){
				overlaySpotPath = getGoodSpotIconPath();
				File overlayFile = new File(overlaySpotPath);
				if (!overlayFile.exists()) {
					String fullThumbPath = DefinitionAdv.getThumbPath()  + smallpicname;
					if(GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode){
						File fileTMP = new File(fullThumbPath);
						if (!fileTMP.exists()) {
							fullThumbPath = DefinitionAdv.getSSm2Path()  + smallpicname;
						}
					}
					
					fullThumbPath = getSmSpotIconPath();
					File fileSmallTMP = new File(fullThumbPath);
					if (fileSmallTMP.exists()) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;// 不需要返回Bitmap对象
						BitmapFactory.decodeFile(fullThumbPath, opts);
						// A bounds-only decode leaves width and height at zero or below when the
						// file is not a decodable image; in that case no marker task is started.
						if (opts.outWidth > 0 && opts.outHeight > 0) {
							CreateGoodSpotMarkerRunnable.startTask(getTourId(), fullThumbPath, overlaySpotPath,0);
						}
					}else{
						ImageDownloadRunnable.startTask(this.getTourId(),smallpicname, fullThumbPath,6);
					}
					overlaySpotPath = DefinitionAdv.getSpotCoodDefPath("spot_good");
				}	
			}else{
				overlaySpotPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator 
						+ SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(this.getType());
			}
			
			return overlaySpotPath;
	}
	
	/**
	 * Mirrors getMarkerIconPath for the selected state. It uses the _icon_s file, marker task flag
	 * 1, the spot_good_select default, and the type icon name with "_select" appended.
	 */
	public String getMarkerSelectIconPath() {
			String overlaySpotPath = "";
			if(getScore() == 100){
				overlaySpotPath = getGoodSpotSelectIconPath();
				File overlayFile = new File(overlaySpotPath);
				if (!overlayFile.exists()) {
					String fullThumbPath = DefinitionAdv.getThumbPath()  + smallpicname;
					if(GlobalParam.getCurrentAppType() == GlobalParam.App_Type_World_Mode){
						File fileTMP = new File(fullThumbPath);
						if (!fileTMP.exists()) {
							fullThumbPath = DefinitionAdv.getSSm2Path()  + smallpicname;
						}
					}
					fullThumbPath = getSmSpotIconPath();
					File fileSmallTMP = new File(fullThumbPath);
					if (fileSmallTMP.exists()) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;// 不需要返回Bitmap对象
						BitmapFactory.decodeFile(fullThumbPath, opts);
						if (opts.outWidth > 0 && opts.outHeight > 0) {
							CreateGoodSpotMarkerRunnable.startTask(getTourId(), fullThumbPath, overlaySpotPath,1);
						}
					}else{
						ImageDownloadRunnable.startTask(this.getTourId(),smallpicname, fullThumbPath,6);
					}
					overlaySpotPath = DefinitionAdv.getSpotCoodDefPath("spot_good_select");
				}	
			}else{
				overlaySpotPath = DefinitionAdv.getResourcefolder() + File.separator + "poi_img" + File.separator 
						+ SpotIndexForTypeSeriable.getInstance().getSpotTypeMarkerIcon(this.getType()) + "_select";
			}
			
			return overlaySpotPath;
	}

	/**
	 * Only types 1 to 99 get a text label. A local spot names the label file by folder id, an
	 * onsite spot by the MD5 of name plus onsite name. A missing label starts a creation task and
	 * returns an empty string, so the path is returned only by a later call once the file exists.
	 */
	@Override
	public String getLabelPath() {
		if( this.type > 0 && this.type < 100){
			String labelPath = DefinitionAdv.getSpotMapTextIconPath() + getFoldername();
			
			if(!isLocalSpot){
				String spotTmpName = MD5Util.getStringMd5(this.getName() + this.getOnsiteName());
				labelPath = DefinitionAdv.getSpotMapTextIconPath()  + spotTmpName;
			}
			File overlayFile = new File(labelPath);
			if (!overlayFile.exists()) {
				CreateMarkerLableRunnable.startTask(getTourId(),getTourName(),labelPath,isPlay());
			}else{
				return labelPath; 
			}
		}
		return "";
	}

	public boolean isAlike() {
		return isAlike;
	}

	public void setAlike(boolean isAlike) {
		this.isAlike = isAlike;
	}

	public String getOnsiteName() {
		return onsiteName;
	}

	public void setOnsiteName(String onsiteName) {
		this.onsiteName = onsiteName;
	}

	public String getOnsitePath(){
		String onsitePath = "";
		if (!isLocalSpot) {
			onsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
					+ onsiteName + File.separator;
		} else {
			onsitePath = DefinitionAdv.SUMMERPALACE_ONSITE_PATH
					+ getTourId() + File.separator;
		}
		
		return onsitePath;
	}
	
	public boolean isLocalSpot() {
		return isLocalSpot;
	}

	public void setLocalSpot(boolean isLocalSpot) {
		this.isLocalSpot = isLocalSpot;
	}

	@Override
	public int getParentType() {
		return parentObjectType;
	}
	@Override
	public int getParentId() {
		return parentObjectId;
	}

	@Override
	public GeoCoordinate getGeoCoordinate() {
		// Built on first use and tagged with this spot. Later changes to lat or lon do not update
		// the cached coordinate.
		if(mGeoCoordinate == null){
			mGeoCoordinate = GeoCoordinate.autoConvertCoord(getTourLat(), getTourLng());
			mGeoCoordinate.setTag(this);
		}
		return mGeoCoordinate;
	}

	@Override
	public String getIconPath() {
		return getMarkerIconPath();
	}

	@Override
	public String getSelectIconPath() {
		return getMarkerSelectIconPath();
	}

	@Override
	public int getId() {
		return foldername;
	}

	public int getIs_play() {
		return is_play;
	}
	
	public void setIs_play(int is_play) {
		this.is_play = is_play;
	}
	
	/**
	 * True only when is_play is 1 and the type is below 100. For example, is_play 1 with type 150
	 * gives false.
	 */
	@Override
	public boolean isPlay(){
		return is_play==1 && getType() < 100;
	}
	
	@Override
	public boolean isTrueAudio(){
		boolean res = false;
		
		if (getWithaudio().equalsIgnoreCase("1")) {
			if (!isAudio()) {
				Log.e("zzy", "景点需要下载真人： " + getName() + " " + getFoldername() + " " + getWithaudio());
				res = true;
			}
		}
		return res;
	}

	public String getName_en() {
		return name_en;
	}

	public void setName_en(String name_en) {
		this.name_en = name_en;
	}

	@Override
	public void loadGuideList() {
		if(guideList.size() < 1){
			List<GuideObject> list = DataLoad.loadGuide(foldername,3,DataDownTool.data_type_spot_guide);
			if(list.size()>0){
				guideList.addAll(list);
			}
		}
	}

	@Override
	public List<GuideObject> getGuideList() {
		return guideList;
	}

	@Override
	public String getDesc() {
		return desc;
	}

	@Override
	public String getAudioUrl() {
		// Returns null unless audio_md5 is exactly 32 characters. Otherwise the md5 is appended to
		// the image URL with type=4.
		if(audio_md5.length() == 32){
			return NetWorkTools.getImageUrl() + "type=4&md5=" + audio_md5;
		}
		return null;
	}

	/**
	 * A spot is a single point, so each min and max bounds getter returns its own coordinate.
	 */
	@Override
	public double getMaxLat() {
		return getTourLat();
	}

	@Override
	public double getMaxLng() {
		return getTourLng();
	}

	@Override
	public double getMinLat() {
		return getTourLat();
	}

	@Override
	public double getMinLng() {
		return getTourLng();
	}

	@Override
	public float getMapLevel() {
		return maplevel;
	}

}
