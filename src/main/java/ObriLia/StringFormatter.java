package ObriLia;

/**
 * Trims text: with no characters given, blanks from both ends; else the characters given. Its static
 * format fills a pattern with a value.
 */
public class StringFormatter {
  /**
   * The value written into the pattern as String.format does ("%s", "%5s" ...); a pattern that does
   * not fit the value is an error with the code given.
   */
  public static String format(int error, String pattern, String value) {
    try {
      return String.format(pattern, value);
    } catch (java.util.IllegalFormatException e) {
      throw new CodecException(error, "Invalid format pattern " + pattern + ": " + e.getMessage());
    }
  }

  public String format(String value, String[] chars) {
    if (value == null || chars.length == 0) {
      return value == null ? null : value.trim();
    }
    int start = 0;
    int end = value.length();
    while (start < end && chars[0].indexOf(value.charAt(start)) >= 0) {
      start++;
    }
    while (end > start && chars[0].indexOf(value.charAt(end - 1)) >= 0) {
      end--;
    }
    return value.substring(start, end);
  }
}
