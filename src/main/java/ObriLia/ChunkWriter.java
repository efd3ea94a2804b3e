/*
 * Receives one chunk of output as a byte range of an array and may throw.
 */
package ObriLia;

public interface ChunkWriter
{
    void write(final byte[] data, final int offset, final int length) throws Exception;
}
