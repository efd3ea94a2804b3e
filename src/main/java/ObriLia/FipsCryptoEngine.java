package ObriLia;

/**
 * A crypto engine of FIPS mode: its final and verify calls also take an algorithm name.
 */
public interface FipsCryptoEngine extends CryptoEngine {
  /**
   * Like CryptoEngine's final call, with the algorithm named by the caller.
   */
  byte[] doFinal(byte[] data, String algorithm) throws CodecException;

  boolean verify(byte[] data, String algorithm, byte[] signature) throws CodecException;
}
