package ObriLia;

import java.util.List;

/** A JSON function over the values a JSON path selects (JSON_EXTRACT, JSON_COUNT, JSON_SUM, JSON_MIN, JSON_MAX), named as its call spells it. */
public class AggregateFunction extends BuiltinFunction {
  /**
   * Passes the call, name and arguments to BuiltinFunction as given.
   */
  public AggregateFunction(FunctionCall call, String name, List<Function> arguments) {
    super(call, name, arguments);
  }
}
