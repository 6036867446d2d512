/*
 * Drives narration for one tour item or announcement at a time. speakText starts platform speech
 * under a fresh utterance id, chooseStartPlay prefers a tour item's recorded file through
 * RingPlayer, and halt silences both before anything new starts. Engine callbacks are posted to
 * the main-thread handler, where finished and progressed compare their id with the current
 * utteranceId, so callbacks from an utterance that has been replaced are ignored. Playback fields
 * are guarded by the instance lock, and the listener list has its own lock. Listeners are notified
 * from a copied list outside both locks. The TextToSpeech engine is created lazily on first speech
 * and released by SpeechDestroy.
 */
package com.zaltaria.tytx.tts;

import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.zaltaria.tytx.ApkXFInstaller;
import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.PreferencesUtils;
import com.zaltaria.tytx.data.ITourData;
import com.zaltaria.tytx.data.SpotPlace;
import com.zaltaria.tytx.happytour.utils.RingPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Narration: tour items and announcements spoken by the platform TextToSpeech, or a tour item's
 * downloaded recording played by RingPlayer; speech start/stop/progress go to the listeners.
 */
public class TtsServcie {

    public interface OnTtsStateChangedListener {
        void onSpeakStart();

        void onSpeakStop();

        void onSpeakPause();

        void onSpeakResumed();

        /**
         * progressed reports values from 0 to 100.
         */
        void onSpeakProgress(int percent);
    }

    /**
     * In the shown code, state is PLAYING only while TTS speech runs; recording playback through
     * RingPlayer leaves it STOPPED.
     */
    public static final int STOPPED_STATE = 0;
    public static final int PLAYING_STATE = 1;

    /** What is playing: a tour item spoken, an announcement, a tour item's recording. */
    private static final int PLAY_TYPE_TOUR_SPEECH = 1;
    private static final int PLAY_TYPE_TEXT = 2;
    private static final int PLAY_TYPE_AUDIO = 3;

    private final List<OnTtsStateChangedListener> listeners = new ArrayList<OnTtsStateChangedListener>();
    /**
     * Bound to the main looper, so the engine-thread callbacks posted here run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextToSpeech tts = null;
    /**
     * Text held back when speak did not return SUCCESS, for example because the engine is still
     * initialising; onInit speaks it.
     */
    private String pendingText = null;
    /**
     * Empty while nothing is speaking; otherwise "tts" plus the counter, such as "tts3".
     */
    private String utteranceId = "";
    private int utteranceCount = 0;
    /**
     * Length of the substring actually spoken; it is the denominator for progress.
     */
    private int textLength = 0;
    private int progress = 0;
    /**
     * Wall-clock ms at which the current speech began; both display timers measure from it.
     */
    private long startTimer = 0;

    private int state = STOPPED_STATE;
    private ITourData tourData = null;
    private int currentPlayType = 0;
    private int playMode = 1;
    /**
     * Raw preference value, read only by changePlayMode and 0 until then.
     */
    private int modeSetting = 0;

    public TtsServcie() {
    }

