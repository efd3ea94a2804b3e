package ObriLia;

/**
 * An error raised while running an op or a script; the code names the component that failed.
 */
public class ScriptException extends RuntimeException {
  private final String code;

  public ScriptException(String code, String message) {
    this(code, message, null);
  }

  public ScriptException(String code, String message, Throwable cause) {
    super(message, cause);
    this.code = code;
  }

  public String getCode() {
    return code;
  }
}
