package ObriLia;

/**
 * The evaluator of the HarperDB source, as FromEvaluator holds it: HarperDB evaluates the
 * statements the pipeline passes on, with every function not registered in LocalFunctionRegistry,
 * and its values convert through the dialect's registered converter.
 */
public class HarperDbSourceEvaluator {
  /**
   * The registered converter is fetched on each call, not kept.
   */
  public ValueConverter getConverter() {
    return ValueConverterRegistry.getConverter();
  }

  /** True when HarperDB computes the function: the driver has no local one of that name. */
  public boolean evaluates(FunctionCall function) {
    // Any name without a local function goes to HarperDB.
    return LocalFunctionRegistry.get(function.getName()) == null;
  }
}
