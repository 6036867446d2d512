package com.zaltaria.tytx;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads app settings from the default SharedPreferences.
 */
public class PreferencesUtils {

	public static int getInt(Context context, String key) {
		// A missing key reads as 0, so an unset PlayModeKey means mode 0.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}
}
