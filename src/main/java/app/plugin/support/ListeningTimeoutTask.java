/*
 * Fires on the timer thread, clears the plugin's timer field, and posts a task to the handler that
 * ends listening with false.
 */
package app.plugin.support;

import java.util.TimerTask;

public final class ListeningTimeoutTask extends TimerTask {
    public final SpeechToTextPlugin owner;

    public ListeningTimeoutTask(SpeechToTextPlugin owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.listeningTimer = null;
        owner.handler.post(new SpeechRecognizerTask(this, owner));
    }
}
