/*
 * Holds one action of a trace line: a photo, a recording or a note. It carries a time stamp that
 * also serves as its id and its default file name, an image size, and the coordinate of the point
 * it hangs on. TraceLine sets the coordinate through setCoord and rebuilds actions from the keys
 * that getJsonData writes. The other methods render the action as page JSON, as an HTML fragment,
 * or as a map script call.
 */
package com.zaltaria.tytx.trace;

import android.text.TextUtils;

import com.zaltaria.tytx.happytour.utils.DefinitionAdv;

import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.Date;

/**
 * One footprint item of a trace line: type 0 photo (.jpg), 1 recording (.amr), 2 note.
 */
public class TraceAction implements Serializable {

    private static final long serialVersionUID = 4383291820475519604L;

    /**
     * A new action defaults to a note, with time 0 and no file.
     */
    private int type = 2;
    private long timeStamp = 0L;
    public String actionFileName = "";
    private String actionNote = "";
    /**
     * Width and height -1 mean the size is unknown; TraceLine stores -1 when an image's header
     * cannot be read.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    private double lat = 0.0;
    private double lng = 0.0;

    public TraceAction() {
    }

    /**
     * Moves a finished recording into the line folder as "timestamp.amr"; null when it cannot.
     */
    public static TraceAction getAudioAction(String amrFile, String lineMd5) {
        File src = new File(amrFile);
        if (!src.exists()) {
            return null;
        }
        long ts = System.currentTimeMillis();
        // The time stamp doubles as the file name; for ts 1500 the file becomes
        // <footfolder>/1500.amr.
        File target = new File(DefinitionAdv.getFootfolder(lineMd5) + ts + ".amr");
        // renameTo reports failure by returning false rather than throwing; in that case no action
        // is made and the source file stays where it was.
        if (!src.renameTo(target)) {
            return null;
        }
        TraceAction action = new TraceAction();
        action.setType(1);
        action.setTimeStamp(ts);
        action.actionFileName = target.getName();
        return action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /** The stored file name, else "timestamp.jpg"/"timestamp.amr"; "" for notes. */
    public String getActionFileName() {
        // A stored name always wins. Without one, a photo with time 1500 gets "1500.jpg", a
        // recording gets "1500.amr", and a note gets "".
        if (actionFileName != null && actionFileName.length() > 0) {
            return actionFileName;
        }
        if (type == 0) {
            return timeStamp + ".jpg";
        } else if (type == 1) {
            return timeStamp + ".amr";
        }
        return "";
    }

    public String getActionNote() {
        return actionNote;
    }

    public void setActionNote(String actionNote) {
        this.actionNote = actionNote;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    /**
     * Package-private, so only trace code sets the coordinate; TraceLine copies it from the point
     * the action is attached to.
     */
    void setCoord(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public String getActionImagePath(String lineMd5) {
        return DefinitionAdv.getFootfolder(lineMd5) + getActionFileName();
    }

    /**
     * Builds the same path as getActionImagePath; the type decides the extension through
     * getActionFileName.
     */
    public String getActionAudioPath(String lineMd5) {
        return DefinitionAdv.getFootfolder(lineMd5) + getActionFileName();
    }

    /** Map icon of this action alone, named as TracePoint names a one-action point. */
    public String getPointIcon() {
        // Wraps this action in a temporary point at its own time and coordinate, so a lone action
        // gets the icon that TracePoint would give a point holding just it.
        TracePoint point = new TracePoint(timeStamp, lat, lng, false, 0, 0);
        point.AddTraceAction(this);
        return point.getPointIcon();
    }

    /** A "," followed by the action object, as TracePoint joins them. */
    public String getJsonData() {
        // The leading comma lets callers concatenate actions and then drop the first character.
        // readConfigData reads back type, id, file, note, w and h; lat and lng are written too,
        // but they are recomputed from the points on load.
        return ",{\"type\":" + type + ",\"id\":" + timeStamp + ",\"lat\":" + lat + ",\"lng\":" + lng
                + ",\"file\":" + JSONObject.quote(actionFileName == null ? "" : actionFileName)
                + ",\"note\":" + JSONObject.quote(actionNote == null ? "" : actionNote)
                + ",\"w\":" + imageWidth + ",\"h\":" + imageHeight + "}";
    }

    public String getHtmlJsonData() {
        // Unlike getJsonData, id and type are written as quoted strings here, and the file goes
        // through getActionFileName, so a default name such as "1500.jpg" appears.
        return "{\"id\":\"" + timeStamp + "\",\"type\":\"" + type + "\",\"file\":"
                + JSONObject.quote(getActionFileName()) + ",\"note\":"
                + JSONObject.quote(actionNote == null ? "" : actionNote) + "}";
    }

    /** Page fragment for the line's share page, which lies in the line folder itself. */
    public String getToHtml(String lineMd5, boolean isGuide) {
        // The element id "a"+timeStamp is the same string that getJsToHtml passes to addAction,
        // which ties a map marker to its item.
        StringBuilder html = new StringBuilder("<div class='item' id='a" + timeStamp + "'>");
        if (isGuide) {
            html.append("<span class='time'>")
                    .append(DateUtil.timerFormatter.format(new Date(timeStamp))).append("</span>");
        }
        if (type == 0) {
            // The file name is relative, which works because the share page sits in the same
            // folder as the media.
            html.append("<img src='").append(getActionFileName()).append("'/>");
        } else if (type == 1) {
            html.append("<audio controls src='").append(getActionFileName()).append("'></audio>");
        }
        if (actionNote != null && actionNote.length() > 0) {
            // The note is HTML-encoded before insertion; an empty or null note adds no paragraph.
            html.append("<p>").append(TextUtils.htmlEncode(actionNote)).append("</p>");
        }
        return html.append("</div>").toString();
    }

    /** One marker call of the share page's map script. */
    public String getJsToHtml(String lineMd5, int index) {
        return "addAction(" + index + "," + lat + "," + lng + "," + type + ",'a" + timeStamp + "');\n";
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TraceAction)) {
            return false;
        }
        TraceAction other = (TraceAction) o;
        // Equality uses type, time and effective file name, and ignores note, size and coordinate,
        // so an action still matches after its note is edited; TraceLine.recompActionCoord relies
        // on this through contains.
        return type == other.type && timeStamp == other.timeStamp
                && getActionFileName().equals(other.getActionFileName());
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit time into 32 bits the way Long.hashCode does and mixes in the type. It
        // uses only fields that equals also compares, so equal actions always hash alike.
        return (int) (timeStamp ^ (timeStamp >>> 32)) * 31 + type;
    }
}
