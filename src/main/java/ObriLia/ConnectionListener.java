/*
 * Callbacks for the stages of an HTTP exchange: connection state, transfer progress, the status
 * line, headers, cookies, redirects, the server certificate check, errors and log lines.
 */
package ObriLia;

/**
 * Events of an HTTP exchange, as HttpResponse fires them; direction 1 is the response.
 */
public interface ConnectionListener {
  void onConnected(int statusCode, String description);

  void onConnectionStatus(String connectionEvent, int statusCode, String description);

  void onDisconnected(int statusCode, String description);

  void onStartTransfer(int direction);

  void onTransfer(int direction, long bytesTransferred, int percentDone, byte[] text);

  void onEndTransfer(int direction);

  void onError(int errorCode, String description);

  void onHeader(String field, String value);

  /**
   * accept is an array, so the listener can write its answer back into it.
   */
  void onRedirect(String location, boolean[] accept);

  /**
   * The server certificate comes both as encoded bytes and as its subject and issuer in text.
   */
  void onServerAuthentication(byte[] certEncoded, String certSubject, String certIssuer, String status, boolean[] accept);

  void onSslStatus(String message);

  void onSetCookie(String name, String value, String expires, String domain, String path, boolean secure);

  void onStatus(String httpVersion, int statusCode, String description);

  void onLog(int logLevel, String message, String logType);
}
