/*
 * Rewrites a two-argument EXTRACT(unit, value) call into DATEPART calls. A single unit such as
 * HOUR becomes one DATEPART(HOUR, value). A compound unit such as HOUR_SECOND becomes nested sums:
 * each earlier part is multiplied by 100 before the next part is added, and a trailing MICROSECOND
 * part is added after a multiplication by 1000000. The result carries the call's alias, or EXTRACT
 * when it has none. Unknown unit names throw the same invalid-parameter error, from rewrite or
 * from datePartCall.
 */
package ObriLia;

final class DateExtractFunction implements FunctionRule {
  private final static String EXTRACT_NAME = "EXTRACT";

  /**
   * Unit names passed as DATEPART's first argument; these same static instances are added to every
   * generated call.
   */
  private final static Constant SECOND_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "SECOND"));

  private final static Constant MINUTE_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "MINUTE"));

  private final static Constant HOUR_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "HOUR"));

  private final static Constant DAY_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "DAY"));

  private final static Constant WEEK_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "WEEK"));

  private final static Constant MONTH_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "MONTH"));

  private final static Constant QUARTER_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "QUARTER"));

  private final static Constant YEAR_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "YEAR"));

  private final static Constant MICROSECOND_UNIT = new Constant(
      new TypedValue(ValueType.STRING, "MICROSECOND"));

  /**
   * Multipliers used by scaleAddAndWrap: 1000000 leaves room for a microsecond count after the
   * preceding parts, and 100 leaves two decimal digits for the next part.
   */
  private final static Constant MICROSECOND_DIVISOR = new Constant(
      new TypedValue(ValueType.NUMBER, "1000000"));

  private final static Constant HUNDRED_DIVISOR = new Constant(
      new TypedValue(ValueType.NUMBER, "100"));

  @Override
  public Expression rewrite(Expression expression) throws Exception {
    FunctionCall c = (FunctionCall)expression;
    // Arguments are read by position; isApplicable has already required exactly two.
    String s = ((Expression)c.getArguments().get(0)).getValue().asString("");
    Expression e = (Expression)c.getArguments().get(1);

    // Example: minute 25, second 7, microsecond 500000 gives (25*100 + 7)*1000000 + 500000 =
    // 2507500000.
    if (s.equals("MINUTE_MICROSECOND")) {
      FunctionCall m = datePartOf("MINUTE", e);
      FunctionCall sec = datePartOf("SECOND", e);
      FunctionCall micros = datePartOf("MICROSECOND", e);

      if (c.hasAlias()) {
        return scaleAddAndWrap(scaleAndAdd(m, sec, HUNDRED_DIVISOR),
            micros, MICROSECOND_DIVISOR, c.getAlias());

      } else {
        return scaleAddAndWrap(scaleAndAdd(m, sec, HUNDRED_DIVISOR),
            micros, MICROSECOND_DIVISOR, EXTRACT_NAME);
      }
    }

    if (s.equals("HOUR_MICROSECOND")) {
      FunctionCall h = datePartOf("HOUR", e);
      FunctionCall m = datePartOf("MINUTE", e);
      FunctionCall sec = datePartOf("SECOND", e);
      FunctionCall micros = datePartOf("MICROSECOND", e);

      if (c.hasAlias()) {
        return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(h, m, HUNDRED_DIVISOR),
            sec, HUNDRED_DIVISOR), micros, MICROSECOND_DIVISOR, c.getAlias());

      } else {
        return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(h, m, HUNDRED_DIVISOR),
            sec, HUNDRED_DIVISOR), micros, MICROSECOND_DIVISOR, EXTRACT_NAME);
      }
    }

    // Example: hour 10, minute 25, second 7 gives (10*100 + 25)*100 + 7 = 102507.
    if (s.equals("HOUR_SECOND")) {
      FunctionCall h = datePartOf("HOUR", e);
      FunctionCall m = datePartOf("MINUTE", e);
      FunctionCall sec = datePartOf("SECOND", e);

      if (c.hasAlias()) {
        return scaleAddAndWrap(scaleAndAdd(h, m, HUNDRED_DIVISOR),
            sec, HUNDRED_DIVISOR, c.getAlias());

      } else {
        return scaleAddAndWrap(scaleAndAdd(h, m, HUNDRED_DIVISOR),
            sec, HUNDRED_DIVISOR, EXTRACT_NAME);
      }
    }

    // Day leads the chain, so day 3, hour 4, minute 5, second 6 gives ((3*100 + 4)*100 + 5)*100 +
    // 6 = 3040506, which is then multiplied by 1000000 and the microseconds are added.
    if (s.equals("DAY_MICROSECOND")) {
      FunctionCall d = datePartOf("DAY", e);
      FunctionCall h = datePartOf("HOUR", e);
      FunctionCall m = datePartOf("MINUTE", e);
      FunctionCall sec = datePartOf("SECOND", e);
      FunctionCall micros = datePartOf("MICROSECOND", e);

      if (c.hasAlias()) {
        return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(scaleAndAdd(d, h, HUNDRED_DIVISOR),
            m, HUNDRED_DIVISOR), sec, HUNDRED_DIVISOR),
            micros, MICROSECOND_DIVISOR, c.getAlias());

      } else {
        return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(scaleAndAdd(d, h, HUNDRED_DIVISOR),
            m, HUNDRED_DIVISOR), sec, HUNDRED_DIVISOR),
            micros, MICROSECOND_DIVISOR, EXTRACT_NAME);
      }
    }

    if (s.equals("DAY_SECOND")) {
      FunctionCall d = datePartOf("DAY", e);
      FunctionCall h = datePartOf("HOUR", e);
      FunctionCall m = datePartOf("MINUTE", e);
      FunctionCall sec = datePartOf("SECOND", e);

      if (c.hasAlias()) {
        return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(d, h, HUNDRED_DIVISOR),
            m, HUNDRED_DIVISOR), sec, HUNDRED_DIVISOR, c.getAlias());

      } else {
        return scaleAddAndWrap(scaleAndAdd(scaleAndAdd(d, h, HUNDRED_DIVISOR),
            m, HUNDRED_DIVISOR), sec, HUNDRED_DIVISOR, EXTRACT_NAME);
      }
    }

    if (s.equals("DAY_MINUTE")) {
      FunctionCall d = datePartOf("DAY", e);
      FunctionCall h = datePartOf("HOUR", e);
      FunctionCall m = datePartOf("MINUTE", e);

      if (c.hasAlias()) {
        return scaleAddAndWrap(scaleAndAdd(d, h, HUNDRED_DIVISOR),
            m, HUNDRED_DIVISOR, c.getAlias());

      } else {
        return scaleAddAndWrap(scaleAndAdd(d, h, HUNDRED_DIVISOR),
            m, HUNDRED_DIVISOR, EXTRACT_NAME);
      }
    }

    // A unit without an underscore maps to one DATEPART call, and datePartCall rejects the name if
    // it is unknown.
    if (s.indexOf("_") == -1) {
      if (c.hasAlias()) {
        return datePartCall(c.getAlias(), s, e);

      } else {
        return datePartCall(EXTRACT_NAME, s, e);
      }
    }

    // Any other compound is split on underscores, and only two-part ones are accepted; for
    // example, DAY_HOUR with day 3 and hour 14 gives 3*100 + 14 = 314.
    String[] parts = PlatformUtils.split(s, "_");

    if (parts.length == 2) {
      FunctionCall p1 = datePartOf(parts[0], e);
      FunctionCall p2 = datePartOf(parts[1], e);
      // MICROSECOND as the second part switches the multiplier: second 5, microsecond 250000 gives
      // 5*1000000 + 250000 = 5250000.
      Constant divr = "MICROSECOND".equals(parts[1]) ? MICROSECOND_DIVISOR : HUNDRED_DIVISOR;

      if (c.hasAlias()) {
        return scaleAddAndWrap(p1, p2, divr, c.getAlias());

      } else {
        return scaleAddAndWrap(p1, p2, divr, EXTRACT_NAME);
      }
    }

    // Reached by compounds that matched none of the named cases and do not split into exactly two
    // parts.
    throw ErrorFactory.create(null, "The '{0}' value for parameter {1} in function '{2}' is invalid.",
        new Object[] {s, "part", EXTRACT_NAME});
  }

  private FunctionCall datePartOf(String part, Expression arg) throws Exception {
    return datePartCall(null, part, arg);
  }

  /**
   * Builds DATEPART(unit, arg). The part must equal a unit name exactly, case included, or the
   * invalid-parameter error is thrown.
   */
  private FunctionCall datePartCall(String alias, String part, Expression arg) throws Exception {
    ExprList args = new ExprList();

    if (part.equals("MICROSECOND")) {
      args.add(MICROSECOND_UNIT);

    } else if (part.equals("SECOND")) {
      args.add(SECOND_UNIT);

    } else if (part.equals("MINUTE")) {
      args.add(MINUTE_UNIT);

    } else if (part.equals("HOUR")) {
      args.add(HOUR_UNIT);

    } else if (part.equals("DAY")) {
      args.add(DAY_UNIT);

    } else if (part.equals("WEEK")) {
      args.add(WEEK_UNIT);

    } else if (part.equals("MONTH")) {
      args.add(MONTH_UNIT);

    } else if (part.equals("QUARTER")) {
      args.add(QUARTER_UNIT);

    } else if (part.equals("YEAR")) {
      args.add(YEAR_UNIT);

    } else {
      throw ErrorFactory.create(null, "The '{0}' value for parameter {1} in function '{2}' is invalid.",
          new Object[] {part, "part", EXTRACT_NAME});
    }

    args.add(arg);
    return (alias != null) ? new FunctionCall("DATEPART", alias, args) :
        new FunctionCall("DATEPART", args);
  }

  /**
   * Unaliased form used for inner terms, so only the outermost expression receives a name.
   */
  private Expression scaleAndAdd(Expression left, Expression right, Constant divisor)
      {
    return scaleAddAndWrap(left, right, divisor, null);
  }

  /**
   * Builds PLUS(MULTIPLY(left, divisor), right) directly, so grouping comes from the tree
   * structure and not from operator precedence.
   */
  private Expression scaleAddAndWrap(Expression left, Expression right, Constant divisor, String alias)
      {
    BinaryExpression e = new BinaryExpression(Operator.MULTIPLY, left, divisor);
    e = new BinaryExpression(Operator.PLUS, e, right);

    if (alias == null) {
      return e;
    }

    e.setAlias(alias);
    return e;
  }

  @Override
  public boolean isApplicable(Expression node) {
    if (!(node instanceof FunctionCall)) {
      return false;
    }

    FunctionCall c = (FunctionCall)node;

    // Matches the name through NameUtils.equalNames and requires exactly two arguments, which
    // rewrite relies on when it reads indices 0 and 1.
    return NameUtils.equalNames(EXTRACT_NAME, c.getName()) &&
        2 == c.getArguments().size();
  }
}
