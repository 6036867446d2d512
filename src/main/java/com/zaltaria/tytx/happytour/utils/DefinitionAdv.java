/*
 * Holds app-wide static configuration for the tour app: screen-size classes and the font and icon
 * sizes derived from them, the folder layout on external storage, fixed file names, spoken prompt
 * templates in Chinese and English, and a location offset. Most getters build a path under
 * AUDIOTOUR_PATH or under a package-named folder inside it. They create the folder when it is
 * absent, only print a failure, and return the path either way. setRoot and setScreen are the two
 * calls that change shared state, and fields read before them keep their defaults. Text lookups
 * pick English when the main app version is "1" and Chinese otherwise.
 */
package com.zaltaria.tytx.happytour.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.iflytek.cloud.SpeechUtility;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.service.GlobalParam;
import com.zaltaria.tytx.service.NetWorkTools;
import com.zaltaria.tytx.trace.TraceCollection;
import com.zaltaria.tytx.trace.TraceLine;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Every member is static and there are no instances, so all callers share the same public fields.
 * A value written by setScreen, setRoot or a setter is seen by every later reader in the process.
 */
public class DefinitionAdv {
	
	public static String TAG = "DefinitionAdv";

    /**
     * Width and height pairs for four named screen sizes. setScreen does not read them: it applies
     * its own thresholds of 240, 320, 900 and 1280 to the shorter side.
     */
    public static final int SMALL_SCREEN_WIDTH = 240;
    public static final int SMALL_SCREEN_HEIGHT = 320;

    public static final int MIDDLE_SCREEN_WIDTH = 320;
    public static final int MIDDLE_SCREEN_HEIGHT = 480;

    public static final int LARGE_SCREEN_WIDTH = 480;
    public static final int LARGE_SCREEN_HEIGHT = 800;
	
	public static final int XLARGE_SCREEN_WIDTH = 1280;
    public static final int XLARGE_SCREEN_HEIGHT = 800;

    public static final String MODIFY_SPOT_ID = "MODIFY_SPOT_ID";
    public static final String MODIFY_SPOT_EVENT = "MODIFY_SPOT_EVENT";
    public static final String ADD_SPOT_NAME = "ADD_SPOT_NAME";
    public static final String ADD_SPOT_EVENT = "ADD_SPOT_EVENT";

    //显示模式定义
    public static int SCREENTYPE_XLARGE = 1;
    /**
     * Screen class codes. setFontSize and setOthers switch on the literals 1 to 4 rather than on
     * these fields, so changing a code here without changing those case labels breaks the mapping.
     * SCREENTYPE_CURRENT holds the extra-large class until setScreen runs.
     */
    public static int SCREENTYPE_LARGE = 2;
    public static int SCREENTYPE_MIDDLE = 3;
    public static int SCREENTYPE_SMALL = 4;
    public static int SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
    /**
     * Stores the raw width passed to setScreen, not the shorter side, and stays 0 until setScreen
     * is called.
     */
    private static int iScreenWidth = 0;
    public final static float minDistance = 10.0f;
    public final static long minTime = 1000;

    public static double dRatio = 2.34;
	public static int iIconMin = 350;
	public static int iThumbMin = 350;
	public static int iFootStepMin = 800;
	public static int iLargeMin = 1024;
	public static int iLargeMax = 1440;
	public static int iLargeMaxCollect = 1440;
	public static int iSpotIndexIcon = 400;
	public static int iSpotIndexIconWidth2 = 400;
	public static int iSpotIndexIconHeight2 = 175;
	public static String sAuthorName = "";
	public static String sScenicName = "";
    public static String WEIXINABATRACTSAVE_Name = "/index.xml";

	public static int iConSize = 150;
	public static int iConPadding = 15;
    public static int imgWidthpx=150;
    public static int imgHeightpx=200;

	public static int iPopBtnWidth = 90;
	public static int iPopBtnHeight = 60;
    public static String sRouteFile = "route.txt";
    public static String sCfgFile = "cfg.xml";

	public static int iCompassSize = 150;


    public static String strRootName = "";

	/**
	 * Computed once when the class loads, from the external storage root plus a trailing
	 * separator. Every AudioTour path below is built from this string, so a later change of
	 * storage root does not reach them.
	 */
	public static String SD_PATH = Environment.getExternalStorageDirectory()
			.toString() + File.separator;
	public static String AUDIOTOUR_PATH = SD_PATH + "AudioTour/";
	public static String SUMMERPALACE_IMAGE_UPLOAD_PATH = AUDIOTOUR_PATH + "upload/";
    public static String MORESMALLPIC_PATH = AUDIOTOUR_PATH + "image/";
	public static String AUDIOTOUR_PATH_TEMP = AUDIOTOUR_PATH + "temp/";
    /**
     * Default root folder. setRoot replaces it and rebuilds every field below that was derived
     * from it, so these initial values apply only before setRoot runs.
     */
    public static String SUMMERPALACE_PATH =  AUDIOTOUR_PATH + "SummerPalace/";
    /*weixin*/
    public static String WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH+"weixinpictmp/";
    public static String WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
	public static String SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
    public static String SUMMERPALACE_REPORT_PATH =  SUMMERPALACE_PATH + "yhy_report/";
    public static String SUMMERPALACE_SPOT_PATH =  SUMMERPALACE_PATH + "yhy_spots/";
    public static String SUMMERPALACE_MAP_PATH =  SUMMERPALACE_PATH + "yhy_map/";
    public static String SUMMERPALACE_TEMP_PATH =  SUMMERPALACE_PATH + "temp/";
	public static String SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";
    public static String SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
    public static String SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";

	public static String SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";
	/**
	 * Relative subfolder names that callers join onto SUMMERPALACE_FOOTSTEP_PATH, as
	 * footstepnotefolder does with the note folder; setRoot leaves them unchanged.
	 */
	public static String SUMMERPALACE_FOOTSTEP_PIC_PATH = "pic/";
	public static String SUMMERPALACE_FOOTSTEP_RECORD_PATH = "record/";
	public static String SUMMERPALACE_FOOTSTEP_NOTE_PATH = "note/";



    /**
     * Paths relative to the root folder rather than full paths. The caller must prefix
     * SUMMERPALACE_PATH or an equivalent base.
     */
    public static String SUMMERPALACE_SPOT_THUMB_PATH = "yhy_spots/thumb/";
    public static String SUMMERPALACE_SPOT_SMALL_PATH = "yhy_spots/small/";
    public static String SUMMERPALACE_SPOT_IMAGE_PATH = "yhy_spots/image/";
    public static String THUMB_PATH = "thumb/";
    // refer to webwell fill html file
	public static String SUMMERPALACE_SPOT_WEBWELLFILL = "/local.html";
    public static String SUMMERPALACE_SPOT_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_IMAGES_FILE = "index.xml";
    public static String SUMMERPALACE_BRIEF_FILE = "scene.html";
    public static String SUMMERPALACE_SPOT_FILE = "spot.xml";
    public static String SUMMERPALACE_SPOT_FILE_USER = "spot_user.xml";
    public static String SUMMERPALACE_SPOT_FILE_CORRECTION = "spot_correction.xml";
    public static String SUMMERPALACE_SPOT_BRIEF_FILE = "1.txt";
    public static String SUMMERPALACE_SPOT_TTS_BRIEF_FILE = "2.txt";
	public static String SUMMERPALACE_SPOT_BRIEF_AUDIO = "brief";

