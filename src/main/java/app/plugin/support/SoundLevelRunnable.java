/*
 * Sends one sound level to the Dart side as soundLevelChange, boxing the float. It does nothing
 * once the plugin's channel is cleared.
 */
package app.plugin.support;

import io.flutter.plugin.common.MethodChannel;

public final class SoundLevelRunnable implements Runnable {
    public final SpeechToTextPlugin owner;
    public final float level;

    public SoundLevelRunnable(SpeechToTextPlugin owner, float level) {
        this.owner = owner;
        this.level = level;
    }

    @Override
    public void run() {
        MethodChannel channel = owner.channel;
        if (channel != null) {
            channel.invokeMethod("soundLevelChange", Float.valueOf(level));
        }
    }
}
