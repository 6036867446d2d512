/*
 * Holds one recorded position of a trace: its time, coordinates, accuracy and speed, a filter
 * flag, and the TraceActions recorded there. It renders that data as a comma-separated save line,
 * two JSON shapes, an image list and a marker icon path chosen from the mix of action types.
 * Points sort by timestamp through compareTo.
 */
package com.zaltaria.tytx.trace;

import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.GenUtil;
import com.zaltaria.tytx.service.GlobalParam;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class TracePoint implements Serializable, Comparable<TracePoint> {

    private static final long serialVersionUID = 1531355478977540210L;
    private static String TAG = "TracePoint";
    /**
     * Treated as milliseconds since the epoch by getJsonData's Date formatting. It also serves as
     * the point id in both JSON forms.
     */
    private long timeStamp = 0X0L;
    private double latitude = 0.0;
    private double longitude = 0.0;

    private int accuracy= 0; //它的精度值
    private double speed = 0.0 ;//它的速度值

    /**
     * Public and filled through AddTraceAction, which keeps out duplicates.
     */
    public ArrayList<TraceAction> actionList = new ArrayList<TraceAction>();

    /**
     * Comes from the global tour-filter setting in the first two constructors. It is saved as "1"
     * or "0" and cleared as soon as an action is added.
     */
    private boolean isFilterMode = false;

    public TracePoint() {
        isFilterMode = GlobalParam.getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
    }

    public TracePoint(long time, double lat, double lng,int ac,double cs) {
        timeStamp = time;
        latitude = lat;
        longitude = lng;
        accuracy =ac;
        speed= cs;
        isFilterMode = GlobalParam
                .getTourFilterMarkerStatus(DefinitionAdv.getTourFilterPath());
    }

    /**
     * Takes the filter flag as given instead of reading the global setting.
     */
    public TracePoint(long time, double lat, double lng, boolean guideMode,int ac,double cs) {
        timeStamp = time;
        latitude = lat;
        longitude = lng;
        isFilterMode = guideMode;
        accuracy =ac;
        speed= cs;
    }

    /**
     * Example: time 1000, lat 1.5, lng 2.5, filter on, accuracy 10, speed 0.0 gives
     * "1000,1.5,2.5,1,10,0.0\r\n".
     */
    public String getPointSaveString() {

        String tmp = ",";
        String filterStr = "0";
        if (IsFilterMode()) {
            filterStr = "1";
        }
        String contextInfo = getTimeStamp() + tmp + getLatitude() + tmp
                + getLongitude() + tmp + filterStr+tmp+getAccuracy()+tmp+getSpeed()+"\r\n";
        return contextInfo;
    }


    /**
     * Compares explicitly instead of subtracting, so long differences cannot overflow an int;
     * equal timestamps give 0.
     */
    @Override
    public int compareTo(TracePoint another) {
        long tmp = another.getTimeStamp();
        if (timeStamp < tmp)
            return -1;
        else if (timeStamp > tmp)
            return 1;
        return 0;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Any point with an action leaves filter mode. Duplicates, as judged by TraceAction.equals,
     * are not added twice.
     */
    public synchronized void AddTraceAction(TraceAction action) {
        isFilterMode = false;
        if (!actionList.contains(action))
            actionList.add(action);
    }

    /**
     * Joins each action's fragment with no separator. getJsonData drops the first character of the
     * same joined text, so each fragment is expected to bring its own leading separator.
     */
    public synchronized String getActionJsons() {
        String actionJson = "";
        int cout = actionList.size();
        for (int i = 0; i < cout; i++) {
            actionJson += actionList.get(i).getJsonData();
        }

        return actionJson;
    }

    /**
     * 以JSON的形式返回该点的id, lat, lng, ac 以及它的action列表
     */
    public synchronized String getHtmlActionJsons() {
        // Unlike getJsonData, every value is quoted as a string and commas are inserted here. With
        // no actions: {"id":"1000","lat":"1.5","lng":"2.5","ac":"10","action":[]}.
        StringBuffer actionJson = new StringBuffer();
        actionJson.append("{\"id\":\"" + getTimeStamp() + "\",\"lat\":\""
                + getLatitude() + "\"," + "\"lng\":\""
                + getLongitude() + "\",\"ac\":\""+getAccuracy()+"\",\"action\":[");
        int cout = actionList.size();
        for (int i = 0; i < cout; i++) {
            if (i > 0)
                actionJson.append(",");
            actionJson.append(actionList.get(i).getHtmlJsonData());
        }
        actionJson.append("]}");

        return actionJson.toString();
    }

    /**
     * 获取该段足迹一共用了多长时间
     *
     */
    public long  Getallactiontime() {
        long actiontime = 0;
        for (int i = 0; i < actionList.size(); i++) {
        }
        long begintime = actionList.get(0).getTimeStamp();
        long endtime = actionList.get(actionList.size() - 1).getTimeStamp();
        actiontime = endtime - begintime;

        return actiontime;
    }

    /**
     * Lists only type-0 actions whose file timestamp.jpg exists in the md5's foot folder, each
     * under a relative "../yhy_footstep/md5/" name. Two images give "{...},{...}" without
     * brackets; none give "".
     */
    public String getImageListJson(String md5) {
        String info = "";
        String tmp = "";

        for (int i = 0; i < actionList.size(); i++) {
            if (actionList.get(i).getType() == 0) {
                String path = DefinitionAdv.getFootfolder(md5) + actionList.get(i).getTimeStamp() + ".jpg";
                File file = new File(path);
                if (file.exists()) {
                    tmp += ",{\"name\":\"../yhy_footstep/" + md5 + "/"
                            + actionList.get(i).getTimeStamp() + ".jpg" + "\"}";
                }
            }
        }

        // Any single entry is far longer than 8 characters, so this holds once one entry exists.
        // substring(1) drops the leading comma.
        if (tmp.length() > 8) {
            info = tmp.substring(1);
        }

        return info;
    }

    /**
     * Logs the formatted time, then writes the numbers unquoted. The joined action text loses its
     * first character. Text of 2 characters or fewer is treated as no actions, giving
     * "action":[]}.
     */
    public synchronized String getJsonData() {
        GenUtil.print(TAG, DateUtil.timerFormatter.format(new Date(
                timeStamp)));
        String info = "{\"lat\":" + latitude + ",\"lng\":" + longitude
                + ",\"id\":" + timeStamp + "," + " \"action\":[";

        String actionJson = "";

        int cout = actionList.size();

        for (int i = 0; i < cout; i++) {
            actionJson += actionList.get(i).getJsonData();
        }

        if (actionJson.length() > 2) {
            info += actionJson.substring(1) + "]}";
        } else {
            info += "]}";
        }

        return info;
    }

    /**
     * An out-of-range index returns null instead of throwing.
     */
    public synchronized TraceAction getTraceAction(int index) {
        if (index < 0 || index >= actionList.size())
            return null;
        return actionList.get(index);
    }

    public int getsize() {
        return actionList.size();
    }

    public boolean IsFilterMode() {
        return isFilterMode;
    }

    public void setFilterMode(boolean isGuideMode) {
        this.isFilterMode = isGuideMode;
    }

    /**
     * Counts type 0 as photos, type 1 as audio and any other type as notes. The suffix is the
     * total action count, capped at "10" above 9. Only one kind present picks that kind's icon; a
     * mix, or no actions, picks "other". Example: 3 photos give poi/trace_photo_3; 12 mixed
     * actions give poi/trace_other_10.
     */
    public String getPointIcon() {
        int imgNum = 0;
        int noteNum = 0;
        int audioNum = 0;
        for (int i = 0; i < actionList.size(); i++) {
            int type = actionList.get(i).getType();
            if (type == 0) {
                imgNum += 1;
            } else if (type == 1) {
                audioNum += 1;
            } else {
                noteNum += 1;
            }
        }

        String tName = "10";

        if (actionList.size() <= 9) {
            tName = actionList.size() + "";
        }

        String imgPath;

        if (imgNum > 0 && audioNum < 1 && noteNum < 1) {
            imgPath = "poi" + File.separator + "trace_photo_" + tName;
        } else if (imgNum < 1 && audioNum > 0 && noteNum < 1) {
            imgPath = "poi" + File.separator + "trace_audio_" + tName;
        } else if (imgNum < 1 && audioNum < 1 && noteNum > 0) {
            imgPath = "poi" + File.separator + "trace_note_" + tName;
        } else {
            imgPath = "poi" + File.separator + "trace_other_" + tName;
        }
        // The relative icon path is passed with a leading separator to
        // DefinitionAdv.getPoiImagePath for the full path.
        return DefinitionAdv.getPoiImagePath(File.separator +imgPath);

    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

}
