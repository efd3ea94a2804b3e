package ObriLia;

/**
 * Decides what HarperDB evaluates: every function except those registered in
 * LocalFunctionRegistry, which the driver evaluates itself. Names missing from the function table
 * are left to the source too (DialectOption.SourceResolvesFunctions is "UnregisteredFunction").
 */
public class HarperDbSourceEvaluator {
  /** Whether HarperDB evaluates the function of this name (ignoring case). */
  public boolean evaluatesFunction(String name) {
    return name != null && LocalFunctionRegistry.get(name) == null;
  }
}
