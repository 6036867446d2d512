/*
 * Serializable record with three public fields, a name, an integer type and a URL. The type starts
 * at -1.
 */
package com.zaltaria.tytx.data;

import java.io.Serializable;

/**
 * 景点引用数据
 * 
 */
public class RefObject implements Serializable {

	public String name = "";
	public int type = -1;
	public String url = "";

}
