package R2;

/**
 * A call with two arguments; invoke returns its value.
 */
public interface p {
    Object invoke(Object p1, Object p2);
}
