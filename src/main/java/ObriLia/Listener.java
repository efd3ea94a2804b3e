package ObriLia;

/**
 * Told of the progress of a result as its rows are read.
 */
public interface Listener {
}
