package queue;

import java.util.ArrayList;

/**
 * Tasks waiting in order, and the task now in progress (null when none is).
 */
public final class DeferredQueue {
    public final ArrayList pending = new ArrayList();
    public Object current;
}
