/*
 * Holds one trip: its points in pointList and its actions in actionList. The identity is an md5
 * built from the package name, creation time and guide flag, and that md5 names the line's folder.
 * Points are appended to point.txt one row at a time as they arrive, while index.txt and
 * action.txt are rewritten whole; readConfigData reads all three back and recomputes the derived
 * state. attachActions rebuilds each point's action list by hanging every action on the point
 * nearest in time. It runs before each full save and after loading, so actionList is the only
 * source, and edits to a point's own list are lost. Most methods that touch the lists synchronize
 * on the line.
 */
package com.zaltaria.tytx.trace;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.happytour.download.FileUtil;
import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.ImageUtil;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.service.LocalLocationService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One recorded or edited trip, stored in its own folder <footfolder>/<md5>/ as index.txt (config
 * JSON), point.txt (TracePoint CSV lines) and action.txt (JSON array of actions) beside its media.
 */
public class TraceLine implements java.io.Serializable {

    private static final long serialVersionUID = -2390527260712398537L;
    private static final String CFG_FILE = "index.txt";
    private static final String POINT_FILE = "point.txt";
    private static final String ACTION_FILE = "action.txt";
    private static final String UPLOAD_FILE = "trace.json";
    private static final String COVER_FILE = "cover.jpg";
    private static final String ICON_FILE = "icon.jpg";

    /**
     * The md5 names the folder under the foot folder, and every file helper below builds its paths
     * from it.
     */
    private String md5 = "";
    private long createTimer = 0L;
    private boolean isGuide = true;
    private String lineTitle = "";
    private long lastUpdateTimer = 0L;
    private String frontCover = "";
    private String frontIcon = "";
    public String userName = "";
    /**
     * The distance and duration totals are not written to index.txt; readConfigData recomputes
     * them from the points.
     */
    private float sumDist = 0;
    private long sumTimer = 0;
    public ArrayList<TracePoint> pointList = new ArrayList<TracePoint>();
    /** All actions of the line in display order; each also hangs on its nearest point in time. */
    public List<TraceAction> actionList = new ArrayList<TraceAction>();

    /**
     * Used only by readConfigData, which assigns the saved md5 directly instead of deriving a new
     * one.
     */
    private TraceLine() {
    }

    /** Today's automatically recorded guide line. */
    public TraceLine(long createTimer) {
        this(createTimer, true);
    }

    public TraceLine(long createTimer, boolean isGuide) {
        this.createTimer = createTimer;
        this.isGuide = isGuide;
        // The same creation time and guide flag always give the same md5, and so the same folder.
        this.md5 = MD5Util.getStringMd5(MyApp.getInstance().getPackageName() + createTimer + isGuide);
        this.userName = currentUserName();
    }

    private static String currentUserName() {
        return MyApp.getInstance().isLogin() ? MyApp.getInstance().getUserObject().getUser_name() : "";
    }

