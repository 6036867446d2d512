/*
 * Zoom range of one tour item; getTourId merges type and id into its tour id.
 */
package com.zaltaria.tytx.data;

public class MapConfigObject {

	public int id = 0;
	public int type = 0;
	public float minzoom = 0;
	public float maxzoom = 0;
	
	public int getTourId() {
		return TourDataTool.getTourDataId(type, id);
	}
	
}
