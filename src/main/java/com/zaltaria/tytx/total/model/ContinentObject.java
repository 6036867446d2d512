/*
 * Holds one continent or region entry from the server: a name, an English name, an id, a score, a
 * collect count and a thumbnail given by file id and md5. Values are set by the constructor and
 * read back through getters.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

/**
 * "name": "亚洲",
 "country_name_en": "Asia",
 "id": 1,
 "score": 3,
 "collect_num": 1,
 "thumb_file_id": 1
 *
 */
public class ContinentObject implements Serializable {
	/**名称 */
	
	private String name;
	/**所属国家 英文名*/
	
	private String country_name_en;
	/**id */
	
	private int id;
	/**评分 */
	
	private int score;
	/**收藏人数 */
	
	private int collect_num;
	/**缩略图文件id */
	
	private int thumb_file_id;

    /**
     * Prefers the md5 and falls back to thumb_file_id as text when the md5 is null or empty; for
     * example an empty md5 with id 3 gives "3".
     */
    public String getThumb_file_md5(){
        return (this.thumb_file_md5==null || this.thumb_file_md5.isEmpty()) ? ("" + this.thumb_file_id) : this.thumb_file_md5;
    }
    /**缩略图文件md5 */
    
    private String thumb_file_md5;
	/**
	 * No argument is checked here; null names and negative counts are stored as given.
	 */
	public ContinentObject(String name, String country_name_en, int id,
			int score, int collect_num, int thumb_file_id, String thumb_file_md5) {
		super();
		this.name = name;
		this.country_name_en = country_name_en;
		this.id = id;
		this.score = score;
		this.collect_num = collect_num;
		this.thumb_file_id = thumb_file_id;
        this.thumb_file_md5 = thumb_file_md5;
	}
	public String getName() {
		return name;
	}
	public String getCountry_name_en() {
		return country_name_en;
	}
	public int getId() {
		return id;
	}
	public int getScore() {
		return score;
	}
	public int getCollect_num() {
		return collect_num;
	}
	public int getThumb_file_id() {
		return thumb_file_id;
	}
	
	
}
