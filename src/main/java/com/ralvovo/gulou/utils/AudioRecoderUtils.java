package com.ralvovo.gulou.utils;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.ralvovo.gulou.MyApplication;

import java.io.File;
import java.io.IOException;

/**
 * Records the microphone to an AMR file (the consults' voice format, "*.amr") with the platform
 * MediaRecorder. While recording, the listener gets the level in decibels and the time so far
 * every 100 ms; stopRecord hands it the file's path.
 */
public class AudioRecoderUtils {
    private static final String TAG = "AudioRecoderUtils";
    /** Level updates every SPACE ms; a recording stops by itself after MAX_LENGTH ms. */
    private static final int SPACE = 100;
    private static final int MAX_LENGTH = 10 * 60 * 1000;

    private final File folder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private String filePath;
    private long startTime;
    private OnAudioStatusUpdateListener listener;

    public interface OnAudioStatusUpdateListener {
        /** db: the level in decibels; time: the milliseconds recorded so far. */
        void onUpdate(double db, long time);

        void onStop(String filePath);
    }

    /** Records into the app's files/record folder. */
    public AudioRecoderUtils() {
        this(new File(MyApplication.getInstance().getFilesDir(), "record"));
    }

    public AudioRecoderUtils(File folder) {
        this.folder = folder;
    }

    public void setOnAudioStatusUpdateListener(OnAudioStatusUpdateListener listener) {
        this.listener = listener;
    }

    /** Starts a new recording (a running one is stopped first). */
    public void startRecord() {
        if (recorder != null) stopRecord();
        folder.mkdirs();
        File file = new File(folder, System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            file.createNewFile();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.setMaxDuration(MAX_LENGTH);
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot record: " + e);
            recorder.release();
            recorder = null;
            file.delete();
            return;
        }
        filePath = file.getAbsolutePath();
        startTime = SystemClock.elapsedRealtime();
        handler.postDelayed(updateStatus, SPACE);
    }

    /** Stops the recording and hands its file to the listener; returns its length in ms (0: none). */
    public long stopRecord() {
        if (recorder == null) return 0;
        handler.removeCallbacks(updateStatus);
        long length = SystemClock.elapsedRealtime() - startTime;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop() throws when nothing was recorded yet; the file is still handed on
            Log.w(TAG, "stop: " + e);
        }
        recorder.release();
        recorder = null;
        if (listener != null) listener.onStop(filePath);
        return length;
    }

    private final Runnable updateStatus = new Runnable() {
        @Override
        public void run() {
            if (recorder == null) return;
            int amplitude = recorder.getMaxAmplitude();
            double db = amplitude > 1 ? 20 * Math.log10(amplitude) : 0;
            if (listener != null) listener.onUpdate(db, SystemClock.elapsedRealtime() - startTime);
            handler.postDelayed(this, SPACE);
        }
    };
}
