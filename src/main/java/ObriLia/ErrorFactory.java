package ObriLia;

import java.text.MessageFormat;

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

  public static String formatMessage(String message, Object[] args) {
    return args == null || args.length == 0 ? message : new MessageFormat(message.replace("'", "''")).format(args);
  }
}