	public static String SUMMERPALACE_CAMERA_TMP = "camera.jpg";

    public static String SUMMERPALACE_SPOT_ICO = "index";
	public static String SUMMERPALACE_SPOT_ICO_2 = "icon";
    public static String SUMMERPALACE_AUTHOR_ICO = "author.png";
	public static String SUMMERPALACE_AUTHOR_ICO_HTML = "head.jpg";
    public static String SUMMERPALACE_AUTHOR_FOLDER = "authorinformation";
    public static String SUMMERPALACE_SPLASH_MOHU = "mohu.png";
    public static String SUMMERPALACE_GUIDE_FILE = "guide.xml";
    public static String SUMMERPALACE_SPOT_WEBOFFLINE = "/local_offline.html";
    public static String SUMMERPALACE_MAP_BRIEF_FILE = "index.txt";
    public static String SUMMERPALACE_ROUTE_FILE = "route.txt";
    public static String SUMMERPALACE_TRACK_FILE = "myTrack.gpx";

    public static String SUMMERPALACE_RAW_OTHERINFO_FILE = "otherinfo.txt";
    public static String SUMMERPALACE_RAW_OTHERINFO_FILE_RAW = "otherinforaw.txt";
    public static String SUMMERPALACE_RAW_RANGE_FILE = "rangeinfo.txt";
    public static String SUMMERPALACE_RAW_LOCATION_FILE = "locationinfo.txt";
    public static String SUMMERPALACE_RAW_NOTE_FILE = "noteinfo.txt";
    public static String SUMMERPALACE_RAW_IMAGE_FILE = "imageinfo.txt";

    public static String SUMMERPALACE_USER_RATE_FILE = "rate.txt";
	public static int iTrackMax = 200;

    /**
     * A full path under the default root; setRoot rebuilds it for the new root.
     */
    public static String LOG_RECORD_FILE = SUMMERPALACE_PATH +  "log";
	/**
	 * Bare file names until setRoot runs. After that call both hold full paths under the new root,
	 * so code that joins them onto a folder would behave differently before and after.
	 */
	public static String INSTALLED_FILE = "installed.dat";
    public static String INSTALLED_FILE_OFFLINE = "offline.dat";
    public static String ROUTE_SPLIT = "-";

    public static String CONFIGURE_FILE = "config.txt";

	public static String bugpath = "bug.log";

	public static int DOWNLOAD_THREAD_COUNTS = 5;
	/**
	 * Names relative to AUDIOTOUR_PATH rather than full paths. setRoot rebuilds them from its root
	 * name.
	 */
	public static String SUMMERPALACE_NAME =  "SummerPalace/";
	public static String SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
	public static String SUMMERPALACE_REPORT_NAME =  SUMMERPALACE_NAME + "yhy_report/";
	public static String SUMMERPALACE_SPOT_NAME =  SUMMERPALACE_NAME + "yhy_spots/";
	public static String SUMMERPALACE_MAP_NAME =  SUMMERPALACE_NAME + "yhy_map/";
    public static String SUMMERPALACE_ONSITE_NAME =  SUMMERPALACE_NAME + "yhy_onsite/";
	public static int BUFFER_SIZE = 32768;
	public static String DOWNLOAD_PACK = "all.zip";
    public static String DATA_EMBED_PACK = "data.zip";
    public static String DATA_EMBED_PACK2 = "data_gen.zip";
    public static String DATA_EMBED_PACK_AUDIO = "audio.zip";

	public static boolean bDownReminder = false;

    public static int iFontTitle = 32;
    public static int iFontSubTitle = 28;
    public static int iFontText = 24;
    public static int iFontButton = 24;
    public static int iFontSmallButton = 20;

    public static int scalefactor = 200;
    public static String IMGWALLHD = "main_hd.jpg";
    public static String IMGWALLLOW = "main_low.jpg";
    public static String IMGWALLMID = "main_mid.jpg";
    /**
     * Empty until setScreen stores one of the three wallpaper names, chosen by screen class.
     */
    public static String IMGWALL = "";

    public static double bili = 0.625;
    public static String filesDirPath = "";

    /**
     * Read and written only through getSpeakHead and setSpeakHead.
     */
    private static String strSpeakHead = "";
    public static final String paramObjectName = "wall3";
    private static boolean bDebug = false;

	
    public static final String analgo_start = "raw/analog_start.mp3";
    public static final String didong = "raw/didong.mp3";
    public static final String welcome = "raw/welcome.mp3";
    public static final String analgo_no_player = "raw/analog_no_player.mp3";
    public static final String auto_open = "raw/auto_open.mp3";
	public static final String xfBackground = "raw/background.mp3";

    public static final String ttsError = "raw/ttserror.mp3";
    public static double dShiftLat = 0;
    public static double dShiftLng = 0;

    private static String str_txt_meter_ch = "米";
    private static String str_txt_kilometer_ch = "公里";
    private static String str_txt_meter_ch_full = "米";
    private static String str_txt_kilometer_ch_full = "公里";
    /**
     * The templates use positional placeholders such as %1$s, so each language can put the name,
     * direction and distance in its own order. The direction templates take three arguments, and
     * getStringLang chooses between this set and the English one.
     */
    private static String str_txt_distance_ch = "%1$s离您约%2$s.";
    private static String str_txt_direction_ch = "%1$s位于您的\"%2$s\",距离约%3$s.";
    private static String str_txt_distance_ch_center = "%1$s中心离您约%2$s.";

    private static String str_txt_direction_ch_center = "%1$s中心位于您的\"%2$s\",距离约%3$s.";
    private static String txt_reach_spot_ch = "您已经接近景点%1$s, 距离约%2$s。";
    private static String txt_reach_scene_ch = "您已经距离景区%1$s中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";
    private static String txt_reach_city_ch = "您已经离开%1$s，城市雷达模式将播报距离您当前位置最近的景区。";
    private static String txt_out_city_ch = "欢迎使用%1$s导游系统，您目前不在城市范围内，您可以先关闭自动导游, 等到达后再开启";
    private static String txt_in_city_ch = "欢迎您来到%1$s，智能导游将开始为您播报周边景点。";
	private static String txt_in_city_simple_ch = "亲爱的游客，您已经进入%1$s,智能导游将开始城市介绍。";
    private static String txt_city_enter_city_ch = "欢迎您来到%1$s，智能导游将继续为您播报周边景点。";
    private static String txt_scene_outside_ch = "欢迎您使用%1$s智能导游，您目前不在景区内，您可以先关闭自动导游, 等到达后再开启";
    private static String txt_scene_inside_ch = "欢迎您使用%1$s智能导游，您已经距离景区中心约%2$s，景区导游模式会自动播报进入可视范围的景点。";

