/*
 * Carries one user comment from the server, with the author's id, name, phone and avatar string
 * and a millisecond timestamp. The constructor restores line breaks in the text; every other field
 * is stored as given and read back through getters.
 */
package com.zaltaria.tytx.total.model;

import java.io.Serializable;

/**
 * "comment_id": 12,
 "user_id": 1,
 "comment_desc": "666w",
 "time": 1426644992269,  //毫秒
 "image": "kkkk",
 "user_phone": "...",
 "user_name": "..."
 *
 */
public class CommentObject implements Serializable {
	/**评论id */
	
	private int comment_id;
	/**用户id */
	
	private int user_id;
	/**评论内容 */
	
	private String comment_desc;
	/**评论时间 毫秒 */
	
	private long time;
	/**用户头像 */
	
	private String image;
	/**用户电话号码 */
	
	private String user_phone;
	/**用户名 */
	
	private String user_name;
	
	
	
	
	public CommentObject(int comment_id, int user_id, String comment_desc,
			long time, String image, String user_phone, String user_name) {
		super();
		this.comment_id = comment_id;
		this.user_id = user_id;
		// Turns the server's escape pairs back into control characters: each "#*" becomes a
		// carriage return and each "#7" a line feed, so "a#*#7b" becomes "a\r\nb". A null
		// comment_desc throws NullPointerException here.
		this.comment_desc =comment_desc.replace("#*", "\r").replace("#7", "\n");
		this.time = time;
		this.image = image;
		this.user_phone = user_phone;
		this.user_name = user_name;
	}
	public int getComment_id() {
		return comment_id;
	}
	public int getUser_id() {
		return user_id;
	}
	public String getComment_desc() {
		return comment_desc;
	}
	public long getTime() {
		return time;
	}
	public String getImage() {
		return image;
	}
	public String getUser_phone() {
		return user_phone;
	}
	public String getUser_name() {
		return user_name;
	}
	
	
}
