package R2;

/**
 * A deferred call with no argument; a() runs it and returns its value.
 */
public interface a_2 {
    Object a();
}
