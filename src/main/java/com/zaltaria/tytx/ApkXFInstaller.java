package com.zaltaria.tytx;

/**
 * Narration modes (PreferencesUtils key PlayModeKey): 0 local speech, XFONLINE online speech, 2 recorded audio.
 */
public class ApkXFInstaller {
	public static final String PlayModeKey = "PlayMode";
	/**
	 * This is value 1 of PlayModeKey. Modes 0 and 2 have no constant here.
	 */
	public static final int XFONLINE = 1;
}
