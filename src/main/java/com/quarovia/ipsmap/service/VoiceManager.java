package com.quarovia.ipsmap.service;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import java.util.Locale;

/**
 * Spoken guidance through the platform TextToSpeech (Chinese). Speaking before the engine is
 * ready, or a failed speak, reports false so the caller can retry the announcement.
 */
public class VoiceManager implements TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    private boolean ready;

    public VoiceManager(Context context) {
        tts = new TextToSpeech(context, this);
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.CHINESE);
            ready = true;
        }
    }

    /** flush: drop what is still queued before speaking */
    public boolean speak(String text, boolean flush) {
        if (!ready || text == null || text.isEmpty()) return false;
        return tts.speak(text, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null, text) == TextToSpeech.SUCCESS;
    }

    /** a guidance instruction: a short pause first, so its start is not clipped */
    public void speakGuide(String text, boolean flush) {
        if (!ready || text == null || text.isEmpty()) return;
        tts.playSilentUtterance(300, flush ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, text);
    }

    public void stop() {
        tts.stop();
    }

    public void release() {
        tts.shutdown();
        ready = false;
    }
}
