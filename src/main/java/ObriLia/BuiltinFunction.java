/*
 * Evaluates a named function on a scan row. Each argument is evaluated and turned to text, and a
 * NULL argument ends the call with NULL. The upper-cased name then picks the branch: EXPR builds a
 * BinaryExpression of constants for the row to evaluate, XML_EXTRACT hands the texts to
 * FlattenXmlFunction, and the JSON functions read the path in the second text from the first text
 * with JsonPath.
 */
package ObriLia;

import com.jayway.jsonpath.JsonPath;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A JSON function of a cached query computed on a row (JsonFunctionMapper): JSON_EXTRACT(json,
 * path) gives the value the JSON path selects (JSON text for an object or array); JSON_COUNT,
 * JSON_SUM, JSON_MIN, JSON_MAX and JSON_AVG(json, path) count or reduce the numbers it selects;
 * XML_EXTRACT(xml, xpath [, separator]) is FlattenXmlFunction's; EXPR(operator, left, right) is
 * left operator right. NULL gives NULL.
 */
public class BuiltinFunction implements Function {
  private final String name;
  private final List<Function> arguments;

  public BuiltinFunction(FunctionCall call, String name, List<Function> arguments) {
    this.name = name;
    this.arguments = arguments;
  }

  @Override
  public ExprValue evaluate(ScanRow context) throws Exception {
    String[] values = new String[arguments.size()];
    for (int i = 0; i < values.length; i++) {
      ExprValue value = arguments.get(i).evaluate(context);
      if (value.isNull()) {
        return TypedValue.of(null);
      }
      values[i] = String.valueOf(value.getValue());
    }
    String function = name.toUpperCase();
    if (function.equals("EXPR")) {
      // The first argument's text is matched against each operator's SQL text, ignoring case.
      // Arguments 1 and 2 are evaluated again, so the constants keep their values rather than
      // their text.
      Operator op = java.util.Arrays.stream(Operator.values()).filter(o -> o.getSql().equalsIgnoreCase(values[0])).findFirst().get();
      return context.evaluate(new BinaryExpression(op, new Constant(TypedValue.of(arguments.get(1).evaluate(context).getValue())),
          new Constant(TypedValue.of(arguments.get(2).evaluate(context).getValue()))));
    }
    if (function.equals("XML_EXTRACT")) {
      return TypedValue.of(new FlattenXmlFunction().evaluate(values));
    }
    // Only the JSON functions and unknown names reach this check, since EXPR and XML_EXTRACT
    // return above.
    if (values.length != 2) {
      throw new ScriptException(name, "The function " + name + " takes 2 arguments, not " + values.length + ".");
    }
    Object selected = JsonPath.parse(values[0]).read(values[1]);
    if (function.equals("JSON_EXTRACT")) {
      return TypedValue.of(selected instanceof String || selected instanceof Number || selected == null ? selected
          : JsonPath.parse(selected).jsonString());
    }
    List<BigDecimal> numbers = new ArrayList<BigDecimal>();
    // A list is reduced element by element, a single value as a list of one, and null as an empty
    // list. On an empty list JSON_COUNT gives 0, and MIN, MAX and AVG give NULL.
    for (Object item : selected instanceof List ? (List<?>) selected : selected == null ? List.<Object>of() : List.of(selected)) {
      numbers.add(new BigDecimal(item.toString()));
    }
    switch (function) {
      case "JSON_COUNT": return TypedValue.of(numbers.size());
      case "JSON_SUM": return TypedValue.of(numbers.stream().reduce(BigDecimal.ZERO, BigDecimal::add));
      case "JSON_MIN": return TypedValue.of(numbers.stream().min(BigDecimal::compareTo).orElse(null));
      case "JSON_MAX": return TypedValue.of(numbers.stream().max(BigDecimal::compareTo).orElse(null));
      // For example, 1, 2 and 4 sum to 7, and 7 divided by 3 gives 2.333333333333333, 16 digits
      // under DECIMAL64.
      case "JSON_AVG": return TypedValue.of(numbers.isEmpty() ? null : numbers.stream().reduce(BigDecimal.ZERO, BigDecimal::add)
          .divide(BigDecimal.valueOf(numbers.size()), java.math.MathContext.DECIMAL64));
      default: throw new ScriptException(name, "The driver has no implementation of the function " + name + ".");
    }
  }
}
