package ObriLia;

/**
 * Events of a TLS port filter (SslPortFilter) to the connection it serves: the data it passes on,
 * the server's certificate, and the connection's state.
 */
public interface PortFilterListener {
  /**
   * The server's certificate in encoded form, with its fingerprint, its signing and public-key
   * algorithms, and its key-usage flags.
   */
  void onCertificate(byte[] encoded, String fingerprint, String signingAlgorithm, String publicKeyAlgorithm, boolean[] keyUsage);

  void onMessage(String severity);

  /** Data received through the filter; returns how many bytes were taken. */
  int onReceive(byte[] data, int offset, int length) throws CodecException;

  /** Data the filter sent. */
  void onSend(byte[] data, int offset, int length, int flags, int extra) throws CodecException;

  void onPacket(byte[] data);

  void onConnected();

  void onDisconnected(boolean connectionPool);

  void onReset();
}
