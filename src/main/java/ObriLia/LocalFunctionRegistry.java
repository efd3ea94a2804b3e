package ObriLia;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/** The SQL functions the driver evaluates itself, found by name without regard to case. */
public final class LocalFunctionRegistry {
  private static final ConcurrentHashMap<String, ConstantValue> functions = new ConcurrentHashMap<String, ConstantValue>();

  private LocalFunctionRegistry() {
  }

  /** Registers the function under its name, replacing one of the same name. */
  public static void register(ConstantValue function) {
    functions.put(function.getName().toUpperCase(Locale.ROOT), function);
  }

  /** The function registered under the name, or null. */
  public static ConstantValue get(String name) {
    return name == null ? null : functions.get(name.toUpperCase(Locale.ROOT));
  }
}
