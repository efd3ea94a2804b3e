package ObriLia;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine's numbered switches: compatibility switches that bring back earlier behaviours, and
 * feature flags. All are off unless named in the system property "ObriLia.compat" (a
 * comma-separated list of numbers, e.g. "40,41") or set with setFlag.
 * 1: a template is looked for among the generated (compiled) templates before the cache (TemplateRenderer).
 * 40: a record pushed with CallOptions.reuseRecords is detached and the producer's record cleared,
 *     instead of queued as it is (OperationIterator.onRecord).
 * 41: drained records are emitted through one output record that each is merged into, instead of
 *     one by one (OperationIterator.executeBatch).
 * BaseCodec.FEATURE_FLAG: SafeFormatter formats values.
 */
public class Compat {
  private static final ConcurrentHashMap<Integer, Boolean> flags = new ConcurrentHashMap<Integer, Boolean>();

  private Compat() {
  }

  public static boolean isEnabled(int feature) {
    Boolean set = flags.get(feature);
    // A value set with setFlag wins over the property, false included.
    if (set != null) {
      return set;
    }
    // The property is read on every call, so changing it takes effect at once.
    String list = System.getProperty("ObriLia.compat");
    if (list == null) {
      return false;
    }
    // An empty property turns nothing on.
    for (String part : list.split(",")) {
      // Entries are trimmed, so "40, 41" works; the match is on exact text, so "040" does not
      // enable 40.
      if (part.trim().equals(String.valueOf(feature))) {
        return true;
      }
    }
    return false;
  }

  /** Turns the switch on or off for the whole process, whatever the system property says. */
  public static void setFlag(int feature, boolean enabled) {
    flags.put(feature, enabled);
  }
}