    /** Rebuilds a line saved by SaveObjectData; null when the folder holds no readable line. */
    public static TraceLine readConfigData(String lineFolder) {
        // Ensures a trailing separator so that file names can be appended directly.
        String folder = lineFolder.endsWith(File.separator) ? lineFolder : lineFolder + File.separator;
        try {
            // index.txt is required: if it is missing, or lacks md5, createTimer or isGuide, an
            // exception is thrown and the method returns null. The other keys fall back to "" or
            // 0.
            JSONObject cfg = new JSONObject(readText(folder + CFG_FILE));
            TraceLine line = new TraceLine();
            line.md5 = cfg.getString("md5");
            line.createTimer = cfg.getLong("createTimer");
            line.isGuide = cfg.getBoolean("isGuide");
            line.lineTitle = cfg.optString("lineTitle");
            line.lastUpdateTimer = cfg.optLong("lastUpdateTimer");
            line.frontCover = cfg.optString("frontCover");
            line.frontIcon = cfg.optString("frontIcon");
            line.userName = cfg.optString("userName");
            if (new File(folder + POINT_FILE).exists()) {
                // Each row is "time,lat,lng,flag,int,double", with the flag true only for "1".
                // Rows with fewer than six fields, such as a trailing empty row, are skipped, and
                // a bad number drops only that row.
                for (String row : readText(folder + POINT_FILE).split("\r?\n")) {
                    String[] v = row.split(",");
                    if (v.length >= 6) {
                        try {
                            line.pointList.add(new TracePoint(Long.parseLong(v[0]), Double.parseDouble(v[1]),
                                    Double.parseDouble(v[2]), "1".equals(v[3]), Integer.parseInt(v[4]),
                                    Double.parseDouble(v[5])));
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (new File(folder + ACTION_FILE).exists()) {
                // Unlike point rows, one malformed action makes the whole read fail and return
                // null.
                JSONArray actions = new JSONArray(readText(folder + ACTION_FILE));
                for (int i = 0; i < actions.length(); i++) {
                    JSONObject o = actions.getJSONObject(i);
                    TraceAction action = new TraceAction();
                    action.setType(o.getInt("type"));
                    action.setTimeStamp(o.getLong("id"));
                    action.actionFileName = o.optString("file");
                    action.setActionNote(o.optString("note"));
                    action.setImageWidth(o.optInt("w", -1));
                    action.setImageHeight(o.optInt("h", -1));
                    line.actionList.add(action);
                }
            }
            // Actions can be attached only after both lists are loaded; the totals are then
            // recomputed because they were not saved.
            line.attachActions();
            line.resetLineDist();
            line.resetLineSumTimer();
            return line;
        } catch (Exception e) {
            return null;
        }
    }

    /** Appends one raw text line to a file. */
    public static void writeContextInfo(String fileName, String line) {
        try {
            // Opens in append mode, so each call adds to the end of the file; the caller supplies
            // any line ending.
            FileWriter writer = new FileWriter(fileName, true);
            writer.write(line);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        // The bytes are collected first and decoded as UTF-8 only at the end, so a multibyte
        // character split across two buffer reads stays intact.
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    private void writeText(String name, String text) {
        try {
            // Overwrites the file. Failures are only logged, so callers cannot tell whether the
            // write happened.
            Writer writer = new OutputStreamWriter(new FileOutputStream(DefinitionAdv.getFootfolder(md5) + name), "UTF-8");
            writer.write(text);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private boolean copyInto(String absPath, String name) {
        try {
            FileUtil.copy(new FileInputStream(absPath), new File(DefinitionAdv.getFootfolder(md5) + name));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private static void deleteDir(File file) {
        // listFiles returns null for a plain file. The walk is depth-first, so each directory is
        // empty by the time it is deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    // ---- identity and state ----

    public String getTraceLineMd5() {
        return md5;
    }

    public long getTimer() {
        return createTimer;
    }

    public boolean IsGuide() {
        return isGuide;
    }

    /** Shown in lists: a drawn path or at least one action. */
    public boolean isValid() {
        // A single point with no action does not count; two points, or any action, do.
        return pointList.size() > 1 || actionList.size() > 0;
    }

    /** The user has put something on the line, so recording goes on. */
    public boolean isAction() {
        return actionList.size() > 0;
    }

    public String getLineTitle() {
        return lineTitle;
    }

    public void setLineTitle(String lineTitle) {
        this.lineTitle = lineTitle;
    }

    public void setLastUpdateTimer(long lastUpdateTimer) {
        this.lastUpdateTimer = lastUpdateTimer;
    }

    /** The latest time on the line: its creation, last point or last action. */
    public synchronized long getMaxTimer() {
        // Starts from createTimer, so a line with no points or actions returns its creation time.
        long max = createTimer;
        for (TracePoint p : pointList) {
            max = Math.max(max, p.getTimeStamp());
        }
        for (TraceAction a : actionList) {
            max = Math.max(max, a.getTimeStamp());
        }
        return max;
    }

    public String getSavePath() {
        return DefinitionAdv.getFootfolder() + md5 + File.separator;
    }

    public void userLoginEvent() {
        userName = currentUserName();
        saveConfigData();
    }

    // ---- persistence ----

    public synchronized void SaveObjectData() {
        // Unlike AddTracePoint's single-row appends, this rewrites point.txt completely. Actions
        // are reattached first, so the saved coordinates match the current points.
        attachActions();
        saveConfigData();
        StringBuilder points = new StringBuilder();
        for (TracePoint p : pointList) {
            points.append(p.getPointSaveString());
        }
        writeText(POINT_FILE, points.toString());
        saveAllActionData();
    }

    public synchronized void saveConfigData() {
        try {
            JSONObject cfg = new JSONObject();
            cfg.put("md5", md5);
            cfg.put("createTimer", createTimer);
            cfg.put("isGuide", isGuide);
            cfg.put("lineTitle", lineTitle);
            cfg.put("lastUpdateTimer", lastUpdateTimer);
            cfg.put("frontCover", frontCover);
            cfg.put("frontIcon", frontIcon);
            cfg.put("userName", userName);
            writeText(CFG_FILE, cfg.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Writes action.txt from actionList and re-hangs every action on its point. */
    public synchronized void saveAllActionData() {
        attachActions();
        StringBuilder json = new StringBuilder();
        for (TraceAction a : actionList) {
            json.append(a.getJsonData());
        }
        // substring(1) drops the first action's leading comma; with no actions the file becomes
        // "[]".
        writeText(ACTION_FILE, "[" + (json.length() > 0 ? json.substring(1) : "") + "]");
    }

    /** Deletes the line folder and drops the line from its day. */
    public void removeTraceLineAllData() {
        // The folder is deleted first, and the line is then removed from the TraceDay that
        // TraceCollection finds by md5; when no day holds the md5, only the files go.
        deleteDir(new File(getSavePath()));
        TraceDay day = TraceCollection.getInstance().getTraceDayForLineMd5(md5);
        if (day != null) {
            day.removeTraceLine(this);
        }
    }

    // ---- points and actions ----

    public synchronized void AddTracePoint(TracePoint point) {
        TracePoint last = getLastPoint();
        if (last != null) {
            // The totals are updated incrementally: the distance adds the last step, and the
            // duration is measured from the first point. Adding the very first point leaves both
            // unchanged.
            sumDist += (float) LocalLocationService.compDist(last.getLatitude(), last.getLongitude(),
                    point.getLatitude(), point.getLongitude());
            sumTimer = point.getTimeStamp() - pointList.get(0).getTimeStamp();
        }
        pointList.add(point);
        // The point is written at once by appending one row instead of rewriting the file. Actions
        // are not reattached here, so the new point holds none until the next attachActions.
        writeContextInfo(DefinitionAdv.getFootfolder(md5) + POINT_FILE, point.getPointSaveString());
    }

    public synchronized TracePoint getLastPoint() {
        return pointList.size() > 0 ? pointList.get(pointList.size() - 1) : null;
    }

    /** The point before the last one. */
    public synchronized TracePoint getLastPointPlusOne() {
        return pointList.size() > 1 ? pointList.get(pointList.size() - 2) : null;
    }

    public int size() {
        return pointList.size();
    }

    public synchronized TracePoint getTracePoint(int index) {
        if (index < 0 || index >= pointList.size()) {
            return null;
        }
        return pointList.get(index);
    }

    /** Indexes of the points that carry actions. */
    public synchronized ArrayList<Integer> getLinePointIndex() {
        ArrayList<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < pointList.size(); i++) {
            if (pointList.get(i).getsize() > 0) {
                list.add(i);
            }
        }
        return list;
    }

    public synchronized TraceAction getTracePointForgetAction(long timeStamp) {
        for (TraceAction a : actionList) {
            if (a.getTimeStamp() == timeStamp) {
                return a;
            }
        }
        return null;
    }

    public synchronized void getTracePointremoveAction(long timeStamp) {
        // Walks backwards so that removing an element does not shift the indexes still to be
        // visited; every action with that time is removed, not just the first.
        for (int i = actionList.size() - 1; i >= 0; i--) {
            if (actionList.get(i).getTimeStamp() == timeStamp) {
                actionList.remove(i);
            }
        }
        saveAllActionData();
    }

    /**
     * Returns the live list itself, without synchronization, so changes made through it skip the
     * save.
     */
    public List<TraceAction> getAllAction() {
        return actionList;
    }

    public synchronized void exchangeActionListAll(int pos1, int pos2) {
        // Out-of-range positions are ignored without saving; a valid swap changes display order
        // and is saved at once.
        if (pos1 >= 0 && pos2 >= 0 && pos1 < actionList.size() && pos2 < actionList.size()) {
            Collections.swap(actionList, pos1, pos2);
            saveAllActionData();
        }
    }

    /** Gives the action the coordinate of the point it hangs on. */
    public synchronized void recompActionCoord(TraceAction action) {
        for (TracePoint p : pointList) {
            // contains relies on TraceAction.equals, so the action must already have been attached
            // by attachActions; otherwise nothing changes.
            if (p.actionList.contains(action)) {
                action.setCoord(p.getLatitude(), p.getLongitude());
                return;
            }
        }
    }

    /**
     * First clears every point's list, then hangs each action on the point closest in time. The
     * strict < means a tie goes to the earlier point: with points at 100 and 200, an action at 150
     * lands on 100. With no points, actions stay unattached and keep their old coordinates.
     */
    private void attachActions() {
        for (TracePoint p : pointList) {
            p.actionList.clear();
        }
        for (TraceAction a : actionList) {
            TracePoint nearest = null;
            for (TracePoint p : pointList) {
                if (nearest == null || Math.abs(p.getTimeStamp() - a.getTimeStamp())
                        < Math.abs(nearest.getTimeStamp() - a.getTimeStamp())) {
                    nearest = p;
                }
            }
            if (nearest != null) {
                nearest.AddTraceAction(a);
                a.setCoord(nearest.getLatitude(), nearest.getLongitude());
            }
        }
    }

    /**
     * Adds the photos saved in the line folder as "timestamp.jpg" (camera shots taken on the way)
     * that no action holds yet, in time order. True when any was added.
     */
    public synchronized boolean traceImageAddEvent() {
        File[] files = new File(getSavePath()).listFiles();
        boolean added = false;
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                // Only names made of digits followed by .jpg pass, so "1500.jpg" counts while
                // "cover.jpg" and "icon.jpg" do not.
                if (!name.matches("\\d+\\.jpg")) {
                    continue;
                }
                boolean known = false;
                for (TraceAction a : actionList) {
                    // Compares against the effective file name, so a photo that relies on its
                    // default name still counts as known.
                    if (a.getType() == 0 && a.getActionFileName().equals(name)) {
                        known = true;
                        break;
                    }
                }
                if (known) {
                    continue;
                }
                TraceAction action = new TraceAction();
                action.setType(0);
                action.setTimeStamp(Long.parseLong(name.substring(0, name.length() - 4)));
                action.actionFileName = name;
                BitmapFactory.Options opts = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the image header. When decoding fails, outWidth
                // and outHeight stay at zero or below, and -1 is stored.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
                action.setImageWidth(opts.outWidth > 0 ? opts.outWidth : -1);
                action.setImageHeight(opts.outHeight > 0 ? opts.outHeight : -1);
                int index = 0;
                // Inserts after every action whose time is at or below the new one, so equal times
                // keep the existing action first. With times 100 and 300, a new 200 goes to index
                // 1.
                while (index < actionList.size() && actionList.get(index).getTimeStamp() <= action.getTimeStamp()) {
                    index++;
                }
                actionList.add(index, action);
                added = true;
            }
        }
        if (added) {
            saveAllActionData();
        }
        return added;
    }

    /**
     * Files to send to the footprint server: the whole line as trace.json (rewritten each time),
     * the cover, the icon and every photo and recording that exists.
     */
    public synchronized List<String> getUploadFileList() {
        List<String> list = new ArrayList<String>();
        String folder = DefinitionAdv.getFootfolder(md5);
        // Gson serializes this whole object, both lists included, and the result overwrites
        // trace.json on every call.
        writeText(UPLOAD_FILE, new Gson().toJson(this));
        list.add(folder + UPLOAD_FILE);
        if (frontCover.length() > 0 && new File(folder + frontCover).exists()) {
            list.add(folder + frontCover);
        }
        if (frontIcon.length() > 0 && new File(folder + frontIcon).exists()) {
            list.add(folder + frontIcon);
        }
        for (TraceAction a : actionList) {
            String path = folder + a.getActionFileName();
            // Notes have no file and are skipped. The contains check stops a file from being
            // listed twice, for example when the cover is one of the line's own photos.
            if (a.getType() != 2 && new File(path).exists() && !list.contains(path)) {
                list.add(path);
            }
        }
        return list;
    }

    // ---- stats ----

    /** Metres. */
    public float getSumDist() {
        return sumDist;
    }

    /** Milliseconds from the first to the last point. */
    public long getSumTimer() {
        return sumTimer;
    }

    public synchronized void resetLineDist() {
        // An empty list keeps the previous total, and a single point gives 0.
        if (pointList.size() > 0) {
            float dist = 0;
            for (int i = 1; i < pointList.size(); i++) {
                TracePoint a = pointList.get(i - 1);
                TracePoint b = pointList.get(i);
                dist += (float) LocalLocationService.compDist(a.getLatitude(), a.getLongitude(),
                        b.getLatitude(), b.getLongitude());
            }
            sumDist = dist;
        }
    }

    public synchronized void resetLineSumTimer() {
        if (pointList.size() > 0) {
            // For example, a first point at 1000 and a last at 61000 give 60000 ms.
            sumTimer = pointList.get(pointList.size() - 1).getTimeStamp() - pointList.get(0).getTimeStamp();
        }
    }

    // ---- cover and icon ----

    /** Absolute cover path, "" when the line has none. */
    public String getFrontCoverPath() {
        return frontCover.length() > 0 ? getSavePath() + frontCover : "";
    }

    /** Uses the line's own photo imgMd5.jpg as cover. */
    public void setFrontCoverPath(String imgMd5) {
        // The existence of the file is not checked here; getCoverPath checks it when the cover is
        // read.
        frontCover = imgMd5 + ".jpg";
        saveConfigData();
    }

    public void setFrontCoverPathWithPath(String absPath) {
        // The file is copied in as cover.jpg; if the copy fails, the previous cover stays.
        if (copyInto(absPath, COVER_FILE)) {
            frontCover = COVER_FILE;
            saveConfigData();
        }
    }

    public void createDefaultCover(Context context) {
        String sample = DefinitionAdv.getFootCoverSample(context);
        // An empty sample path leaves the line without a cover.
        if (sample.length() > 0) {
            setFrontCoverPathWithPath(sample);
        }
    }

    /** Cover as the share page (in the line folder) names it; null when there is none. */
    public String getCoverPath() {
        if (frontCover.length() > 0 && new File(getSavePath() + frontCover).exists()) {
            return frontCover;
        }
        return null;
    }

    public Bitmap getFrontIcon(Context context) {
        // The icon is created lazily on first request; if creation fails the path stays "" and
        // null is returned.
        if (getFrontIconPath().equals("")) {
            createDefaultIcon(context);
        }
        String path = getFrontIconPath();
        return path.equals("") ? null : BitmapFactory.decodeFile(path);
    }

    /** Absolute icon path, "" when the line has none. */
    public String getFrontIconPath() {
        return frontIcon.length() > 0 ? getSavePath() + frontIcon : "";
    }

    public String getFrontIconName() {
        return frontIcon;
    }

    public void setFrontIconPathWithPath(String absPath, Context context) {
        if (copyInto(absPath, ICON_FILE)) {
            frontIcon = ICON_FILE;
            saveConfigData();
        }
    }

    /** The author head image of the html templates, else the app's author picture. */
    public void createDefaultIcon(Context context) {
        String sample = DefinitionAdv.getFootIconSample();
        if (new File(sample).exists()) {
            setFrontIconPathWithPath(sample, context);
            return;
        }
        Bitmap bmp = MyApp.getAuthorBmp(context);
        // The fallback writes the author bitmap straight into the line folder as icon.jpg instead
        // of copying a file.
        if (bmp != null && ImageUtil.saveMyBitmap(bmp, DefinitionAdv.getFootfolder(md5) + ICON_FILE, "jpg")) {
            frontIcon = ICON_FILE;
            saveConfigData();
        }
    }

    // ---- json and html ----

    /** The points' JSON objects joined by commas. */
    public synchronized String getJsonData() {
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < pointList.size(); i++) {
            if (i > 0) {
                json.append(",");
            }
            json.append(pointList.get(i).getJsonData());
        }
        return json.toString();
    }

    /** The "img" member that closes a line object: the photos on the line's points. */
    public synchronized String getFootJsonData() {
        StringBuilder json = new StringBuilder();
        for (TracePoint p : pointList) {
            // Points that have no photos return "" and are left out, so no stray commas appear.
            String images = p.getImageListJson(md5);
            if (images.length() > 0) {
                json.append(json.length() > 0 ? "," : "").append(images);
            }
        }
        // The result ends with "}", so it closes an object whose opening part the caller writes.
        return "\"img\":[" + json + "]}";
    }

    /** The path of the line: {"Info":[{"lat":..,"lng":..},...]}. */
    public synchronized String getFootLineJson() {
        StringBuilder json = new StringBuilder("{\"Info\":[");
        for (int i = 0; i < pointList.size(); i++) {
            TracePoint p = pointList.get(i);
            json.append(i > 0 ? "," : "").append("{\"lat\":").append(p.getLatitude())
                    .append(",\"lng\":").append(p.getLongitude()).append("}");
        }
        return json.append("]}").toString();
    }

    /** The footprints: every point carrying actions, with its actions. */
    public synchronized String getFootLineJson2() {
        StringBuilder json = new StringBuilder();
        for (TracePoint p : pointList) {
            if (p.getsize() > 0) {
                // Only points that carry actions contribute, each with its actions in HTML JSON
                // form.
                json.append(json.length() > 0 ? "," : "").append(p.getHtmlActionJsons());
            }
        }
        return "{\"Info\":[" + json + "]}";
    }

    /** Script for the offline foot page (placeholder #8818# of foot.html). */
    public String getHtmlOfflineJs() {
        String nl = System.getProperty("line.separator");
        // The title and the footprint JSON go through jsText because they can contain quotes or
        // newlines; getFootLineJson is inserted as is, since it holds only numbers and fixed keys.
        return "var ft = {};" + nl
                + "ft.getTraceTitle=function(){return '" + jsText(lineTitle) + "'}" + nl
                + "ft.getCurrentFoot=function(){return '" + jsText(getFootLineJson2()) + "'}" + nl
                + "ft.getTitleIcon=function(){return '" + MyApp.getInstance().getPackageName() + ".png'}" + nl
                + " var myMd5='" + md5 + "';" + nl
                + "window.Android.getTraceInfo=function(){return '" + getFootLineJson() + "';}" + nl;
    }

    /** Text made safe inside a single-quoted script string literal. */
    private static String jsText(String s) {
        return s.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r")
                .replace("\n", "\\n").replace("<", "\\u003c");
    }

    public String getTraceLineHtmlPath() {
        return DefinitionAdv.getFootfolder(md5) + "share.html";
    }

    public String getTraceLineFootHtmlPath() {
        return DefinitionAdv.getFootfolder(md5) + "foot.html";
    }
}
