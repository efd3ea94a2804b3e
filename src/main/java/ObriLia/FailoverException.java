package ObriLia;

/**
 * A server of a cluster failed in a way that moving to another server can mend.
 */
public class FailoverException extends Exception {
  public FailoverException(String message, Throwable cause) {
    // Checked, so a caller must handle it or declare it.
    super(message, cause);
  }
}
