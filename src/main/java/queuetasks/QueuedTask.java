package queuetasks;

/**
 * One entry of a DeferredQueue: the action it runs when its turn comes.
 */
public final class QueuedTask {
    public Runnable action;
}
