package dispatch;

/**
 * An action waiting to run once; null when there is none.
 */
public final class PendingAction {
    public Runnable action;
}
