package ObriLia;

/**
 * A formatter: a function on text that SQL calls as NAME(args) and a script as [value |
 * name(params)], where the value is the first argument. Its info (rsb:info) names and describes
 * it; an implementation writes one of the three evaluate forms (a script passes all the values of
 * its attribute to the third, which passes the first on).
 */
public interface ScalarFunction2 {
  String getInfo();

  /** The result for the arguments, the first being the value. */
  default String evaluate(String[] args) throws ScriptException {
    // Splits off the value: {"a","b","c"} gives value {"a"} and params {"b","c"}; no arguments
    // give both empty.
    String[] params = new String[Math.max(0, args.length - 1)];
    System.arraycopy(args, Math.min(1, args.length), params, 0, params.length);
    return evaluate(args.length == 0 ? new String[0] : new String[] {args[0]}, params);
  }

  /** The result for the value and the formatter's parameters. */
  default String evaluate(String value, String[] params) throws ScriptException {
    String[] args = new String[params.length + 1];
    args[0] = value;
    System.arraycopy(params, 0, args, 1, params.length);
    return evaluate(args);
  }

  /** The result for the values of an attribute (an array) and the formatter's parameters. */
  default String evaluate(String[] values, String[] params) throws ScriptException {
    // Only the first value is passed on; an empty array passes null. The three defaults call one
    // another in a circle, so an implementation that writes none recurses until the stack
    // overflows.
    return evaluate(values.length == 0 ? (String) null : values[0], params);
  }
}
