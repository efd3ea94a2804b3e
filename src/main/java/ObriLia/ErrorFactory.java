package ObriLia;

/**
 * Makes the driver's errors: a message whose {0}, {1} ... are replaced by the arguments, under a
 * code that names the part that failed.
 */
public final class ErrorFactory {
  private ErrorFactory() {
  }

  public static ScriptException create(String code, String message, Object[] args) {
    return new ScriptException(code, formatMessage(message, args));
  }

  public static ScriptException createWithCause(String code, String message, Exception cause, Object[] args) {
    return new ScriptException(code, formatMessage(message, args), cause);
  }

  /** The error as a ScriptException: itself when it is one, else one with its message around it. */
  public static ScriptException wrap(Exception error) {
    // An existing ScriptException keeps its own code; any other error gets the code "Query".
    return error instanceof ScriptException ? (ScriptException) error
        : new ScriptException("Query", PlatformUtils.getMessage(error), error);
  }

  public static String formatMessage(String message, Object... args) {
    // Null args count as no arguments. Each argument becomes text by String.valueOf, so a null
    // argument shows as "null".
    String[] texts = new String[args == null ? 0 : args.length];
    for (int i = 0; i < texts.length; i++) {
      texts[i] = String.valueOf(args[i]);
    }
    return PlatformUtils.format(message, texts);
  }
}
