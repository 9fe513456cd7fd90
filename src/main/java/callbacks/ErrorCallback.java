package callbacks;

/**
 * A call with two arguments, such as an error code and its message; invoke returns its value.
 */
public interface ErrorCallback {
    Object invoke(Object p1, Object p2);
}
