/*
 * Adds the non-FIPS calls to the shared engine calls: streamed input through update or process,
 * ended by finish, plus padding, OAEP and strict settings, one-shot doFinal, signature verify,
 * digests and byte comparison.
 */
package ObriLia;

/**
 * The crypto engine outside FIPS mode: streamed data, padding and checking settings, digests.
 */
public interface DefaultCryptoEngine extends CryptoEngine {
  /**
   * Narrows the shared generate's Object result to a CryptoKey.
   */
  @Override
  CryptoKey generate(boolean key) throws CodecException;

  void update(byte[] data);

  void process(byte[] data);

  byte[] finish(boolean withLength, boolean padding);

  boolean isReady();

  void setPadding(boolean padding);

  void setOaep(boolean oaep);

  void setStrict(boolean strict);

  boolean isVerified();

  byte[] doFinal(byte[] data) throws CodecException;

  boolean verify(byte[] data, byte[] signature) throws CodecException;

  byte[] digest(byte[] data) throws CodecException;

  boolean matches(byte[] input, byte[] reference) throws CodecException;
}
