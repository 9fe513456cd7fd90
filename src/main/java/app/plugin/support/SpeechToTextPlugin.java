package app.plugin.support;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

import java.util.Timer;

/**
 * The speech recognizer's state: the Dart channel (null when detached), the listening timeout,
 * the main-thread handler the recognizer calls are posted to, and the recognizer with its intent.
 */
public final class SpeechToTextPlugin {
    private static final String TAG = "SpeechToTextPlugin";

    public MethodChannel channel;
    public Timer listeningTimer;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public SpeechRecognizer speechRecognizer;
    public Intent recognizerIntent;

    /**
     * Ends the listening session: the timeout is cancelled, the recognizer stops, and Dart is told
     * the listening is over (isFinal false when it ended without a final result).
     */
    public void completeListening(boolean isFinal) {
        Timer timer = listeningTimer;
        if (timer != null) {
            timer.cancel();
            listeningTimer = null;
        }
        if (speechRecognizer != null) {
            speechRecognizer.stopListening();
        }
        debugLog("Listening complete, final=" + isFinal);
        if (channel != null) {
            channel.invokeMethod("notifyStatus", isFinal ? "done" : "notListening");
        }
    }

    public void debugLog(String msg) {
        Log.d(TAG, msg);
    }
}
