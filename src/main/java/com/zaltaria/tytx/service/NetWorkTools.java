package com.zaltaria.tytx.service;

/**
 * Every server address of the app, derived from one base URL. The default is the app's server;
 * DefinitionAdv.getTestServerAdd points it elsewhere from the "address=" line of config.txt.
 */
public class NetWorkTools {
	private static String baseUrl = "http://www.company.example/";

	public static String getBaseUrl() {
		return baseUrl;
	}

	public static void resetBaseUrl(String url) {
		// A null or empty url keeps the current base.
		if (url != null && url.length() > 0) {
			// The trailing slash lets paths be appended directly: "…/api" becomes
			// "…/api/tour/down?…".
			baseUrl = url.endsWith("/") ? url : url + "/";
		}
	}

	/**
	 * Each getter reads baseUrl on every call, so a reset affects only strings built afterwards.
	 */
	public static String getImageUrl() {
		return baseUrl + "tourUpload/image?";
	}

	public static String getDataUrl() {
		// String.format pattern taking three ints: id, type, datatype.
		return baseUrl + "tour/down?id=%d&type=%d&datatype=%d";
	}

	public static String getDownloadServerUrl() {
		return baseUrl + "tour/downinfo?id=%d&type=%d";
	}

	public static String getShareUrl() {
		return baseUrl + "share/";
	}

	public static String getDigestUrl() {
		return baseUrl + "digest/";
	}

	public static String getTourUploadUrl() {
		return baseUrl + "upload/";
	}

	public static String getTraceLineServerCreate() {
		return baseUrl + "traceline/create";
	}

	public static String getTourTraceLineServerCheckUrl() {
		return baseUrl + "traceline/check";
	}

	public static String getTraceLineServerUploadUrl() {
		return baseUrl + "traceline/upload";
	}

	public static String getTraceLineUrl(String md5) {
		return baseUrl + "traceline/show?md5=" + md5;
	}
}
