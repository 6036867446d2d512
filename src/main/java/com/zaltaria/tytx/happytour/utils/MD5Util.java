package com.zaltaria.tytx.happytour.utils;

import com.zaltaria.tytx.total.imagedownloader.ImageDownloaderClass;

import java.nio.charset.StandardCharsets;

/** Lower-case hex MD5 of a string's UTF-8 bytes (cache file names). */
public class MD5Util {

	public static String getStringMd5(String s) {
		// The encoding is fixed to UTF-8, so a name does not depend on the device's default
		// charset.
		return ImageDownloaderClass.bytesToMD5(s.getBytes(StandardCharsets.UTF_8));
	}
}
