package ObriLia;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import javax.crypto.Cipher;

/**
 * Encrypts what is written to it onto another stream: begin writes the stream's header, a fresh
 * random IV, then the data follows in CBC mode with PKCS#5 padding, which finish closes off.
 * Writing or finishing begins the stream where begin was not called.
 */
public class StreamEncoder extends OutputStream {
  protected final OutputStream out;
  protected final CryptoConfig config;
  private Cipher cipher = null;
  private boolean finished = false;

  public StreamEncoder(OutputStream out, CryptoConfig config) {
    this.out = out;
    this.config = config;
  }

  /** Writes the header and returns the cipher that the data goes through. */
  protected Cipher start() throws IOException {
    // Only the length of the configured IV is used; every stream gets fresh random bytes.
    byte[] iv = new byte[config.getIv().length];
    new SecureRandom().nextBytes(iv);
    // The IV is written unencrypted ahead of the data, so a reader takes it first.
    out.write(iv);
    return config.createCipher("CBC/PKCS5Padding", iv);
  }

  public void begin() throws IOException {
    // The header is written once; later calls change nothing.
    if (cipher == null) {
      cipher = start();
    }
  }

  @Override
  public void write(int b) throws IOException {
    // A single byte goes through the same path, so it also begins the stream.
    write(new byte[] {(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] data, int offset, int length) throws IOException {
    begin();
    byte[] encrypted = cipher.update(data, offset, length);
    // Nothing comes back while less than a block is held, so the write may add no bytes yet.
    if (encrypted != null) {
      out.write(encrypted);
    }
  }

  /** Writes the last block; the stream takes no more data after it. */
  public void finish() throws IOException {
    // Finishing a stream that had no writes still writes the IV and one padded block, because
    // PKCS#5 padding always adds at least one byte.
    begin();
    // doFinal runs only once; later calls only flush.
    if (!finished) {
      finished = true;
      try {
        out.write(cipher.doFinal());
      } catch (GeneralSecurityException e) {
        throw new IOException(e);
      }
    }
    out.flush();
  }

  @Override
  public void flush() throws IOException {
    out.flush();
  }

  @Override
  public void close() throws IOException {
    finish();
    out.close();
  }
}
