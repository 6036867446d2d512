package com.iflytek.cloud;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

/**
 * Stand-in for the iFlytek speech SDK (not served). The app speaks through the platform's
 * TextToSpeech (tts.TtsServcie), so the utility exists exactly when the platform has a speech
 * engine installed.
 */
public class SpeechUtility {
    private static final SpeechUtility utility = new SpeechUtility();

    public static SpeechUtility getUtility() {
        return utility.checkServiceInstalled() ? utility : null;
    }

    public boolean checkServiceInstalled() {
        Context context = ActivityThread.currentApplication();
        return context != null && !context.getPackageManager()
                .queryIntentServices(new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), 0).isEmpty();
    }

    public String getComponentUrl() {
        return "";
    }
}
