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

  /**
   * With no characters given, blanks come off both ends as String.trim does; otherwise any
   * character found in any of the strings comes off either end. Example: " #ab# " with {"#", " "}
   * gives "ab".
   */
  public String format(String value, String[] chars) {
    if (value == null || chars.length == 0) {
      return value == null ? null : value.trim();
    }
    int start = 0;
    int end = value.length();
    while (start < end && contains(chars, value.charAt(start))) {
      start++;
    }
    // end > start keeps the two scans from crossing, so text made only of trim characters gives
    // "".
    while (end > start && contains(chars, value.charAt(end - 1))) {
      end--;
    }
    return value.substring(start, end);
  }

  private static boolean contains(String[] chars, char c) {
    for (String s : chars) {
      if (s.indexOf(c) >= 0) {
        return true;
      }
    }
    return false;
  }
}
