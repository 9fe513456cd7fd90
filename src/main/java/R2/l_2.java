package R2;

/**
 * A call with one argument; invoke returns its value.
 */
public interface l_2 {
    Object invoke(Object p1);
}
