package com.zaltaria.tytx.service;

import com.zaltaria.tytx.happytour.utils.DefinitionAdv;
import com.zaltaria.tytx.happytour.utils.RingPlayer;
import com.zaltaria.tytx.trace.TraceAction;
import com.zaltaria.tytx.trace.TraceLine;

import java.io.File;

/**
 * Footprint actions played from the map: the voice recording of one action of a trace line.
 */
public class TourWebAppInterface {

	/** Plays (play = true) or stops the recording of the action with the given timestamp. */
	public static void footAudioPlay(String actionTimestamp, TraceLine line, boolean play) {
		// Stopping ignores the timestamp and line.
		if (!play) {
			RingPlayer.getShareRingPlayer().stopPlayback();
			return;
		}
		String path = DefinitionAdv.getTraceLineFolder(line) + actionTimestamp + ".amr";
		// When the folder has no <timestamp>.amr file, the action with the same timestamp
		// (compared as a decimal string) supplies its own audio path.
		if (!new File(path).exists()) {
			for (TraceAction action : line.actionList) {
				if (actionTimestamp.equals("" + action.getTimeStamp())) {
					path = action.getActionAudioPath(line.getTraceLineMd5());
					break;
				}
			}
		}
		// If neither path exists, nothing plays.
		if (new File(path).exists()) {
			RingPlayer.getShareRingPlayer().onlinePlay(path, DefinitionAdv.sScenicName, 0);
		}
	}
}
