package callbacks;

/**
 * A call with one argument; invoke returns its value.
 */
public interface ResultCallback {
    Object invoke(Object p);
}
