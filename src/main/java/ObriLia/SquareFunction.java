/*
 * SQUARE scalar function: it parses the first argument as a number and returns that number
 * multiplied by itself, as text. Arguments after the first are ignored.
 */
package ObriLia;

public class SquareFunction extends BaseFunction implements ScalarFunction2 {

  @Override
  public String getInfo() {
    return "<rsb:info title='SQUARE ( float_expression )' desc='Returns the square of the specified float value.'><ns prefix=SqlMath        name=http://www.vendor.example/formatters/string /><input name='float_expression' desc='The expression of type float.' required='true' /><output desc='The square of the specified float value.' xs:type='double'/></rsb:info>";
  }

  @Override
  public String evaluate(String[] args) throws ScriptException {
    if (args.length < 1) {
      throw ErrorFactory.create("SQUARE", "You must set one parameter.", new Object[0]);
    }

    // One-slot array that parseInto fills as an out-parameter.
    double[] d = new double[1];

    if (!NumberParser.parseInto(args[0], d)) {
      NumberParser.rejectValue("SQUARE", args[0]);
    }

    // String concatenation uses Java's double formatting, so 3 gives "9.0" and 1.5 gives "2.25".
    return "" + (d[0] * d[0]);
  }
}
