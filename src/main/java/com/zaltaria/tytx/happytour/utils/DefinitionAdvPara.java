package com.zaltaria.tytx.happytour.utils;

/** Device models/vendors (prefixes) that must use the app's own camera; none are known here. */
public class DefinitionAdvPara {

	/**
	 * Empty, so a match against this list never succeeds.
	 */
	public static String[] sArrayPhoneModelorVendor = new String[0];
}
