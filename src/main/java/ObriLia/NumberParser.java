package ObriLia;

/**
 * Reads numbers from the text of function arguments.
 */
public final class NumberParser {
  private NumberParser() {
  }

  /** Puts the number the text holds into value[0]; false when the text holds none. */
  public static boolean parseInto(String text, double[] value) {
    try {
      // Surrounding spaces are trimmed, and "NaN" and "Infinity" count as numbers. Null text fails
      // here too, and on any failure value[0] is left unchanged.
      value[0] = Double.parseDouble(text.trim());
      return true;
    } catch (RuntimeException e) {
      return false;
    }
  }

  /** Refuses a value that is not a number, as the function's error. */
  public static void rejectValue(String function, String value) throws ScriptException {
    // Always throws; it never returns normally.
    throw new ScriptException(function, "The value '" + value + "' is not a number.");
  }
}
