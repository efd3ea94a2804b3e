package ObriLia;

/**
 * The calls that both crypto engines take: key strength, state, keys and key wrapping. The engines
 * are the callers'; EngineAdapter routes to the FIPS one or the default one.
 */
public interface CryptoEngine {
  void setStrength(int strength);

  int getStrength();

  void reset();

  /**
   * Declared as Object here; DefaultCryptoEngine narrows the result to CryptoKey.
   */
  Object generate(boolean key) throws CodecException;

  void setKey(CryptoKey key) throws CodecException;

  void setLength(int length);

  /**
   * Every argument is handed to the engine as it is; the formats are the engine's.
   */
  byte[] wrap(CryptoKey key, String cipherSuite, byte[] spec, byte[] random, byte[] saltStart, byte[] iv, byte[] aad)
      throws CodecException;

  byte[] unwrap(CryptoKey key, int cipherMode, byte[] wrapped, byte[] cipherSuite, byte[] aad) throws CodecException;
}