    private static String str_txt_meter_en = "m";
    private static String str_txt_kilometer_en = "km";

    private static String str_txt_meter_en_full = "m";
    private static String str_txt_kilometer_en_full = "km";

    private static String str_txt_distance_en = "%1$s is %2$s away.";
    private static String str_txt_direction_en = "%1$s is on your %2$s side and %3$s away.";
    private static String str_txt_distance_en_center = "%1$s is %2$s away.";
    private static String str_txt_direction_en_center = "%1$s is on your %2$s side and %3$s away.";
    private static String txt_reach_spot_en = "%1$s is currently %2$s away from you.";
    private static String txt_reach_scene_en = "You have reached %1$s and it is %2$s away from you.";
    private static String txt_out_city_en = "Welcome to %1$s! You are currently not in city and our auto-speech system will start to work after you enter the city";

    private static String txt_reach_city_en = "You have exit %1$s and Radar mode has been turned on. We will read all scenes for you within %2$s";
    private static String txt_in_city_en = "Welcome to %1$s. Tour guider will introduce attractions around you";
    private static String txt_in_city_simple_en = "You have entered %1$s and we hope you to have a wonderful time in the city.";
    private static String txt_city_enter_city_en = "Welcome to %1$s. Tour guider will continue to introduce attractions around you。";
    private static String txt_scene_outside_en = "Welcome to %1$s! Auto Speech mode will be turned on when you walk into the scene area.";

    private static String txt_scene_inside_en = "Welcome to %1$s and the scene center is %2$s away from you.";

    /**
     * Eight directions in clockwise order, starting straight ahead. Both arrays share this order,
     * so an index a caller picks names the same direction in either language.
     */
    private static String[] strDirection_ch = { "正前方", "右前方", "右边", "右后方",
            "正后方", "左后方", "左边", "左前方" };
    private static String[] strDirection_en = { "front", "right front", "right", "right back",
            "back", "left back", "left", "left front" };

    public static boolean intentjudge = false ;

    public static boolean editorReady = true; // 模版下应该触发，可以设置


    public static boolean iReady = false;
    public static boolean bAdsOn = true;
    public static boolean appearthistime = true;
    /**
     * Folder that holds the speech APK; getDownXunFeiPath and getTempXFSavePath build on the same
     * "xfAPK/" folder.
     */
    public static final String DownFileName = AUDIOTOUR_PATH+"xfAPK/";
    /**
     * FileName is a compile-time constant, so this concatenation gets its value even though
     * FileName is declared further down.
     */
    private static final String DownApkFileName = DownFileName+DefinitionAdv.FileName;

    //xunfei app id
    public static String XunFeiAppId = "YOUR_XUNFEI_APP_ID";
    public static String strCommonPref = "commonpref";
    public static final String FileName = "SpeechService.apk";
    public static final String FileTMName = "spots.zip";
    public static final String FileUpZIpName = "spots.zip";
    public static final String GlobalResourceName = "/Resource";
    public static final String mainresourse  = "/mainresourse";
    public static final String LocationImageName = "/location";
    public static final String TourLineImageName = "/number";
    public static final String PoiImageName = "/poi";
    public static SpotPlace spNew = null;

    /**
     * Ids wrapped in '|' delimiters. isDebugObject looks for "|id|" inside these strings, so every
     * entry must keep a '|' on both sides to be matched exactly.
     */
    public static final String strSceneExclusive = "|955|";
    public static final String strSpotExclusive = "|48701|";

    //按照计算，每一级瓦片的图片数的计算公式是 4^（n）
    public static final int TILE_SIZE = 256;

	//地图上景点图标参数定义
	public static final String Spot_Good = "spot_good";
	public static final String Spot_Good_Selected = "spot_good_select";
    public static final String Scene_Good = "scene";
    public static final String Scene_Good_Selected = "scene_select";

    public static final String Explore_Marker = "exploreMarker";
    public static final String TourWelcomeMarker = "TourWelcomeMarker.c";
    public static final String TourAutoPlayMarker = "TourAutoPlayMarker.c";
	public static final String RestartAppMarker = "RestartAppMarker";
	public static final String TourFilterFileName = "tourmarker.c";
    public static final String Group_Marker = "markerGroup";
    public static final String Map_Group_Marker_Name = "GP_";
	public static final String Map_Alike_Group_Marker_Name = "AK_";
	public static final String Map_Route_Line_Marker_Name = "JD_";
	public static final String Map_Explore_Group_Marker_Name = "EG_";
	public static final String FinishAllAction = "FinishAllAction";

    public static int spotshowimgwidth=0;
    public static int spotshowimgHeight=0;

    public static final String YHY_REPORT = "yhy_report/";
    public static final String VERSION = "version.xml";
	
	public static int  iCompassSizeBig = 250 ;
    public static int iCompassSizeforguiddispley = 150;
	
	public static final String TraceUrlFolder = "network";
    public static final String TraceConfigName = "networkTrace";

    public static boolean iDebug = false;

    static final String NoMediaFile = ".nomedia";
    static final String ResourceImages = "images";
    static final String TestServerConfigName = "config.txt";


