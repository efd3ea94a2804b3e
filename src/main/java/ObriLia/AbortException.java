package ObriLia;

/**
 * An error that passes through the ops unchanged, with no retry or token handling.
 */
public class AbortException extends ScriptException {
  /**
   * Uses the code rsb:abort and a fixed message.
   */
  public AbortException() {
    this("rsb:abort", "The operation was aborted.");
  }

  public AbortException(String code, String message) {
    super(code, message);
  }
}
