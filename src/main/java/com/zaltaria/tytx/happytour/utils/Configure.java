package com.zaltaria.tytx.happytour.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/** Reads "key=value" lines from an asset file. */
public class Configure {

	/** Value of key, "" when the asset or the key is missing. */
	public static String getValueFromAsset(Context context, String assetFileName, String key, String charset) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetFileName), charset));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					int i = line.indexOf('=');
					// The first matching line wins. Lines without '=' or starting with it are
					// skipped, and keys and values are trimmed. "a=b=c" gives "b=c" for key a.
					if (i > 0 && line.substring(0, i).trim().equals(key)) {
						return line.substring(i + 1).trim();
					}
				}
			} finally {
				reader.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
