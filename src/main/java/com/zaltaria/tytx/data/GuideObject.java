/*
 * Serializable named guide entry whose sub-items are string-to-string maps; both fields are set in
 * the constructor and only read after that.
 */
package com.zaltaria.tytx.data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GuideObject implements Serializable {

	private String name;

	private List<Map<String, String>> sub;

	public GuideObject(String name, List<Map<String, String>> sub) {
		super();
		this.name = name;
		this.sub = sub;
	}

	public String getName() {
		return name;
	}

	public List<Map<String, String>> getSub() {
		return sub;
	}

}
