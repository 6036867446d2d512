/*
 * Describes one item a user has saved, with its type code, the id of the saved target in
 * complex_id, a name and a thumbnail given by file id and md5. Values are set by the constructor
 * and read back through getters.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

/**
 * "collect_id": 1,"user_id": 1,"object_type_id": 1,   //0表示城市，1表示景点"name":"杭州西湖","thumb_file_id": 1
 *
 */
public class CollectReturnObject implements Serializable {
	/**收藏id */
	
	private int collect_id;
	/**用户id */
	
	private int user_id;
	/**类型  0表示城市，1表示景点，2表示路线 */
	
	private int object_type_id;
	
	private int complex_id;
	
	/**名称 */
	
	private String name = "";
	/**缩略图 */
	
	private int thumb_image_file_id = -1;

    /**缩略图文件md5*/
    private String thumb_file_md5 = "";

    /**
     * The field defaults of "" and -1 are overwritten by the constructor, so a null or empty md5
     * passed in falls back to thumb_image_file_id as text; for example null with id 5 gives "5".
     */
    public String getThumb_file_md5(){
        return (this.thumb_file_md5==null || this.thumb_file_md5.isEmpty()) ? ("" + this.thumb_image_file_id) : this.thumb_file_md5;
    }

    /**
     * Argument order differs from field order: thumb_image_file_id comes before complex_id, and
     * the md5 is last.
     */
    public CollectReturnObject(int collect_id, int user_id, int object_type_id, String name, int thumb_image_file_id, int complex_id, String thumb_file_md5) {
		super();
		this.collect_id = collect_id;
		this.user_id = user_id;
		this.object_type_id = object_type_id;
		this.name = name;
		this.thumb_image_file_id = thumb_image_file_id;
		this.complex_id = complex_id;
        this.thumb_file_md5 = thumb_file_md5;
	}

	public int getCollect_id() {
		return collect_id;
	}

	public int getUser_id() {
		return user_id;
	}

	public int getObject_type_id() {
		return object_type_id;
	}

	public int getComplex_id() {
		return complex_id;
	}

	public String getName() {
		return name;
	}

	public int getThumb_image_file_id() {
		return thumb_image_file_id;
	}
}
