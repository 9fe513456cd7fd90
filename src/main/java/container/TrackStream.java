package container;

/**
 * One track opened in an output container; the encoder writes its samples there.
 */
public interface TrackStream {
}
