package ObriLia;

/**
 * Compatibility switches that bring back earlier behaviours. All are off unless named in the
 * system property "ObriLia.compat" (a comma-separated list of numbers, e.g. "40,41").
 * 40: a record pushed with CallOptions.reuseRecords is detached and the producer's record cleared,
 *     instead of queued as it is (OperationIterator.onRecord).
 * 41: drained records are emitted through one output record that each is merged into, instead of
 *     one by one (OperationIterator.executeBatch).
 */
public class Compat {
  private Compat() {
  }

  public static boolean isEnabled(int feature) {
    String list = System.getProperty("ObriLia.compat");
    if (list == null) {
      return false;
    }
    for (String part : list.split(",")) {
      if (part.trim().equals(String.valueOf(feature))) {
        return true;
      }
    }
    return false;
  }
}
