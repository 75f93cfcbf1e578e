package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the iFlytek speech recognizer (not served). Dictation needs a microphone and
 * iFlytek's cloud, neither of which is here: a session hears nothing and ends through the
 * listener with an error. A test may hand the next session a result with setTestResult.
 * The listener is called on the main thread, after startListening returns.
 */
public class SpeechRecognizer {

    /** The code the SDK reports when no sound can be recorded. */
    public static final int ERROR_AUDIO_RECORD = 20006;

    private static String testResult;

    private final Map<String, String> parameters = new HashMap<>();
    private boolean listening;
    private int session;

    private SpeechRecognizer() {
    }

    public static SpeechRecognizer createRecognizer(Context context, InitListener listener) {
        return new SpeechRecognizer();
    }

    /**
     * Test hook: the next session hears this dictation result (JSON as the cloud sends it) and
     * ends with it as the last part.
     */
    public static synchronized void setTestResult(String json) {
        testResult = json;
    }

    private static synchronized String takeTestResult() {
        String json = testResult;
        testResult = null;
        return json;
    }

    public boolean setParameter(String key, String value) {
        parameters.put(key, value);
        return true;
    }

    public boolean isListening() {
        return listening;
    }

    /**
     * Starts a session; returns 0 as the session is started.
     */
    public int startListening(final RecognizerListener listener) {
        listening = true;
        final int current = ++session;
        final String json = takeTestResult();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!listening || current != session) {
                    return;
                }
                listening = false;
                if (json != null) {
                    listener.onBeginOfSpeech();
                    listener.onEndOfSpeech();
                    listener.onResult(new RecognizerResult(json), true);
                } else {
                    listener.onError(new SpeechError(ERROR_AUDIO_RECORD, "No sound could be recorded"));
                }
            }
        });
        return 0;
    }

    /**
     * Ends the session; nothing more reaches its listener.
     */
    public void stopListening() {
        listening = false;
    }
}
