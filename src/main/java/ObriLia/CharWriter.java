package ObriLia;

/**
 * Receives a range of characters from a buffer.
 */
public interface CharWriter {

    /**
     * Writes len characters of cbuf starting at off.
     */
    void write(char[] cbuf, int off, int len) throws Exception;
}
