package ObriLia;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import javax.crypto.Cipher;

/**
 * Encrypts in CTR mode from a position in the data: the bytes written are those that encrypting
 * the whole data from its start would give from that position on, so a part can be rewritten in
 * place. No header is written.
 */
public class PositionalEncoder extends StreamEncoder {
  private final long position;

  public PositionalEncoder(OutputStream out, CryptoConfig config, long position) {
    super(out, config);
    this.position = position;
  }

  @Override
  protected Cipher start() throws IOException {
    byte[] iv = config.getIv();
    // The counter block of the position's block is the IV plus the block number.
    byte[] counter = new BigInteger(1, iv).add(BigInteger.valueOf(position / iv.length)).toByteArray();
    // toByteArray drops leading zeros, may add a sign byte, and grows by a byte when the sum
    // carries past the top. The copy keeps the low iv.length bytes, right-aligned, so the counter
    // wraps.
    byte[] block = new byte[iv.length];
    int length = Math.min(counter.length, block.length);
    System.arraycopy(counter, counter.length - length, block, block.length - length, length);
    Cipher cipher = config.createCipher("CTR/NoPadding", block);
    // Skips the keystream up to the position inside its block. With a 16-byte IV and position 40,
    // block 2 is used and 8 bytes are skipped.
    cipher.update(new byte[(int) (position % iv.length)]);
    return cipher;
  }
}
