package ObriLia;

/**
 * Carries another exception through code that only throws ScriptException.
 */
public class WrappedException extends ScriptException {
  public WrappedException(String message) {
    super("Core", message);
  }

  public WrappedException(Throwable cause) {
    // The cause's message becomes this exception's message and may be null.
    super("Core", cause.getMessage(), cause);
  }
}
