package com.taldalix.vibejot;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

/**
 * Sends a map reply for one of three handlers.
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
        // Selector 0 is AdConfigDeviceHandler's reply. Selector 1 and every higher value are
        // MainActivity's, from different methods. Each of them is result.success(map).
        switch (selector) {
            case 0:
                result.success(map);
                return;
            case 1:
                result.success(map);
                return;
            default:
                result.success(map);
                return;
        }
    }
}
