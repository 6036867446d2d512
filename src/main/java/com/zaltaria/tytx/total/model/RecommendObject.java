/*
 * Public-field record for a recommended item: type, name, counts, score text, thumbnail fields and
 * id.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

public class RecommendObject implements Serializable {
    public int type;
    public String name;
    public int collect_num;
    public String score;
    public int to_num;
    public String thumb_file_id;
    public String thumb_file_md5;
    public int id;
}
