/*
 * Reads a Snappy framed stream chunk by chunk, checking each chunk's masked CRC-32C and gathering
 * the data in a growable buffer that read calls drain from the front. Each chunk is a header byte,
 * a three-byte little-endian length, then the body. Compressed chunks are unpacked through
 * PlainReader, uncompressed ones are copied, and identifier and reserved skippable chunks are
 * skipped. verifyIdentifier can be called first to consume and check the leading identifier chunk.
 */
package ObriLia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32C;

public class SnappyFramedInputStream extends InputStream {

    private boolean closeSource = false;
    private InputStream source = null;
    private GrowableByteBuffer buffer = null;

    /**
     * Stream identifier chunk
     */
    public static final byte[] STREAM_IDENTIFIER = new byte[] { -1, 6, 0, 0, 's', 'N', 'a', 'P', 'p', 'Y' };

    public SnappyFramedInputStream(InputStream source) {
        this.buffer = new GrowableByteBuffer();
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        // A negative result from the array read means end of stream; otherwise the byte is widened
        // to 0..255 so a 0xff byte is not mistaken for -1.
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int offset, int length) throws IOException {

        // Chunks are decoded until the buffer holds length bytes or the source ends, so a call
        // returns fewer bytes than requested, or -1, only at the end.
        while(buffer.size() < length) {
            if(!readChunk()) {
                break;
            }
        }


        byte[] buf = buffer.getBuffer();
        // Example: with 10 bytes buffered, a request for 4 copies the first 4 and leaves 6; a
        // request for 16 returns all 10 and empties the buffer.
        if(length >= buffer.size()) {

            int read = buffer.size();
            System.arraycopy(buf, 0, bytes, offset, read);
            buffer.clear();
            // -1 is returned only for a positive request that found nothing, so a zero-length read
            // returns 0.
            return read == 0 && length > 0 ? -1 : read;

        } else {
            System.arraycopy(buf, 0, bytes, offset, length);
            buffer.remove(0, length);
            return length;
        }
    }

    public void verifyIdentifier() throws IOException {
        byte[] identifer = new byte[STREAM_IDENTIFIER.length];
        // Reads exactly as many bytes as the identifier holds and throws at the first mismatch or
        // on an early end of stream.
        readFully(identifer);

        for(int i = 0; i < identifer.length; i ++) {
            if (identifer[i] != STREAM_IDENTIFIER[i]) {
                throw new FrameFormatException("Invalid Identifier frame.");
            }
        }
    }

    public void setCloseSource(boolean closeSource) {
        this.closeSource = closeSource;
    }

    @Override
    public void close() {
        // FrameFormatException is thrown from a close with no throws clause, so it is unchecked,
        // and the IOException is wrapped in it.
        if(closeSource) {
            try {
                source.close();
            } catch(IOException ex) {
                throw new FrameFormatException(ex);
            }
        }
    }

    /**
     * read a stream chunk
     * @return false at the end of the source
     * @throws IOException
     */
    private boolean readChunk() throws IOException {

        int headerByte = source.read();
        if(headerByte < 0) {
            return false;
        }

        byte[] chunkLengthBytes = new byte[3];
        readFully(chunkLengthBytes);
        // Example: length bytes 0x10, 0x02, 0x00 give 0x10 | 0x200 = 528.
        int chunkLength = ((int)chunkLengthBytes[0] & 0xff) | (((int)chunkLengthBytes[1] & 0xff) << 8) |
                (((int)chunkLengthBytes[2] & 0xff) << 16);


        if(headerByte == 0xff) {
            // stream identifier
            source.skip(chunkLength);
        } else if(headerByte == 0x00) {
            // compressed data

            byte[] bff = new byte[4];
            readFully(bff);

            // The stored CRC is little-endian and is compared with the masked CRC of the decoded
            // data, not of the raw chunk bytes.
            long crc = (long)((long)bff[0] & 0xff) | (long)(((long)bff[1] & 0xff) << 8)
                    | (long)(((long)bff[2] & 0xff) << 16) | (long)(((long)bff[3] & 0xff) << 24);

            // The length counts the 4 CRC bytes, so the data length is chunkLength - 4 and
            // anything shorter is rejected.
            if(chunkLength < bff.length) {
                throw new FrameFormatException("Invalid chunk length.");
            }

            byte[] dst = new byte[chunkLength - bff.length];
            readFully(dst);

            InputStream src = new ByteArrayInputStream(dst);
            PlainReader buf = new PlainReader(src);
            buf.verifyIdentifier();

            // the framing format limits uncompressed chunk data to 65536 bytes
            long uncompressedLength = buf.remaining() & 0xffffffffL;
            if(uncompressedLength > 65536L) {
                throw new FrameFormatException("Invalid uncompressed length.");
            }

            // The CRC covers only the size bytes actually read into this array.
            byte[] compressed = new byte[(int)uncompressedLength];
            int size = buf.read(compressed);

            CRC32C crc32 = new CRC32C();
            crc32.update(compressed, 0, size);

            long expect = maskCrc(crc32.getValue());
            if(expect != crc) {
                throw new FrameFormatException("CRC failed.");
            }

            // append into buffer.
            buffer.append(compressed, 0, size);

        } else if(headerByte == 0x01) {
            // uncompressed data

            byte[] bff = new byte[4];
            readFully(bff);

            long crc = (long)((long)bff[0] & 0xff) | (long)(((long)bff[1] & 0xff) << 8)
                    | (long)(((long)bff[2] & 0xff) << 16) | (long)(((long)bff[3] & 0xff) << 24);

            if(chunkLength < bff.length) {
                throw new FrameFormatException("Invalid chunk length.");
            }

            byte[] uncompressed = new byte[chunkLength - bff.length];
            readFully(uncompressed);

            CRC32C crc32 = new CRC32C();
            crc32.update(uncompressed, 0, uncompressed.length);
            long expect = maskCrc(crc32.getValue());

            if(expect != crc) {
                throw new FrameFormatException("CRC failed.");
            }

            // append into buffer.
            buffer.append(uncompressed);

        } else if(0x80 <= headerByte && headerByte <= 0xfe) {
            // reserved skippable or padding

            // skip
            source.skip(chunkLength);

        } else if(0x02 <= headerByte && headerByte <= 0x7f) {
            // reserved unskippable
            throw new FrameFormatException("Snappy format error, unskippable block");

        }
        // Every header value from 0 to 255 falls into one branch, so only an end of source before
        // a header returns false.
        return true;
    }

    public long maskCrc(long crc) {
        long tmp = (crc & (long)0xffffffffL);
        // Rotates the 32-bit value right by 15 bits; the left shift is not cut to 32 bits, but the
        // final mask drops those extra high bits, since the low 32 bits of the sum do not depend
        // on them.
        long ret = ((tmp >> 15) | (tmp << 17) & 0xffffffffFFFFFFFFL);

        // Example: crc 0x8000 shifts right to 1 and left to 0x100000000, so after the mask the
        // result is the added constant plus 1.
        ret += 0xa282ead8L;
        ret &= 0xffffffffL;
        return ret;
    }

    private void readFully(byte[] bytes) throws IOException {
        int offset = 0;
        int length = bytes.length;
        while(length > 0) {
            int read = source.read(bytes, offset, length);
            // A read of zero or less before the array is full throws, so callers get either every
            // byte or an exception.
            if(read <= 0) {
                throw new FrameFormatException("stream end");
            }

            offset += read;
            length -= read;
        }
    }
}
