/*
 * Describes one downloadable data item and derives its hash key, tour id and download address from
 * id, type, datatype and name.
 */
package com.zaltaria.tytx.runnable;

import com.zaltaria.tytx.data.TourDataTool;
import com.zaltaria.tytx.happytour.utils.MD5Util;
import com.zaltaria.tytx.service.NetWorkTools;

import java.util.List;

public class DataDownObject {
	public int id = 0;
	public int type = 0;
	public int datatype = 0;
	public String name = "";
	public List<Integer> list;
	
	public String getRouteMd5(){
		// For example, id 12 and name "A" hash the string "12_A".
		String mkey = String.valueOf(this.id) + "_" + this.name;
		return MD5Util.getStringMd5(mkey);
	}
	
	public int getTourId(){
		return TourDataTool.getTourDataId(this.type, this.id);
	}
	
	public String getUrl()
	{
		// Fills the template's format specifiers with id, type and datatype, in that order.
		return String.format(NetWorkTools.getDataUrl(), this.id ,this.type, this.datatype);
	}
}
