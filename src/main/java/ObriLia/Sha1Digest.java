/*
 * Computes SHA-1 over data passed to update and returns the 20-byte result from digest. Input is
 * collected in a 64-byte buffer. processBlock expands each full buffer into the 80-word schedule
 * and mixes it into the five state words, while the message length in bits is kept as two ints.
 * digest pads the last block with that length and marks the object finished, so later digest calls
 * return the same bytes until reset. Both entry points throw CodecException when
 * LzmaDefaults.sha1Enabled is false.
 */
package ObriLia;

/// <exclude/>
/**
 * Implements the SHA-1 hash function.
 */
public class Sha1Digest extends DigestBase {
    private static final int[] ROUND_CONSTANTS = new int[] {0x5a827999, 0x6ed9eba1, 0x8f1bbcdc, 0xca62c1d6};

    /**
     * Only entries 0 to 4 hold state; clone copies all 20.
     */
    private int[] hState = new int[20];

    private int bufferLength = 0;
    private byte[] buffer = new byte[64];
    /**
     * Together with bitCountLow this forms the 64-bit message length in bits, high word first.
     */
    private int bitCountHigh = 0;
    private int bitCountLow = 0;
    private boolean finished = false;

    private int[] schedule = new int[80];

    public Sha1Digest() {
        digestLength = 160;
        reset();
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a new instance and copies each array element, so the copy and the original share
        // no arrays.
        Sha1Digest copy = new Sha1Digest();

        for (int i = 0; i < 20; i++) {
            copy.hState[i] = hState[i];

        }

        copy.bufferLength = bufferLength;

        for (int i = 0; i < buffer.length; i++) {
            copy.buffer[i] = buffer[i];

        }

        copy.bitCountHigh = this.bitCountHigh;
        copy.bitCountLow = this.bitCountLow;
        copy.finished = this.finished;

        for (int i = 0; i < schedule.length; i++) {
            copy.schedule[i] = this.schedule[i];
        }

        return copy;
    }

    @Override
    public void reset() {
        // Buffer bytes aren't cleared; bufferLength 0 means they are overwritten before being
        // read.
        this.bitCountLow = 0;
        this.bitCountHigh = 0;
        this.bufferLength = 0;
        // SHA-1 initial hash values
        this.hState[0] = 0x67452301;
        this.hState[1] = 0xefcdab89;
        this.hState[2] = 0x98badcfe;
        this.hState[3] = 0x10325476;
        this.hState[4] = 0xc3d2e1f0;
        this.finished = false;
    }

    @Override
    protected byte[] digest() {
        if (!LzmaDefaults.sha1Enabled) {
            throw new CodecException(702, "SHA1 is deprecated.");
        }

        // Padding runs only once; another digest call rebuilds the output from the finished state.
        if (!this.finished) {
            padBuffer();
            for (int i = 0; i < 64; i++) {
                buffer[i] = 0;
            }

            this.bitCountLow = 0;
            this.bitCountHigh = 0;
            this.finished = true;
        }

        digestOutput = new byte[20];
        for (int i = 0; i < 20; i++) {
            // Big-endian output: byte i comes from word i / 4, shifted by 24 for i % 4 = 0 down to
            // 0 for 3; e.g. i = 5 reads word 1 shifted right by 16.
            digestOutput[i] = (byte) (hState[i >>> 2] >>> (8 * (3 - (i & 3))));
        }

        return digestOutput;
    }

    @Override
    protected void update(byte[] data, int offset, int count) {
        if (!LzmaDefaults.sha1Enabled) {
            throw new CodecException(702, "SHA1 is deprecated.");
        }

        if (data == null) {
            throw new NullArgumentException("data");
        }

        while (count > 0) {
            // Copies only as much as fits; e.g. bufferLength 60 and count 10 copy 4 bytes, process
            // the block, then copy the remaining 6.
            int used = Math.min(count, 64 - this.bufferLength);
            MapUtils.copyBytes(data, offset, buffer, bufferLength, used);
            offset += used;
            count -= used;
            this.bufferLength += used;

            int newBitCountLow = this.bitCountLow + (used << 3);
            // A carry into the high word happens when the low word, read as unsigned, passes 2^32,
            // seen as a change from negative to non-negative.
            if ((this.bitCountLow < 0) && (newBitCountLow >= 0)) {
                this.bitCountHigh++;
                if (this.bitCountHigh == 0) {
                    return;
                }
            }
            this.bitCountLow = newBitCountLow;

            // processBlock sets bufferLength back to 0, so the next pass fills a fresh block.
            if (this.bufferLength == 64) {
                processBlock();
            }
        }
    }
    
