package ObriLia;

/**
 * Told of the errors of a connection's transport.
 */
public interface ErrorListener {
  /**
   * The transport reports a failure as a code and a message.
   */
  void onError(int code, String message);

  void onException(CodecException exception);
}
