package ObriLia;

/**
 * Which types a row scan may detect in text values; what is not detected stays a string.
 */
public class TypeDetectionOptions {
  public boolean detectBooleans;
  public boolean detectIntegers;
  public boolean detectDecimals;
  public boolean detectDates;
  public boolean detectTimes;
  public boolean detectTimestamps;

  /** Turns every detection off. */
  public void reset() {
    // The chained assignment sets all six flags to false. The fields also start out false.
    detectBooleans = detectIntegers = detectDecimals = detectDates = detectTimes = detectTimestamps = false;
  }
}
