package ObriLia;

import java.util.Arrays;

import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Base of the 8-byte block ciphers: runs the subclass's one-block transform ({@link #processBlock},
 * on {@link #block} in place) over the data, chained from the IV (CBC) and padded (PKCS#5) when the
 * subclass sets {@link #chained} and {@link #padded}. Mode 3 or 4 encrypts, any other mode decrypts.
 */
abstract class BlockCipher {
  protected byte[] block;
  protected int mode;
  protected boolean chained;
  protected boolean padded;
  private final byte[] iv;

  /**
   * The join mode and flags are taken as the subclasses pass them and not read: chaining and
   * padding follow the two fields.
   */
  BlockCipher(byte[] iv, int blockSize, int ivSize, int mode, int joinMode, int flags) {
    this.block = new byte[blockSize];
    // The caller's array is copied, padded with zeros or cut to ivSize.
    this.iv = iv == null ? new byte[ivSize] : Arrays.copyOf(iv, ivSize);
    this.mode = mode;
  }

  /** Transforms {@link #block} in place, in the direction that {@link #mode} gives. */
  protected abstract void processBlock() throws Exception;

  /** A cipher of the same kind, mode and padding, keyed with key and starting from iv. */
  public BlockCipher init(byte[] key, byte[] iv) throws Exception {
    // Each subclass needs a (key, iv, mode, joinMode, flags) constructor. That constructor sets
    // chained; padded is copied over here.
    BlockCipher keyed = getClass().getDeclaredConstructor(byte[].class, byte[].class, int.class, int.class, int.class)
        .newInstance(key, iv, mode, 0, 0);
    keyed.padded = padded;
    return keyed;
  }

  /** Encrypts or decrypts one whole message, starting from the IV. */
  public byte[] process(byte[] data, int offset, int length) throws Exception {
    int size = block.length;
    boolean encrypt = mode == 3 || mode == 4;
    // Padding always adds 1 to size bytes: with size 8, 13 bytes give 16 and 16 bytes give 24.
    int total = encrypt && padded ? (length / size + 1) * size : length;
    if (total % size != 0) {
      throw new CodecException(1012, "Data length is not a multiple of the block size.");
    }
    // Copying past the end of data fills with zeros, which the next line overwrites with the pad.
    byte[] out = Arrays.copyOfRange(data, offset, offset + total);
    // Each pad byte holds the pad count (PKCS#5). The range is empty when nothing is padded.
    Arrays.fill(out, length, total, (byte) (total - length));
    byte[] chain = iv.clone();
    for (int i = 0; i < total; i += size) {
      System.arraycopy(out, i, block, 0, size);
      // When decrypting, the ciphertext of this block, taken before the transform, chains into the
      // next block.
      byte[] input = block.clone();
      for (int j = 0; chained && encrypt && j < size; j++) {
        block[j] ^= chain[j];
      }
      processBlock();
      for (int j = 0; chained && !encrypt && j < size; j++) {
        block[j] ^= chain[j];
      }
      // The next chain is this block's ciphertext: the output when encrypting, the input when
      // decrypting.
      chain = encrypt ? block.clone() : input;
      System.arraycopy(block, 0, out, i, size);
    }
    if (encrypt || !padded) {
      return out;
    }
    // The last byte gives the pad length, which must be 1 to size. Empty data gives 0 and fails.
    int pad = total == 0 ? 0 : out[total - 1] & 0xff;
    if (pad < 1 || pad > size) {
      throw new CodecException(1013, "Invalid padding.");
    }
    return Arrays.copyOf(out, total - pad);
  }

  /** Runs a BouncyCastle engine, keyed with key, over one block in place. */
  static void runEngine(org.bouncycastle.crypto.BlockCipher engine, boolean encrypt, byte[] key, byte[] block) {
    engine.init(encrypt, new KeyParameter(key));
    engine.processBlock(block, 0, block, 0);
  }
}
