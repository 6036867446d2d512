/*
 * Carries one narration candidate: its id, play name, tour score, distance class and rank, the hit
 * flag, the inSceneSpeech and outSceneSpeech flags, and a notification count. It is Serializable
 * with a fixed serialVersionUID so it can be passed whole. compareTo lets a sorted list place
 * candidates in play order.
 */
package com.zaltaria.tytx.rangeaudio;

import java.io.Serializable;

/**
 * One candidate of the automatic narration list; sorts nearest first (dist 1 = main object,
 * 2 = scene the walker is in), equal distances by higher tour score.
 */
public class PointTag implements Serializable, Comparable<PointTag> {

    private static final long serialVersionUID = -6104325871634589321L;

    private int tagId = 0;
    private String playName = "";
    private double tourScore = 0.0;
    /**
     * Has no getter; it only appears in toString.
     */
    private int objectType = 1;
    private int dist = 0;
    private int distanceRank = 0;
    /** Hit: chosen for (or already given) a play; manual items start as not hit. */
    private boolean speechStatus = true;
    private boolean inSceneSpeech = false;
    private boolean outSceneSpeech = false;
    /**
     * Only addNotification changes it, so it can only grow.
     */
    private int notification = 0;

    public PointTag() {
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public double getTourScore() {
        return tourScore;
    }

    public void setTourScore(double tourScore) {
        this.tourScore = tourScore;
    }

    /** 1 spot, 2 scene or main object. */
    public void setObjectType(int objectType) {
        this.objectType = objectType;
    }

    public int getDist() {
        return dist;
    }

    public void setDist(int dist) {
        this.dist = dist;
    }

    public int getDistanceRank() {
        return distanceRank;
    }

    public void setDistanceRank(int distanceRank) {
        this.distanceRank = distanceRank;
    }

    public boolean getSpeechStatus() {
        return speechStatus;
    }

    public void setSpeechStatus(boolean speechStatus) {
        this.speechStatus = speechStatus;
    }

    public boolean getInSceneSpeech() {
        return inSceneSpeech;
    }

    public void setInSceneSpeech(boolean inSceneSpeech) {
        this.inSceneSpeech = inSceneSpeech;
    }

    public boolean getOutSceneSpeech() {
        return outSceneSpeech;
    }

    public void setOutSceneSpeech(boolean outSceneSpeech) {
        this.outSceneSpeech = outSceneSpeech;
    }

    public int getNotification() {
        return notification;
    }

    public void addNotification() {
        notification++;
    }

    @Override
    public int compareTo(PointTag another) {
        // dist alone decides when the two differ: dist 1 sorts before dist 2 whatever the scores.
        if (dist != another.dist) {
            return dist < another.dist ? -1 : 1;
        }
        // The arguments are reversed so the higher score sorts first: with equal dist, A scored
        // 2.0 against B scored 5.0 gives 1, placing A after B. Equal dist and score return 0, so a
        // stable sort keeps their earlier order.
        return Double.compare(another.tourScore, tourScore);
    }

    @Override
    public String toString() {
        return "PointTag{id=" + tagId + ", name=" + playName + ", type=" + objectType + ", dist=" + dist
                + ", rank=" + distanceRank + ", score=" + tourScore + ", hit=" + speechStatus
                + ", in=" + inSceneSpeech + ", out=" + outSceneSpeech + ", notification=" + notification + "}";
    }
}
