package com.zaltaria.tytx.happytour.utils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Data-package files (index.xml, spot.xml, guide.xml, 1.txt, 2.txt, the region/country assets) are
 * plain XML/JSON/text here: XMDecrypt hands the stream on as it is, no scheme is applied.
 */
public class XMEnDecrypt {

	public static InputStream XMDecrypt(InputStream in) {
		// Returns the stream unchanged; the caller still owns and closes it.
		return in;
	}

	/** The file's stream, null when it cannot be opened. */
	public static InputStream XMDecrypt(String path) {
		try {
			return new FileInputStream(path);
		} catch (Exception e) {
			e.printStackTrace();
			// Callers get null instead of an exception and must check for it.
			return null;
		}
	}
}
