package ObriLia;

import java.util.Hashtable;
import java.util.Map;

/**
 * Applies call options (such as "@x-http-method" or "@info") to a context: each becomes a context
 * value, and its name is listed in the context's call options so that the contexts it makes for
 * other threads carry the value on.
 */
public class OptionApplier {
  private OptionApplier() {
  }

  /**
   * A null context or option table leaves everything as it is.
   */
  public static void apply(ExecutionContext context, Hashtable options) throws ScriptException {
    if (context == null || options == null) {
      return;
    }
    for (Object o : options.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      String name = String.valueOf(e.getKey());
      context.values.put(name, e.getValue());
      // Checking first keeps each name listed once when an option is applied again; the value is
      // still replaced.
      if (!context.callOptions.names.contains(name)) {
        context.callOptions.names.add(name);
      }
    }
  }
}