	/**
	 * Reads an optional config.txt from the app files folder and, when it holds an "address" key,
	 * resets the network base URL to that value and records the change with saveLog. Nothing
	 * happens when the folder or the file is missing.
	 */
	public static String getTestServerAdd(){

		// The app's private files folder, which other apps can't write.
		File sdCard = MyApp.getInstance().getFilesDir();

		if(sdCard!=null) {
			String path = sdCard.getAbsolutePath() + File.separator + DefinitionAdv.TestServerConfigName;
			Log.e("HHBB","path "+path);
			File file = new File(path);
			if (file.exists()) {

				// The file is loaded into the JVM-wide system properties rather than into a fresh
				// Properties object. The loop below therefore walks every system property as well
				// as the file's entries, and only a key equal to "address", ignoring case, changes
				// the base URL.
				Properties pps = System.getProperties();
				try {
					pps.load(new FileInputStream(path));
					Enumeration<?> enu = pps.propertyNames();//得到配置项的名字
					while (enu.hasMoreElements()) {
						String strKey = (String) enu.nextElement();
						String strValue = pps.getProperty(strKey);
						Log.e("HHBB","读取测试服务器配置文件："+"strKey "+ strKey + " strValue " + strValue);
						if (strKey.equalsIgnoreCase("address")) {

							NetWorkTools.resetBaseUrl(strValue);

							MyApp.saveLog("NetWorkTools.resetBaseUrl " + strValue ,
									"trace.txt");

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// Returns null on every path; the effect that matters is the base URL reset above.
		return null;
	}
    /**
     * Places an empty ".nomedia" marker in the given folder, which Android's media scanner treats
     * as a sign to skip that folder. For example, "/x/y" and "/x/y/" both lead to "/x/y/.nomedia".
     */
    public static void createNoMedia(String strFolder){

        String strPath = strFolder;
        if(!strPath.endsWith(File.separator)){
            strPath += File.separator;

        }

        strPath += NoMediaFile;


        // Creation is skipped when the marker already exists, so repeated calls leave the file
        // alone. A failed creation is only printed.
        if(!FileUtil.fileExist(strPath)){
            try {
                FileUtil.createFile(strPath, NoMediaFile);
            }catch (Exception ex){

                ex.printStackTrace();
            }

        }
    }



    /**
     * The exact inverse of the "1" test used by the text lookups: any main app version other than
     * "1", including an empty one, counts as Chinese.
     */
    public static boolean isChinese(){

        return !MyApp.getInstance().getMainAppVersion().equals("1");

    }


    public static String getSpeakHead(){

        return strSpeakHead;
    }

    public static void setSpeakHead(String strHead){
        strSpeakHead = strHead;
    }


    /**
     * Only "strDirection" is recognised; any other name returns null, so callers must check before
     * indexing the array.
     */
    public static String[] getStringArrayLang(String strName){

        String[] strContent = null;
        if (strName.equals("strDirection") ){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? strDirection_en : strDirection_ch;

        }
        return strContent;
    }

    /**
     * Maps a template or unit name to its English text when the main app version is "1" and to its
     * Chinese text otherwise. For example, "txt_reach_spot" with version "1" gives "%1$s is
     * currently %2$s away from you.". A name not listed returns an empty string rather than null.
     */
    public static String getStringLang(String strName){

        String strContent = "";
        if (strName.equals("str_txt_meter") ){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_meter_en : str_txt_meter_ch;

        }else if (strName.equals("str_txt_meter_full")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_meter_en_full : str_txt_meter_ch_full;

        }else if (strName.equals("str_txt_kilometer")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_kilometer_en : str_txt_kilometer_ch;

        }else if (strName.equals("str_txt_kilometer_full")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_kilometer_en_full : str_txt_kilometer_ch_full;

        }else if (strName.equals("str_txt_direction")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_direction_en : str_txt_direction_ch;

        }else if (strName.equals("str_txt_direction_center")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_direction_en_center : str_txt_direction_ch_center;

        }else if (strName.equals("str_txt_distance")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_distance_en : str_txt_distance_ch;

        }else if (strName.equals("str_txt_distance_center")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? str_txt_distance_en_center : str_txt_distance_ch_center;

        }else if (strName.equals("txt_reach_spot")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_reach_spot_en : txt_reach_spot_ch;

        }else if (strName.equals("txt_reach_scene")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_reach_scene_en : txt_reach_scene_ch;

        }else if (strName.equals("txt_reach_city")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_reach_city_en : txt_reach_city_ch;

        }else if (strName.equals("txt_out_city")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_out_city_en : txt_out_city_ch;

        }else if (strName.equals("txt_in_city")){
            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_in_city_en : txt_in_city_ch;

        }else if (strName.equals("txt_in_city_simple")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_in_city_simple_en : txt_in_city_simple_ch;

        }else if (strName.equals("txt_scene_outside")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_scene_outside_en : txt_scene_outside_ch;

        }else if (strName.equals("txt_scene_inside")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_scene_inside_en : txt_scene_inside_ch;

        }else if (strName.equals("txt_city_enter_city")){

            strContent = MyApp.getInstance().getMainAppVersion().equals("1") ? txt_city_enter_city_en : txt_city_enter_city_ch;
        }

        return strContent;
    }


    public static boolean getDebugStatus(){


        return bDebug;

    }


    public static void setDebugStatus(boolean bD){

        bDebug = bD;

    }

    public static boolean isAppearthistime() {
        return appearthistime;
    }

    public static void setAppearthistime(boolean appearthistime) {
        DefinitionAdv.appearthistime = appearthistime;
    }

    /**
     * The type and md5 query is appended with no separator, so the result relies on getImageUrl
     * ending where a parameter can begin.
     */
    public static String getImageDownloadUrl(String md5, int type) {

        return NetWorkTools.getImageUrl()+"type="+type+"&md5=" + md5;

    }

    /**
     * Creates the shared Resource folder under AUDIOTOUR_PATH on first use and returns the given
     * file name inside it. The file itself is not created.
     */
    public static String getSpotCoodDefPath(String fileName){

        String footPath = AUDIOTOUR_PATH+GlobalResourceName;
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath+File.separator+fileName;

    }

    /**
     * A fixed file path; neither the file nor its folder is created here.
     */
    public static String getUserInfoPath() {
        return AUDIOTOUR_PATH + "userinfo.txt";
    }

    /**
     * 返回地图用点图标公共路径
     * @return
     */
    public static String getSmPath() {
        // Like the other folder getters, this creates the folder on first use, prints but
        // otherwise ignores a creation failure, and still returns the path with its trailing
        // slash.
        String strPath = AUDIOTOUR_PATH+"sm/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;
    }

    /**
     * 返回地图用点图标公共路径
     * @return
     */
    public static String getSSmPath() {
        String strPath = AUDIOTOUR_PATH+"ssm/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;
    }

    /**
     * 返回地图用点图标公共路径
     * @return
     */
    public static String getSSm2Path() {
        String strPath = AUDIOTOUR_PATH+"ssm2/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;
    }
    /**
     * 根据指定的存储类型和MD5，返回实际的保存地址
     * @param type 0/1: image, 2: thumb, 3: sm, 5: ssm, 其他: ssm2
     */
    public static String getImageSavePath(String md5, int type) {
        // Selects the folder by type and appends the md5 as the file name. For example, type 2
        // with md5 "abc" gives AUDIOTOUR_PATH + "thumb/abc". Types 0 and 1 share the image folder,
        // 3 uses sm, 5 uses ssm, and 4 or any other value falls through to ssm2.
        return type == 0 || type == 1 ? getImagePath()+md5:
                type == 2 ?  getThumbPath()+md5:
                type == 3 ?  getSmPath()+md5:
                        type == 5 ?  getSSmPath()+md5:getSSm2Path()+md5;
    }

    /**
     * 根据指定URL，返回实际的保存地址
     */
    public static String getUrlImageSavePath(String url) {
        // Hashing the URL gives the same file name for the same URL on every call, and it lands in
        // the same thumb folder that type 2 uses in getImageSavePath.
        String strMd5 = MD5Util.getStringMd5(url);
        return getThumbPath()+strMd5;
    }
    /**
     * 返回缩略图文件路径
     */
    public static String getThumbPath() {
        String strPath = AUDIOTOUR_PATH+"thumb/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;
    }
    /**
     * 以一定的约定 返回在服务端实时语音的key="zr_"+type+"_"+id;
     */
    public static String getTrueVoiceKeyName(int type,int id) {

        // For example, type 3 and id 42 give "zr_3_42".
        return "zr_"+type+"_"+id;
    }

    /**
     * 返回图片临时文件路径
     * @return
     */
    public static String getImageTempPath() {
        // Holds the same path as AUDIOTOUR_PATH_TEMP, but this call also creates the folder.
        String strPath = AUDIOTOUR_PATH+"temp/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回图片文件路径
     * @return
     */
    public static String getImagePath() {
        // The same folder as MORESMALLPIC_PATH, and the one used for types 0 and 1 in
        // getImageSavePath.
        String strPath = AUDIOTOUR_PATH+"image/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回音频文件路径
     * @return
     */
    public static String getAudioPath() {
        String strPath = AUDIOTOUR_PATH+"audio/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回点对象文件路径
     * @return
     */
    public static String getSpotPath(String spot_id) {
        // spot_id is used as given. For example, "17" gives AUDIOTOUR_PATH + "p/17/". The same
        // "p/" level also holds the map text icons under "p/icons/".
        String strPath = AUDIOTOUR_PATH + "p/" + spot_id + "/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回城市对象文件路径
     */
    public static String getCityPath(int city_id) {
        // Gives the same folder that getFullGuideModeHomeFolder returns for mode 0 with the same
        // id.
        String strPath = AUDIOTOUR_PATH + "c/" + city_id + "/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回国家对象文件路径
     */
    public static String getCountryPath(int id) {
        // Gives the same "a/" folder that getFullGuideModeHomeFolder returns for mode 1 or any
        // unlisted mode.
        String strPath = AUDIOTOUR_PATH + "a/" + id + "/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回根据完整引导模式返回专属目录
     */
    public static String getFullGuideModeHomeFolder(int id, int iModeType){

        // Builds one folder per object from a level letter and the id. For example, id 12 with
        // mode 2 gives AUDIOTOUR_PATH + "s/12/", the same folder as getScenePath(12). Mode 1 or
        // any unlisted mode falls back to "a".
        String strPath = "";

        // 0: 城市 c, 2: 景区 s, 3: 景点 p, 其他: a
        String strFolderLevelType = "a";
        if(iModeType == 0){

            strFolderLevelType = "c";

        }else if(iModeType == 2){

            strFolderLevelType = "s";

        }else if(iModeType == 3){

            strFolderLevelType = "p";

        }

        strPath = AUDIOTOUR_PATH + strFolderLevelType + "/" + id + "/";;

        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;
    }

    /**
     * 返回根据引导模式返回专属目录
     */
    public static String getGuideModeHomeFolder(int id, int iModeType, int iGuideMode){

        // Like getFullGuideModeHomeFolder, but placed under "guide/" and keyed by both id and
        // guide mode. For example, id 12, mode 2 and guide mode 1 give AUDIOTOUR_PATH +
        // "guide/s/12_1/", so each guide mode of one object gets its own folder.
        String strPath = "";

        // 0: 城市 c, 2: 景区 s, 3: 景点 p, 其他: a
        String strFolderLevelType = "a";
        if(iModeType == 0){

            strFolderLevelType = "c";

        }else if(iModeType == 2){

            strFolderLevelType = "s";

        }else if(iModeType == 3){

            strFolderLevelType = "p";

        }

        strPath = AUDIOTOUR_PATH + "guide/" + strFolderLevelType + "/" + id + "_" + iGuideMode + "/";;

        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;
    }

    /**
     * The "s/" level that getFullGuideModeHomeFolder uses for mode 2; getRoutePath reads route.txt
     * from here.
     */
    public static String getScenePath(int scene_id) {
        String strPath = AUDIOTOUR_PATH + "s/" + scene_id + "/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }
    /**
     * 返回大洲对象文件路径
     */
    public static String getContinentPath(int country_id) {
        // Uses the "z/" level, which the map text icons share under "z/icons/".
        String strPath = AUDIOTOUR_PATH + "z/" + country_id + "/";
        if(!new File(strPath).exists()){

            try {
                FileUtil.createFolders(strPath);
            }catch (Exception e){

                e.printStackTrace();
            }

        }

        return strPath;

    }

    // 获取到的原始值
    public static void setlocationOriginal(double dOriginalLat, double dOriginalLng){
        // Stores the raw position and clears both deltas. Clearing them makes the next
        // setlocationShift compute a fresh offset against this position.
        Log.e("newTest1", "setlocationOriginal " + dOriginalLat + " " + dOriginalLng);
        dShiftLat = dOriginalLat;
        dShiftLng = dOriginalLng;

        deltaShiftLat = 0;
        deltaShiftLng = 0;

    }


    /**
     * Records how far a given position lies from the raw position stored by setlocationOriginal.
     * The offset is computed once and then frozen.
     */
    public static void setlocationShift(double dLat, double dLng){




        // Once either delta is non-zero, further calls change nothing until setlocationOriginal
        // clears them again.
        if(Math.abs(deltaShiftLat) > 0 || Math.abs(deltaShiftLng) > 0){

            return;
        }

        // Both raw values must be non-zero, so nothing is recorded before setlocationOriginal has
        // supplied a position. For example, raw 39.99 and 116.27 with dLat 39.98 and dLng 116.26
        // give deltas of about 0.01 each. If both deltas come out exactly 0, the next call
        // computes them again.
        if(Math.abs(dShiftLat) > 0 && Math.abs(dShiftLng) > 0){

            deltaShiftLat = dShiftLat - dLat;
            deltaShiftLng = dShiftLng - dLng;

        }

    }

    /**
     * Declared after the methods that use them. This is fine because their initializers run when
     * the class is initialized, before any of those methods can be called.
     */
    private static double deltaShiftLat = 0;
    private static double deltaShiftLng = 0;

    public static double getDShiftLat(){

        return dShiftLat;
    }

    public static double getDShiftLng(){

        return dShiftLng;
    }


    public static double getLocationShiftLat(){

        return deltaShiftLat;
    }

    public static double getLocationShiftLng(){

        return deltaShiftLng;
    }



    /**
     * The location text parts joined by getCityString.
     */
    private static String strCounty = "";
    private static String strCity = "";
    private static String strCountry = "";

    public static String getCityString(){

        // Joins county, city and country in that order with '|' separators, so the result always
        // has exactly two separators.
        return strCounty + "|" + strCity + "|" + strCountry;

    }
    /**
     * For example, this gives AUDIOTOUR_PATH + package + "/Resource/raw/ttserror.mp3".
     */
    public static String getTtsErrorAudioPath() {
        return getResourcefolder() + File.separator +ttsError;

    }

    // 获取讯飞升级APK的存储地址
    public static String getDownXunFeiPath() {

        // Creates the xfAPK folder with mkdirs, whose result is not checked, and returns the APK
        // file path inside it.
        String footPath = AUDIOTOUR_PATH + "xfAPK/";
        if(!new File(footPath).exists()){

            new File(footPath).mkdirs();

        }

        String strMD5 = "";
        // The file name is prefixed with the MD5 of the speech component URL, so a different URL
        // gives a different file. Before SpeechUtility exists the prefix is empty and the name is
        // plain "SpeechService.apk".
        if(SpeechUtility.getUtility()!=null) {
            strMD5 = MD5Util.getStringMd5(SpeechUtility.getUtility().getComponentUrl());
        }
        return footPath+strMD5+FileName;

    }

    /**
     * Both spots.zip paths sit in the package Resource folder; the temp variant only adds a "temp"
     * suffix to the same name.
     */
    public static String getMenAudioSavePath() {
        return getResourcefolder()+File.separator+FileTMName;
    }

    public static String getTempMenAudioSavePath() {
        return getResourcefolder()+File.separator+FileTMName+"temp";
    }

    /**
     * DownFileName already ends in a slash, so this gives AUDIOTOUR_PATH + "xfAPK/temp".
     */
    public static String getTempXFSavePath() {
        return DownFileName+"temp";
    }


    /**
     * Calling getSpotfolder creates the spot folder but not its audio subfolder.
     */
    public static String getAudioSavePath() {
        return getSpotfolder()+"audio/";
    }

    /**
     * Built from the upload base URL, a Real_Audio folder named after the package, and the
     * audio.zip name.
     */
    public static String getAudioDownUrl() {
        return  NetWorkTools.getTourUploadUrl()+"Real_Audio/"+MyApp.getInstance().getPackageName()+"/"+DATA_EMBED_PACK_AUDIO;
    }


    /**
     * The template root is AUDIOTOUR_PATH itself, and images live directly under it in "images/".
     * Neither folder is created here.
     */
    public static String getHtmlTemplatePath() {

        return AUDIOTOUR_PATH;

    }

    public static String getHtmlImagePath() {

        return getHtmlTemplatePath()+"images"+File.separator;

    }



    /**
     * Both marker files sit directly in the package footstep folder, which getFootfolder creates
     * when absent.
     */
    public static String getRestartMarkerPath() {
        return getFootfolder()+RestartAppMarker;
    }

    public static String getTourFilterPath() {
        return getFootfolder()+TourFilterFileName;
    }

    /**
     * Depends on GlobalParam already holding the main scene id; that scene's folder is created if
     * needed.
     */
    public static String getRoutePath(){

        return getScenePath(GlobalParam.getInstance().getAppMainSceneId()) + SUMMERPALACE_ROUTE_FILE;

    }

    /**
     * name is appended without a separator, so it is expected to start with one, as the "/poi"
     * style constants do. For example, "/poi" gives AUDIOTOUR_PATH + "Resource/poi".
     */
    public static String getPoiImagePath(String name) {
        String footPath = AUDIOTOUR_PATH+"Resource"+name;
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath;

    }

    /**
     * Returns the package Resource folder with no trailing separator, so callers such as
     * getTtsErrorAudioPath add File.separator themselves.
     */
    public static String getResourcefolder() {
        String footPath = AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+GlobalResourceName;
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath;

    }

    /**
     * Unlike getResourcefolder, this path ends with a slash.
     */
    public static String getReportResourcefolder() {
        String footPath = AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+"/"+YHY_REPORT;
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath;
    }

    /**
     * A subfolder of the package Resource folder, again with no trailing separator.
     */
    public static String getMainResourcefolder() {
        String footPath = AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+GlobalResourceName+mainresourse;
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath;

    }

    /**
     * Writes the bundled cover2 drawable to cover.jpg in the root temp folder and returns that
     * path, or an empty string if the save fails. The file is rewritten on every call. The folder
     * comes from SUMMERPALACE_TEMP_PATH, so it follows the root set by setRoot.
     */
    public static String getFootCoverSample(Context context){

        Bitmap bm =  BitmapFactory.decodeResource(context.getResources(), R.drawable.cover2);
        String strPath = SUMMERPALACE_TEMP_PATH + "cover.jpg";

        if(!FileUtil.fileExist(SUMMERPALACE_TEMP_PATH)) {
            try {
                FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_TEMP_PATH);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }

        if(!ImageUtil.saveMyBitmap(bm,strPath,"jpg")){
            strPath = "";

        }

        return strPath;

    }

    /**
     * Points at head.jpg in the html images folder; the file is not checked or created here.
     */
    public static String getFootIconSample(){

        return getHtmlImagePath() + SUMMERPALACE_AUTHOR_ICO_HTML;
    }

    /**
     * A package-named spot folder, separate from SUMMERPALACE_SPOT_PATH under the root.
     */
    public static String getSpotfolder() {
        String footPath = AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+"/yhy_spots"+"/";
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath;

    }


    /*初始网络配置*/
    public static String getNetworkFootPath() {
        // Creates the network subfolder of the package footstep folder and returns the
        // networkTrace file path inside it, not the folder.
        String footPath = getFootfolder()+"network";
        if(!new File(footPath).exists()){
            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return footPath+File.separator+TraceConfigName;

    }
    /**
     * 快照目录
     * */
    public static String getSnapshotPath() {
        // A subfolder of the package footstep folder, returned without a trailing separator.
        String footPath = getFootfolder()+"snapshot";
        if(!new File(footPath).exists()){
            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return footPath;

    }

    /**
     * Each level keeps its map text icons in an "icons/" subfolder of its own level letter: p, s,
     * c, a and z.
     */
    public static String getSpotMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "p/icons/";
        if(!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    public static String getSceneMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "s/icons/";
        if(!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }
    public static String getCityMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "c/icons/";
        if(!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    /**
     * 返回当前国家的文字标记图标的存储路径
     */
    public static String getCountryMapTextIconPath() {
        // Shares the "a/" level with the per-id folders from getCountryPath.
        String strPath = AUDIOTOUR_PATH + "a/icons/";
        if(!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    public static String getContinentMapTextIconPath() {
        String strPath = AUDIOTOUR_PATH + "z/icons/";
        if(!new File(strPath).exists()) {
            try {
                FileUtil.createFolders(strPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strPath;
    }

    /**
     * A package-named footstep folder, separate from SUMMERPALACE_FOOTSTEP_PATH, which
     * footstepfolder serves under the root. The marker, network and snapshot paths all build on
     * this one.
     */
    public static String getFootfolder() {
        String footPath = AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+"/yhy_footstep"+"/";
        if(!new File(footPath).exists()){
            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
            return footPath;

    }

    /**
     * The temp subfolder is not created here, only named.
     */
    public static String getFootTempfolder() {
        return getFootfolder()+"temp"+ File.separator;
    }

    /**
     * Gives each line, keyed by the given md5, its own subfolder of the footstep folder, and
     * returns it with a trailing separator.
     */
    public static String getFootfolder(String lineMd5) {
        String footPath = getFootfolder()+lineMd5;
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath+File.separator;

    }

    /**
     * The package-named folder directly under AUDIOTOUR_PATH that holds the spot, footstep and
     * Resource folders above.
     */
    public static String getMainfolder() {
        String footPath = AUDIOTOUR_PATH+MyApp.getInstance().getPackageName()+"/";
        if(!new File(footPath).exists()){

            try {
                FileUtil.createFolders(footPath);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return footPath;

    }

    /*
    * 记录配置的授权人和授权范围描述
    * */

    public static void forauthorandsecence() {
        // Reads "aut_name" and "sce_title" from the asset file named by the authorinfo string
        // resource in the author folder. It turns each '#' into a line break and stores both in
        // the static fields.
        String authorfileName =  SUMMERPALACE_AUTHOR_FOLDER+File.separator +
                MyApp.getInstance().getResources().getString(R.string.authorinfo);

        // These locals shadow the static fields of the same names, which is why the assignments
        // below go through DefinitionAdv.
        String sAuthorName = Configure.getValueFromAsset(MyApp.getInstance(), authorfileName, "aut_name", "utf-8");
        String sScenicName = Configure.getValueFromAsset(MyApp.getInstance(), authorfileName, "sce_title", "utf-8");
        sScenicName = sScenicName.replaceAll("#", "\n");
        DefinitionAdv.sAuthorName = sAuthorName.replaceAll("#", "\n");
        DefinitionAdv.sScenicName = sScenicName;
    }

    /**
     * Switches the app to a new root folder under AUDIOTOUR_PATH and rebuilds every field derived
     * from SUMMERPALACE_PATH or SUMMERPALACE_NAME. Call it before reading those fields, since
     * until then they point at the default root. Fields built only on AUDIOTOUR_PATH are not
     * touched.
     */
    public static void setRoot(String strRoot) {

        strRootName = strRoot;
        SUMMERPALACE_PATH = AUDIOTOUR_PATH+ strRoot+ "/";

        SUMMERPALACE_FOOTSTEP_PATH = SUMMERPALACE_PATH + "yhy_footstep/";
        SUMMERPALACE_BRIEF_PATH = SUMMERPALACE_PATH + "yhy_brief/";
        /*weixin*/
        WEIXINABATRACTPIC_TMPPATH = SUMMERPALACE_PATH+"weixinpictmp/";
        WEIXINABATRACTSAVE_PATH = SUMMERPALACE_PATH + "weixinabstartsave/";
        SUMMERPALACE_REPORT_PATH =  SUMMERPALACE_PATH + "yhy_report/";
        SUMMERPALACE_SPOT_PATH =  SUMMERPALACE_PATH + "yhy_spots/";
        SUMMERPALACE_AUTHOR_PATH = SUMMERPALACE_PATH + "authorinformation/";
        SUMMERPALACE_MAP_PATH =  SUMMERPALACE_PATH + "yhy_map/";
        SUMMERPALACE_TEMP_PATH =  SUMMERPALACE_PATH + "temp/";
        SUMMERPALACE_TRACK_PATH = SUMMERPALACE_PATH + "yhy_track/";
        SUMMERPALACE_ONSITE_PATH = SUMMERPALACE_PATH + "yhy_onsite/";
        LOG_RECORD_FILE = SUMMERPALACE_PATH + "log";
        // From here on both names hold full paths under the root, where they had been bare file
        // names.
        INSTALLED_FILE = SUMMERPALACE_PATH + "Installed.dat";
        INSTALLED_FILE_OFFLINE = SUMMERPALACE_PATH + "offline.dat";
        SUMMERPALACE_NAME = strRoot + "/";
        SUMMERPALACE_BRIEF_NAME = SUMMERPALACE_NAME + "yhy_brief/";
        SUMMERPALACE_REPORT_NAME = SUMMERPALACE_NAME + "yhy_report/";
        SUMMERPALACE_SPOT_NAME = SUMMERPALACE_NAME + "yhy_spots/";
        SUMMERPALACE_MAP_NAME = SUMMERPALACE_NAME + "yhy_map/";
        SUMMERPALACE_ONSITE_NAME = SUMMERPALACE_NAME + "yhy_onsite/";

        // Signals that the root paths are now set.
        iReady = true;

    }

    /**
     * Serves the footstep folder under the current root, so its result changes after setRoot.
     */
    public static String footstepfolder() {

        if(!new File(SUMMERPALACE_FOOTSTEP_PATH).exists()){

            try {
                FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return SUMMERPALACE_FOOTSTEP_PATH;
    }

    /**
     * Resolves today's guide trace line through TraceCollection and returns its folder.
     */
    public static String getTraceLineFolder(){

        TraceLine mTraceLine = TraceCollection.getInstance().getTraceInfoForDay().getTodayGuideTraceLine();
        return getTraceLineFolder(mTraceLine);
    }

    public static String getTraceLineFolder(TraceLine mTraceLine){

        String savePath = "";
        // With no line the result is an empty string and nothing is created, so callers must
        // handle "".
        if(mTraceLine==null){
            return savePath;
        }

        // The folder comes from the line itself and is created when absent.
        savePath = mTraceLine.getSavePath();


        if(!new File(savePath).exists()){

            try {
                FileUtil.createFolders(savePath);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        return savePath;

    }

    /**
     * index.html in the root report folder; the file is not checked.
     */
    public static String sharehtml() {
        return SUMMERPALACE_REPORT_PATH +"index.html";
    }
    /**
     * Joins the footstep path with the relative "note/" name, then creates and returns that
     * folder.
     */
    public static String footstepnotefolder() {
        if(!new File(SUMMERPALACE_FOOTSTEP_PATH+SUMMERPALACE_FOOTSTEP_NOTE_PATH).exists()){

            try {
                FileUtil.createFolders(DefinitionAdv.SUMMERPALACE_FOOTSTEP_PATH+SUMMERPALACE_FOOTSTEP_NOTE_PATH);
            }catch (Exception e){
                e.printStackTrace();
            }

        }

        return SUMMERPALACE_FOOTSTEP_PATH+SUMMERPALACE_FOOTSTEP_NOTE_PATH;
    }

    /**
     * 返回屏幕宽度
     * */
    public static int getScreenWidth(){

        // Returns 0 until setScreen has run.
        return   iScreenWidth;

    }

    /**
     * 根据当前屏幕尺寸设置相应显示模式, 只是设置一些静态的状态
     * */
	public static void setScreen(int iScreenW, int iScreenH){

        // Stores the width for getScreenWidth, then sets the shared display state: the screen
        // class, the wallpaper name, and through the two calls below the font and icon sizes.
        iScreenWidth = iScreenW;

        // Classifying by the shorter side gives the same result in portrait and landscape.
        int iW = Math.min(iScreenW, iScreenH);

		// Inclusive thresholds on the shorter side: up to 240 is small, up to 320 middle, up to
		// 900 large, and anything above is extra-large. For example, 720x1280 gives 720 and the
		// large class, while 1080x1920 gives 1080 and extra-large. Large and extra-large both use
		// the HD wallpaper.
		if (iW<=240){

            SCREENTYPE_CURRENT = SCREENTYPE_SMALL; //小分辨率
            IMGWALL = IMGWALLLOW;

        }else if (iW<=320){

			 SCREENTYPE_CURRENT = SCREENTYPE_MIDDLE;
             IMGWALL = IMGWALLMID;
		}else if (iW<=900){

            SCREENTYPE_CURRENT = SCREENTYPE_LARGE;
            IMGWALL = IMGWALLHD;

        }else if (iW<=1280){

			 SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
             IMGWALL = IMGWALLHD;

		}else{
			SCREENTYPE_CURRENT = SCREENTYPE_XLARGE;
            IMGWALL = IMGWALLHD;
      }


		// setFontSize and setOthers read SCREENTYPE_CURRENT, so they must run after it has been
		// set above.
		setFontSize(SCREENTYPE_CURRENT);
		setOthers(SCREENTYPE_CURRENT);

	}
    /**
     * 根据分辨率判断设置字体大小
     */
	public static void setFontSize(int ScreenType){
        // Sets the five font sizes from SCREENTYPE_CURRENT. There is no default branch, so any
        // value outside 1 to 4 leaves the previous sizes in place.
        Log.v(TAG, "setFontSize() called ScreenType = "+ScreenType);
        switch (SCREENTYPE_CURRENT){
            case 1:{
	            iFontTitle = 45;
	            iFontSubTitle = 40;
	            iFontText = 35;
	            iFontButton = 35;
	            iFontSmallButton = 20;
            }
                break;
            case 2:{
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 12;
            }
                break;
            case 3:{
                iFontTitle = 28;
                iFontSubTitle = 24;
                iFontText = 20;
                iFontButton = 20;
                iFontSmallButton = 16;
            }
                break;
            case 4:{
               iFontTitle = 28;
               iFontSubTitle = 24;
               iFontText = 20;
               iFontButton = 20;
               iFontSmallButton = 16;
            }
                break;
        }
    }

	/**
	 * 根据分辨率判断设置图标大小
	 */
	public static void setOthers(int ScreenType){
		// Sets the icon size, icon padding and compass size from SCREENTYPE_CURRENT. Unlike
		// setFontSize, a value outside 1 to 4 falls to a default of 150, 15 and 100.
		Log.v(TAG, "setFontSize() called ScreenType = "+ScreenType);
		switch (SCREENTYPE_CURRENT){
			case 1:{
				iConSize = 150;
				iConPadding = 15;
				iCompassSize = 150;
			}
				break;
			case 2:{
				iConSize = 150;
				iConPadding = 15;
				iCompassSize = 130;

			}
				break;
			case 3:{
				iConSize = 100;
				iConPadding = 10;
				iCompassSize = 50;
			}
				break;
			case 4:{
				iConSize = 80;
				iConPadding = 8;
				iCompassSize = 50;
			}
				break;
			default:{
				iConSize = 150;
				iConPadding = 15;
				iCompassSize = 100;
				break;
			}
		}
	}

	/**
	 * 将时长转换为通常表达  iDuration  单位是 秒
	 */
	public static String FormatDuration(int iDuration){

		// Splits seconds into hours, minutes and seconds with no zero padding. For example, 3725
		// gives "1:2:5" and 125 gives "2:5". The hour part appears only when it is above zero.
		String strDuration = ""; //几时 几分 几秒

		int iHour = iDuration/3600;
		int iMinute = (iDuration%3600)/60;
		int iSecond = iDuration%60;

		if(iHour>0){
			strDuration = iHour+":"+iMinute+":"+iSecond;
		}else{
			strDuration = iMinute+":"+iSecond;
		}

		return strDuration;

	}

    /**
     * Reads the status bar height by reflecting on the platform's internal dimension class and
     * resolving the id through the app resources. Any failure is printed and the result is 0.
     */
    public static int getStatusBarHeight() {
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x = 0, statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = MyApp.getInstance().getApplicationContext().getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    // 获取现场游览录音路径
    public static String getOnsitePath(String strFolderName) {

        // Joins the folder name under the root onsite folder with a trailing separator; the folder
        // is not created.
        return SUMMERPALACE_ONSITE_PATH + strFolderName + File.separator;


    }

    // 根据游览信息的TourData信息以及作者信息生成json字串
	public static String getJson(ITourData td, String strMobileId, String authorName, String authorContact,
                                 String otherNote) {

		// Builds the JSON by hand. name, radius, id, author name, author contact, note and mobile
		// id are written as quoted strings, while lat, lng and type are written as bare values.
		// Values are inserted exactly as the getters and arguments return them.
		String tourdata = "{\"name\":\"" + td.getTourName() + "\",\"lat\":"
                + td.getTourLat() + ",\"lng\":" + td.getTourLng()
                + ",\"radius\":\"" + td.getTourRadius() + "\",\"type\":" + td.getTourType() + ",\"id\":\""
                + td.getTourId() +"\",\"authorname\":\"" + authorName+"\",\"authorcontact\":\"" + authorContact+"\""

                + ",\"othernote\":" + "\"" + otherNote + "\"" +  ",\"mobileid\":\"" + strMobileId + "\"}";

		return  tourdata;

	}

    /**
     * Checks whether an id is in the fixed lists used for debug objects. Wrapping the id as "|id|"
     * makes the lookup match whole entries only: 48701 matches, but 870 does not.
     */
    public static boolean isDebugObject(int id, int iType){
        String strKey = "|"+id+"|";
        // Type 1 checks the inclusive spot range and the spot list, type 2 the scene list, and
        // type 0 checks both. Any other type returns false.
        if(iType == 1 || iType ==0){

            if( (id <= 36126 && id >= 36084) || strSpotExclusive.contains(strKey)){

                return true;
            }
        }
        if(iType == 2 || iType == 0){

            if(strSceneExclusive.contains(strKey)){

                return true;
            }

        }

        return false;


    }



}
