package ObriLia;

/**
 * The events an SslConfig hands on to its user: data, certificates, messages and the connection's
 * state.
 */
public interface SslEventHandler {
  void onError(int code, String message);

  /**
   * The data is buffer[offset, offset + length); the array may hold more.
   */
  void onReceived(byte[] buffer, int offset, int length);

  void onSent(byte[] buffer, int offset, int length);

  void onConnected();

  void onDisconnected();

  void onClientCertificate(byte[] encoded, String fingerprint, String signingAlgorithm, String publicKeyAlgorithm, boolean[] keyUsage);

  void onServerCertificate(byte[] encoded, String fingerprint, String signingAlgorithm, String publicKeyAlgorithm, boolean[] keyUsage);

  void onMessage(String severity);
}
