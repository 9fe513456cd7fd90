package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Sends a map reply through one of three static handlers.
 */
public final class MapResultTask implements Runnable {
    /** Picks which handler {@link #run()} calls. */
    public final int selector;
    public final MethodChannel.Result result;
    public final Map map;

    public MapResultTask(MethodChannel.Result result, Map map, int selector) {
        this.selector = selector;
        this.result = result;
        this.map = map;
    }

    @Override
    public final void run() {
        // Selector 0 goes to AdConfigDeviceHandler. Selector 1 and every higher value go to
        // MainActivity, to different methods.
        switch (selector) {
            case 0:
                AdConfigDeviceHandler.replyMapResult(result, map);
                return;
            case 1:
                MainActivity.replyMapResult(result, map);
                return;
            default:
                MainActivity.replyMapSuccess(result, map);
                return;
        }
    }
}
