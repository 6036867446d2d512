package com.zaltaria.tytx.service;

/**
 * One on-site spot as stored in the *otherinfo.txt files (Gson).
 */
public class onsiteObject {
	/**
	 * Gson keeps -1 when the JSON has no id.
	 */
	public int id = -1;
	public double lat;
	public double lng;
	public String name;
	public double radius;
	public int type;
	public int text;
}
