package ObriLia;

/**
 * Base of the message digests: the subclass takes data with update and gives the hash with digest.
 */
public abstract class DigestBase implements Cloneable {
  /** Length of the hash in bits. */
  protected int digestLength;
  /** The last hash that digest gave. */
  protected byte[] digestOutput;

  public abstract void reset();

  protected abstract void update(byte[] data, int offset, int count);

  /**
   * The hash is digestLength bits long, so a 256-bit digest is 32 bytes.
   */
  protected abstract byte[] digest();
}