    public void addListener(OnTtsStateChangedListener l) {
        synchronized (listeners) {
            // contains uses equals, so adding the same listener twice registers it once.
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(OnTtsStateChangedListener l) {
        synchronized (listeners) {
            listeners.remove(l);
        }
    }

    /**
     * A snapshot lets a listener add or remove listeners during a callback without breaking the
     * loop that is running.
     */
    private List<OnTtsStateChangedListener> copyListeners() {
        synchronized (listeners) {
            return new ArrayList<OnTtsStateChangedListener>(listeners);
        }
    }

    private TextToSpeech tts() {
        if (tts == null) {
            // Initialisation is asynchronous; a speak issued before onInit fails and is parked in
            // pendingText.
            tts = new TextToSpeech(MyApp.getInstance(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    synchronized (TtsServcie.this) {
                        // The null check covers SpeechDestroy having dropped the engine before
                        // init finished; the parked text is spoken under the current utteranceId
                        // so its callbacks still match.
                        if (status == TextToSpeech.SUCCESS && pendingText != null && tts != null) {
                            tts.speak(pendingText, TextToSpeech.QUEUE_FLUSH, null, utteranceId);
                        }
                        // Cleared in every case, so text from a failed init is never spoken later.
                        pendingText = null;
                    }
                }
            });
            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String id) {
                }

                @Override
                public void onDone(String id) {
                    // Done and error both end the utterance in the same way.
                    finished(id);
                }

                @Override
                public void onError(String id) {
                    finished(id);
                }

                @Override
                public void onRangeStart(final String id, int start, final int end, int frame) {
                    // The engine calls this off the main thread; posting keeps progress updates on
                    // the UI thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressed(id, end);
                        }
                    });
                }
            });
        }
        return tts;
    }

    private void finished(final String id) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean current;
                synchronized (TtsServcie.this) {
                    // A late onDone for an old id is dropped; e.g. with "tts1" replaced by "tts2",
                    // onDone("tts1") neither stops playback nor notifies anyone, and after halt
                    // the empty utteranceId matches no id.
                    current = state == PLAYING_STATE && id.equals(utteranceId);
                    if (current) {
                        state = STOPPED_STATE;
                        utteranceId = "";
                    }
                }
                if (current) {
                    for (OnTtsStateChangedListener l : copyListeners()) {
                        l.onSpeakStop();
                    }
                }
            }
        });
    }

    private void progressed(String id, int end) {
        int percent;
        synchronized (this) {
            // textLength below 1 (empty text) would make the division below divide by zero.
            if (!id.equals(utteranceId) || textLength < 1) {
                return;
            }
            // Example: end 250 of textLength 1000 gives 25; min keeps the value at or below 100.
            progress = Math.min(100, end * 100 / textLength);
            percent = progress;
        }
        for (OnTtsStateChangedListener l : copyListeners()) {
            l.onSpeakProgress(percent);
        }
    }

    private void speakText(String text, int playType) {
        synchronized (this) {
            currentPlayType = playType;
            // The counter is incremented before use, so the first id is "tts1".
            utteranceId = "tts" + (++utteranceCount);
            textLength = text.length();
            progress = 0;
            startTimer = System.currentTimeMillis();
            state = PLAYING_STATE;
            // QUEUE_FLUSH drops anything still queued; on failure the text waits for onInit.
            if (tts().speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId) != TextToSpeech.SUCCESS) {
                pendingText = text;
            }
        }
        // onSpeakStart fires even when speech is deferred until the engine is ready.
        for (OnTtsStateChangedListener l : copyListeners()) {
            l.onSpeakStart();
        }
    }

    /**
     * Silences what this service started, without telling its own listeners. Locks are not held
     * while RingPlayer reports the stop to its listeners.
     */
    private void halt() {
        boolean stopAudio;
        synchronized (this) {
            utteranceId = "";
            pendingText = null;
            if (tts != null) {
                tts.stop();
            }
            state = STOPPED_STATE;
            // Recorded audio is stopped only when this service started it and RingPlayer is still
            // on the same item's path.
            stopAudio = currentPlayType == PLAY_TYPE_AUDIO && tourData != null
                    && RingPlayer.getShareRingPlayer().currentPlayPath.equals(tourData.getAudioPath());
        }
        // Called after leaving the lock.
        if (stopAudio) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
    }

    /** An announcement (not a tour item): its end does not end the auto-play cycle. */
    public void startTrueVoicePlayByText(String text) {
        // Stops any running item first, then clears tourData, so announcements carry no tour item.
        halt();
        synchronized (this) {
            tourData = null;
        }
        speakText(text, PLAY_TYPE_TEXT);
    }

    /**
     * Plays a tour item from startPercent (0..1) of its text: its downloaded recording through
     * RingPlayer when the file is there, else its TTS brief. playMode 1 = automatic tour play.
     */
    public void chooseStartPlay(ITourData td, float startPercent, int playMode) {
        // The previous item is silenced before the new one is recorded.
        halt();
        synchronized (this) {
            tourData = td;
            this.playMode = playMode;
        }
        if (td instanceof SpotPlace) {
            MyApp.getInstance().showButtonNotify((SpotPlace) td);
        }
        String audio = td.getAudioPath();
        // A recording is used only when its file is present on disk.
        if (audio != null && new File(audio).exists()) {
            synchronized (this) {
                currentPlayType = PLAY_TYPE_AUDIO;
            }
            RingPlayer.getShareRingPlayer().onlinePlay(audio, td.getTourName(), playMode);
            // If RingPlayer is not playing after onlinePlay, control falls through to the TTS
            // brief, and speakText then sets currentPlayType to TOUR_SPEECH.
            if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
                return;
            }
        }
        // A null brief becomes "", which speakText treats as zero length.
        String text = td.getTtsBrief() == null ? "" : td.getTtsBrief();
        // Example: a 200-character brief at startPercent 0.25 starts at 50; 1.5 clamps to 200
        // (empty substring) and -0.1 clamps to 0.
        int from = (int) (text.length() * Math.max(0f, Math.min(1f, startPercent)));
        speakText(text.substring(from), PLAY_TYPE_TOUR_SPEECH);
    }

    public void stopSpeak() {
        boolean wasSpeaking;
        synchronized (this) {
            // Read before halt, because halt sets STOPPED.
            wasSpeaking = state == PLAYING_STATE;
        }
        halt();
        // Unlike halt, this stops any RingPlayer playback, whatever path it is on.
        if (RingPlayer.getShareRingPlayer().state() == RingPlayer.PLAYING_STATE) {
            RingPlayer.getShareRingPlayer().stopPlayback();
        }
        // Listeners hear onSpeakStop only when TTS was speaking, so stopping a recording alone
        // does not notify them.
        if (wasSpeaking) {
            for (OnTtsStateChangedListener l : copyListeners()) {
                l.onSpeakStop();
            }
        }
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized ITourData getTourData() {
        return tourData;
    }

    public synchronized int getCurrentPlayType() {
        return currentPlayType;
    }

    public synchronized int getPlayMode() {
        return playMode;
    }

    /** False only when the user chose recorded audio (ApkXFInstaller mode 2). */
    public synchronized boolean IsTTSMode() {
        // modeSetting starts at 0, so this is true until changePlayMode has read a 2.
        return modeSetting != 2;
    }

    public synchronized void changePlayMode() {
        modeSetting = PreferencesUtils.getInt(MyApp.getInstance().getApplicationContext(), ApkXFInstaller.PlayModeKey);
    }

    /** Stops a manually started (play mode 0) item. */
    public void clearManualPlay() {
        // Automatic plays (mode 1) are left running.
        if (getPlayMode() == 0) {
            stopSpeak();
        }
    }

    /** Back to idle after a restart of the app. */
    public void appRestartConfig() {
        halt();
        synchronized (this) {
            tourData = null;
            currentPlayType = 0;
            playMode = 1;
        }
    }

    /** Time spoken so far, "mm:ss"; "" when not speaking. */
    public synchronized String getDisplayPlayTimer() {
        if (state != PLAYING_STATE) {
            return "";
        }
        // Elapsed time since speech began.
        return formatTime(System.currentTimeMillis() - startTimer);
    }

    /** Estimated length of the speech from its progress so far; "" while unknown. */
    public synchronized String getDisplaySumPlayTimer() {
        if (state != PLAYING_STATE || progress < 1) {
            return "";
        }
        // Extrapolates from progress; example: 30 s elapsed at 25 % gives 30000*100/25 = 120000
        // ms, shown as "02:00".
        return formatTime((System.currentTimeMillis() - startTimer) * 100 / progress);
    }

    private static String formatTime(long ms) {
        // Example: 125000 ms is 125 s, "02:05"; minutes do not wrap at 60.
        long s = ms / 1000;
        return String.format("%02d:%02d", s / 60, s % 60);
    }

    public void SpeechDestroy() {
        // Silences first; with tts set to null, the next speech builds a new engine.
        halt();
        synchronized (this) {
            if (tts != null) {
                tts.shutdown();
                tts = null;
            }
        }
    }
}
