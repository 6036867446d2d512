package com.zaltaria.tytx.map;

/**
 * One footprint trail drawn on a map; refuses a point that starts a new trail.
 */
public interface IMapTraceLine {
	/**
	 * GoogleTraceLine ignores an argument that is not a GoogleMap.
	 */
	void init(Object map);
	/**
	 * false means the point was not stored, and the caller starts a new trail with it.
	 */
	boolean addTracePoint(Object obj);
	void draw();
	void clear();
}
