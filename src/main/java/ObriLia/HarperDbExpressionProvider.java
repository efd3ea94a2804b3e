package ObriLia;

import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * The HarperDB dialect's expression provider, registered with ExpressionFactory: the rules that
 * rewrite function calls into forms HarperDB or the driver takes, and the formatters the driver
 * computes as functions and scripts call as [value | name(...)], by name.
 */
public class HarperDbExpressionProvider {
  /**
   * The rules are kept in the order listed here; List.of makes the list unmodifiable.
   */
  private final List<FunctionRule> rules = List.of(new DateExtractFunction(), new TruncateFunction(),
      new CurrentTimeFunction(), new InsertFunctionTranslator());
  private final Hashtable<String, ScalarFunction2> functions = new Hashtable<String, ScalarFunction2>();

  public HarperDbExpressionProvider() {
    for (ScalarFunction2 function : new ScalarFunction2[] {new SquareFunction(), new TrimFunction(),
        new ToStringFormatter(), new FlattenXmlFunction(), new ReplaceFormatter(), new StartsWithFormatter(),
        new ArrayFindFormatter(), new DirectoryNameFunction(), new RadixConverter()}) {
      // Formatters are keyed by their class name in upper case with Locale.ROOT, so the default
      // locale cannot change the letters; getFunction upper-cases the same way.
      functions.put(PlatformUtils.getClassName(function).toUpperCase(Locale.ROOT), function);
    }
  }

  public List<FunctionRule> getRules() {
    return rules;
  }

  /** The formatter of that name (any case), or null. */
  public ScalarFunction2 getFunction(String name) {
    // A null name throws NullPointerException.
    return functions.get(name.toUpperCase(Locale.ROOT));
  }
}
