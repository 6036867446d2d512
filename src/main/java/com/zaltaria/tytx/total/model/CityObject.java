/*
 * Holds one city as read from the server: its name, id, region code, score, collect and arrival
 * counts, and a thumbnail given by file id and md5. Values are set once by the constructor and
 * read back through getters; DecodeJSONObject builds it only after every int field has passed its
 * -1 check.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

/**
 * jsonarray:[
 {
 "name": "张家界市",
 "city_id": 2,
 "place": 0,  //0表示中国，1表示亚洲，2表示美洲，。。。
 "score": 1,
 "collect_num": 1,
 "to_num": 1,
 "thumb_file_id": 1
 }]
 */
public class CityObject implements Serializable{
	/**名称 */
	
	private String name;
	/**城市id */
	
	private int city_id;
	/**所属地区  0表示中国，1表示亚洲，2表示美洲，3表示非洲 */
	
	private int place;
	/**评分 */
	
	private int score;
	/**收藏人数 */
	
	private int collect_num;
	/**到达人数 */
	
	private int to_num;
	/**缩略图文件id */
	
	private int thumb_file_id;
    
    /**
     * Returns the md5 when it is non-null and non-empty, otherwise the thumbnail file id as text,
     * so callers always get some key for the image; for example md5 null and thumb_file_id 12
     * gives "12".
     */
    public String getThumb_file_md5(){
        return (this.thumb_file_md5==null || this.thumb_file_md5.isEmpty()) ? ("" + this.thumb_file_id) : this.thumb_file_md5;
    }

    private String thumb_file_md5;
    
	public CityObject(String name, int city_id, int place, int score,
			int collect_num, int to_num, int thumb_file_id, String thumb_file_md5) {
		super();
		this.name = name;
		this.city_id = city_id;
		this.place = place;
		this.score = score;
		this.collect_num = collect_num;
		this.to_num = to_num;
		this.thumb_file_id = thumb_file_id;
        this.thumb_file_md5 = thumb_file_md5;
	}

	public String getName() {
		return name;
	}

	public int getCity_id() {
		return city_id;
	}

	public int getPlace() {
		return place;
	}

	public int getScore() {
		return score;
	}

	public int getCollect_num() {
		return collect_num;
	}

	public int getTo_num() {
		return to_num;
	}

	public int getThumb_file_id() {
		return thumb_file_id;
	}
}