    private void processBlock() {
        // load the block as 16 big-endian words
        for (int i = 0; i < 16; i++) {
            int offset = i * 4;
            // The masks drop the sign extension of Java's signed bytes; e.g. byte 0x80 shifted
            // left would otherwise set every higher bit.
            this.schedule[i] = (this.buffer[offset]) << 24 & 0xFF000000;
            this.schedule[i] |= (this.buffer[offset+1]) << 16 & 0x00FF0000;
            this.schedule[i] |= (this.buffer[offset+2]) << 8 & 0x0000FF00;
            this.schedule[i] |= (this.buffer[offset+3]) & 0x000000FF;
        }

        // expand the schedule to 80 words
        for (int i = 16; i < 80; i++) {
            int n = this.schedule[i - 3] ^ this.schedule[i - 8] ^ this.schedule[i - 14] ^ this.schedule[i - 16];
            // Rotate left by one bit.
            this.schedule[i] = n << 1 | n >>> 31;
        }

        int a = this.hState[0], b = this.hState[1], c = this.hState[2], d = this.hState[3], e = this.hState[4];
        for (int i = 0; i < 20; i++)
        {
            // Rounds 0-19 use the choose function, 20-39 parity, 40-59 majority and 60-79 parity
            // again, each with its own constant; a is rotated left 5 and b left 30.
            int temp = ((a << 5 | a >>> 27) + ((b & c) | (~b & d)) + e + this.schedule[i] + ROUND_CONSTANTS[0]);
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = temp;
        }
        for (int i = 20; i < 40; i++)
        {
            int temp = ((a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.schedule[i] + ROUND_CONSTANTS[1]);
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = temp;
        }
        for (int i = 40; i < 60; i++)
        {
            int temp = ((a << 5 | a >>> 27) + ((b & c) | (b & d) | (c & d)) + e + this.schedule[i] + ROUND_CONSTANTS[2]);
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = temp;
        }
        for (int i = 60; i < 80; i++)
        {
            int temp = ((a << 5 | a >>> 27) + (b ^ c ^ d) + e + this.schedule[i] + ROUND_CONSTANTS[3]);
            e = d; d = c; c = (b << 30 | b >>> 2); b = a; a = temp;
        }
        // int overflow makes these additions modulo 2^32, as SHA-1 requires.
        this.hState[0] += a;
        this.hState[1] += b;
        this.hState[2] += c;
        this.hState[3] += d;
        this.hState[4] += e;
        this.bufferLength = 0;
    }

    /**
     * Writes the 0x80 marker, zeros, and the 8-byte bit count at offsets 56-63. More than 55 used
     * bytes leave no room for the marker and length together, so an extra block is processed; e.g.
     * at 60 the marker goes at 60, zeros fill to 63, then a block of zeros up to 56 follows.
     */
    private void padBuffer() {
        // add the padding bit (0x80 === 10000000) if there is a space or if not we add to the next 512 block
        if (this.bufferLength > 55) {
            this.buffer[this.bufferLength++] = (byte) 0x80;
            while (this.bufferLength < 64) {
                this.buffer[this.bufferLength++] = 0;
            }
            processBlock();
            // processBlock has reset bufferLength to 0, so this fills the new block from its
            // start.
            while (this.bufferLength < 56) {
                this.buffer[this.bufferLength++] = 0;
            }
        } else {
            this.buffer[this.bufferLength++] = (byte) 0x80;
            while (this.bufferLength < 56) {
                this.buffer[this.bufferLength++] = 0;
            }
        }
        // we add the length
        this.buffer[56] = (byte) (this.bitCountHigh >>> 24);
        this.buffer[57] = (byte) (this.bitCountHigh >>> 16);
        this.buffer[58] = (byte) (this.bitCountHigh >>> 8);
        this.buffer[59] = (byte) (this.bitCountHigh);
        this.buffer[60] = (byte) (this.bitCountLow >>> 24);
        this.buffer[61] = (byte) (this.bitCountLow >>> 16);
        this.buffer[62] = (byte) (this.bitCountLow >>> 8);
        this.buffer[63] = (byte) (this.bitCountLow);
        processBlock();
    }
}
