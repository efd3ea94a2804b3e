package ObriLia;

/**
 * The server refused the operation token: the token is to be refreshed or fetched anew.
 */
public class TokenAuthException extends ScriptException {
  public TokenAuthException(String code, String message) {
    // Used when the refusal carries no exception.
    super(code, message);
  }

  /** The cause is the server's refusal, when there is one. */
  public TokenAuthException(String code, String message, Exception cause) {
    super(code, message, cause);
  }
}
