package ObriLia;

/**
 * Trims text: with no characters given, blanks from both ends; else the characters given.
 */
public class StringFormatter {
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
