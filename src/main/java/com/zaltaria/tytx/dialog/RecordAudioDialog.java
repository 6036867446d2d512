/*
 * Recording starts on finger down and stops on up or cancel. A hold of at least one second that
 * stops cleanly is passed to onRecordSave and closes the dialog. Anything else deletes the file
 * and leaves the dialog open for another try. show and the dismiss listener start and end the
 * app-wide recording mode, and the listener is told of both.
 */
package com.zaltaria.tytx.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zaltaria.tytx.MyApp;
import com.zaltaria.tytx.R;

import java.io.File;

/** Press-and-hold recorder: records AMR_NB to outputPath while the button is held. */
public class RecordAudioDialog extends Dialog {
    public interface OnRecordListener {
        void onRecordSave(String file);

        void onRecordDialogShow();

        void onRecordDialogDismiss();

        void onPressTooShort();
    }

    /**
     * A shorter press, such as 800 ms, counts as too short and is discarded.
     */
    private static final long MIN_RECORD_MS = 1000;
    private final String outputPath;
    private OnRecordListener listener;
    private MediaRecorder recorder;
    private long startTime;
    private TextView state;

    public RecordAudioDialog(Context context, String outputPath) {
        super(context);
        this.outputPath = outputPath;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_record_audio);
        state = (TextView) findViewById(R.id.tv_record_state);
        findViewById(R.id.btn_record).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    state.setText(R.string.foot_record_release);
                    startRecord();
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    state.setText(R.string.foot_record_hold);
                    stopRecord();
                }
                // Returning true claims the gesture, which the button needs in order to receive
                // the matching up or cancel event.
                return true;
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Releases a recorder that is still running if the dialog closes while the button
                // is held.
                releaseRecorder();
                MyApp.getInstance().stopRecordingMode();
                if (listener != null) {
                    listener.onRecordDialogDismiss();
                }
            }
        });
    }

    @Override
    public void show() {
        // The listener must be set before show for onRecordDialogShow to reach it.
        super.show();
        MyApp.getInstance().startRecordingMode();
        if (listener != null) {
            listener.onRecordDialogShow();
        }
    }

    private void startRecord() {
        // The output folder is created first, because prepare opens the file inside it.
        new File(outputPath).getParentFile().mkdirs();
        recorder = new MediaRecorder();
        try {
            // Source, format, encoder, file, prepare, start: this is the call order MediaRecorder
            // requires.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(outputPath);
            recorder.prepare();
            recorder.start();
            startTime = System.currentTimeMillis();
        } catch (Exception e) {
            e.printStackTrace();
            // After a failure recorder is null, so the following release takes the too-short path.
            releaseRecorder();
        }
    }

    private void stopRecord() {
        boolean ok = recorder != null && System.currentTimeMillis() - startTime >= MIN_RECORD_MS;
        if (recorder != null) {
            try {
                // stop throws when nothing usable was recorded, and that case is treated like a
                // short press.
                recorder.stop();
            } catch (Exception e) {
                ok = false;
            }
        }
        releaseRecorder();
        if (!ok) {
            // Deletes the partial file so no unusable audio is left at outputPath.
            new File(outputPath).delete();
            state.setText(R.string.foot_record_short);
            if (listener != null) {
                listener.onPressTooShort();
            }
            return;
        }
        if (listener != null) {
            listener.onRecordSave(outputPath);
        }
        // Dismissing runs the dismiss listener, which ends recording mode and calls
        // onRecordDialogDismiss after onRecordSave.
        dismiss();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
