/*
 * Runs one recognizer step on the plugin's handler. Kind 0 destroys and drops the recognizer, 1
 * cancels, 2 starts listening with the plugin's intent and 3 stops. Every other kind, including
 * the timer's 4, completes listening with false. Kinds 1 to 3 do nothing without a recognizer.
 */
package app.plugin.support;

import android.speech.SpeechRecognizer;

public final class SpeechRecognizerTask implements Runnable {
    public final int kind;
    public final SpeechToTextPlugin owner;

    public SpeechRecognizerTask(SpeechToTextPlugin owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    /**
     * Posted when the listening timer fires.
     */
    public SpeechRecognizerTask(ListeningTimeoutTask task, SpeechToTextPlugin owner) {
        // Kind 4 has no case in run(), so it reaches default. The task argument is not stored.
        kind = 4;
        this.owner = owner;
    }

    @Override
    public void run() {
        SpeechRecognizer recognizer;
        switch (kind) {
            default:
                owner.completeListening(false);
                return;
            case 3:
                recognizer = owner.speechRecognizer;
                if (recognizer != null) {
                    recognizer.stopListening();
                    return;
                }
                return;
            case 2:
                SpeechToTextPlugin plugin = owner;
                recognizer = plugin.speechRecognizer;
                if (recognizer != null) {
                    recognizer.startListening(plugin.recognizerIntent);
                    return;
                }
                return;
            case 1:
                recognizer = owner.speechRecognizer;
                if (recognizer != null) {
                    recognizer.cancel();
                    return;
                }
                return;
            case 0:
                owner.debugLog("Recognizer destroy");
                recognizer = owner.speechRecognizer;
                if (recognizer != null) {
                    recognizer.destroy();
                }
                // Cleared even when already null, so later tasks of kinds 1 to 3 find no
                // recognizer and skip.
                owner.speechRecognizer = null;
                return;
        }
    }
}
