package callbacks;

/**
 * A deferred call with no argument; call() runs it and returns its value.
 */
public interface Action {
    Object call();
}
