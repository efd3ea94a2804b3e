package ObriLia;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/** The options of a dialect, keyed by DialectOption. Setting null removes an option. */
public class DialectOptions {
  /**
   * Each single get or set is synchronized; EnumMap refuses a null key.
   */
  private final Map<DialectOption, Object> values =
      Collections.synchronizedMap(new EnumMap<DialectOption, Object>(DialectOption.class));

  public void set(DialectOption option, Object value) {
    if (value == null) {
      values.remove(option);
    } else {
      values.put(option, value);
    }
  }

  /** The option's value, or null when it is not set. */
  public Object get(DialectOption option) {
    return values.get(option);
  }

  /** The option as a boolean: a Boolean, or a string "true"/"false" (any case); else the default. */
  public boolean getBoolean(DialectOption option, boolean defaultValue) {
    Object value = values.get(option);
    if (value instanceof Boolean) {
      return (Boolean) value;
    }
    // Only "true" or "false" text counts, in any case; "yes" or "1" gives the default.
    if (value instanceof String && ("true".equalsIgnoreCase((String) value) || "false".equalsIgnoreCase((String) value))) {
      return Boolean.parseBoolean((String) value);
    }
    return defaultValue;
  }
}
