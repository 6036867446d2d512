/*
 * Public-field record with a string id, image text, description and int type.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

public class TopRecommendObject implements Serializable {
    public String id;
    public String image;
    public String desc;
    public int type;

}
