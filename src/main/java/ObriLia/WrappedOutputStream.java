/*
 * An OutputStream adapter that forwards each write, flush, finish and close to a StreamBuffer. The
 * second constructor builds that buffer around a StreamEncoder over the given stream and crypto
 * settings.
 */
package ObriLia;

import java.io.IOException;
import java.io.OutputStream;

class WrappedOutputStream extends OutputStream implements ExtendedOutput {
    protected StreamBuffer buffer;

    /**
     * Leaves buffer null, and every method dereferences it, so buffer must be assigned before use.
     */
    public WrappedOutputStream() {
    }

    @Override
    public void writeLong(long val) {
        this.buffer.writeLong(val);
    }

    public WrappedOutputStream(OutputStream stream, StreamOptions options, String description, CryptoConfig cryptoConf) {
        this.buffer = new StreamBuffer(new StreamEncoder(stream, cryptoConf), options, description);
    }

    @Override
    public void writeBoolean(boolean val) {
        this.buffer.writeBoolean(val);
    }

    /**
     * Casts the buffer to ByteWriter, so the buffer must implement that type.
     */
    @Override
    public void writeByte(int val) {
        ((ByteWriter) this.buffer).writeByte(val);
    }

    @Override
    public void setFlag(boolean isSet) {
        // The flag is stored on the buffer's options object, not on this stream.
        this.buffer.getOptions().setFlag(isSet);
    }

    @Override
    public void writeBlock(ByteBlock data) throws IOException {
        this.buffer.writeBlock(data);
    }

    @Override
    public void flushBuffer() throws IOException {
        this.buffer.flush();
    }

    @Override
    public void write(byte[] data, int offset, int len) throws IOException {
        this.buffer.write(data, offset, len);
    }

    @Override
    public void write(int val) throws IOException {
        // A single byte takes the same path as the array write. The cast keeps only the low 8
        // bits, so 0x1FF writes 0xFF.
        byte[] data = new byte[1];
        data[0] = (byte) val;
        this.write(data, 0, 1);
    }

    @Override
    public void finishBuffer() throws IOException {
        this.buffer.finish();
    }

    @Override
    public void close() throws IOException {
        this.buffer.close();
    }

    @Override
    public void writeString(String val) {
        this.buffer.writeString(val);
    }
}
