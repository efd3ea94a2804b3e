package ObriLia;

import java.math.BigDecimal;
import java.math.MathContext;
import java.sql.Types;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * A row the driver evaluates expressions on: the values of its columns, read with their types,
 * and, for a grouped row, the rows of its group that aggregates run over. Conditions are true,
 * false or NULL (unknown), as in SQL.
 */
public class ScanRow {
  private static final Set<String> AGGREGATES = Set.of("COUNT", "SUM", "AVG", "MIN", "MAX");

  private final ExecutionContext context;
  private final Comparator2 comparator;
  private final ColumnInfo[] columns;
  private final String[] values;
  private List<ScanRow> group;

  public ScanRow(ExecutionContext context, ColumnInfo[] columns, String[] values) {
    this.context = context;
    this.comparator = context.getCursor();
    this.columns = columns;
    this.values = values;
  }

  public String[] getValues() {
    return values;
  }

  /** The rows of the group this row stands for. */
  public void setGroup(List<ScanRow> group) {
    this.group = group;
  }

  public Comparator2 getComparator() {
    return comparator;
  }

  /** True for an aggregate call such as COUNT(*), MAX(age) or a local STDDEV(age). */
  public static boolean isAggregate(Expression expression) {
    if (!(expression instanceof FunctionCall)) {
      return false;
    }
    ConstantValue local = LocalFunctionRegistry.get(expression.getName());
    return AGGREGATES.contains(expression.getName().toUpperCase()) || (local != null && local.isAggregate());
  }

  /** True when the condition is TRUE on the row (not FALSE or NULL). */
  public boolean matches(Expression condition) throws ScriptException {
    return condition == null || Boolean.TRUE.equals(evaluate(condition).getValue());
  }

  /** The position of the column a reference names, or -1. */
  public int indexOf(ColumnRef column) {
    String qualifier = column.getTableName();
    int found = -1;
    for (int i = 0; i < columns.length; i++) {
      String label = columns[i].getAlias();
      if (qualifier != null && label.equalsIgnoreCase(qualifier + "." + column.getName())) {
        return i;
      }
      if (found < 0 && (label.equalsIgnoreCase(column.getName()) || columns[i].getName().equalsIgnoreCase(column.getName()))
          && (qualifier == null || columns[i].getTableName() == null || qualifier.equalsIgnoreCase(columns[i].getTableName()))) {
        found = i;
      }
    }
    return found;
  }

  /** The value of a column, typed as the column is. */
  public TypedValue getValue(int index) {
    return new TypedValue(values[index], columns[index].getDataType(), comparator);
  }

  public ExprValue evaluate(Expression expression) throws ScriptException {
    if (expression.isValue() || expression instanceof Constant) {
      TypedValue value = expression.getValue();
      if (value == null) {
        throw new ScriptException("SQL", "No value is bound to the parameter " + expression + ".");
      }
      return value.getType() == ValueType.NUMBER ? new TypedValue(ValueType.NUMBER, Comparator2.toNumber(value.getValue())) : value;
    }
    if (expression instanceof ColumnRef) {
      int index = indexOf((ColumnRef) expression);
      if (index < 0) {
        throw new ScriptException("InvalidColumn", "Invalid column name: " + ((ColumnRef) expression).getName() + ".");
      }
      return getValue(index);
    }
    if (expression instanceof FunctionCall) {
      return call((FunctionCall) expression);
    }
    if (expression instanceof BinaryExpression) {
      return operate((BinaryExpression) expression);
    }
    throw new ScriptException("SQL", "The driver can not evaluate " + expression + " on a row.");
  }

  private ExprValue operate(BinaryExpression e) throws ScriptException {
    Operator op = e.getOperator();
    if (op == Operator.NOT) {
      NotClause not = new NotClause(null, (Condition) e.getRight(), null, false);
      not.prepare(context);
      return not.evaluate(this);
    }
    if (op == Operator.AND || op == Operator.OR) {
      ExprValue left = evaluate(e.getLeft());
      // FALSE AND x is FALSE, TRUE OR x is TRUE, whatever x is.
      if (!left.isNull() && Boolean.valueOf(op == Operator.OR).equals(left.getValue())) {
        return left;
      }
      ExprValue right = evaluate(e.getRight());
      if (!right.isNull() && Boolean.valueOf(op == Operator.OR).equals(right.getValue())) {
        return right;
      }
      return left.isNull() || right.isNull() ? Booleans.NULL : Booleans.of(op == Operator.AND);
    }
    ExprValue left = op == Operator.NEGATE ? null : evaluate(e.getLeft());
    if (op == Operator.IS || op == Operator.IS_NOT) {
      return Booleans.of(left.isNull() == (op == Operator.IS));
    }
    if (op == Operator.IN || op == Operator.NOT_IN) {
      if (left.isNull()) {
        return Booleans.NULL;
      }
      boolean unknown = false;
      for (Object item : (ExprList<?>) e.getRight()) {
        ExprValue value = evaluate((Expression) item);
        if (value.isNull()) {
          unknown = true;
        } else if (left.compare(value, comparator) == 0) {
          return Booleans.of(op == Operator.IN);
        }
      }
      return unknown ? Booleans.NULL : Booleans.of(op == Operator.NOT_IN);
    }
    if (op == Operator.BETWEEN || op == Operator.NOT_BETWEEN) {
      ExprList<?> bounds = (ExprList<?>) e.getRight();
      ExprValue low = evaluate((Expression) bounds.get(0));
      ExprValue high = evaluate((Expression) bounds.get(1));
      if (left.isNull() || low.isNull() || high.isNull()) {
        return Booleans.NULL;
      }
      boolean in = left.compare(low, comparator) >= 0 && left.compare(high, comparator) <= 0;
      return Booleans.of(in == (op == Operator.BETWEEN));
    }
    ExprValue right = evaluate(e.getRight());
    if ((left != null && left.isNull()) || right.isNull()) {
      return op.isCondition() ? Booleans.NULL : new TypedValue(ValueType.NULL, null);
    }
    switch (op) {
      case EQUAL: return Booleans.of(left.compare(right, comparator) == 0);
      case NOT_EQUAL: return Booleans.of(left.compare(right, comparator) != 0);
      case LESS: return Booleans.of(left.compare(right, comparator) < 0);
      case LESS_EQUAL: return Booleans.of(left.compare(right, comparator) <= 0);
      case GREATER: return Booleans.of(left.compare(right, comparator) > 0);
      case GREATER_EQUAL: return Booleans.of(left.compare(right, comparator) >= 0);
      case LIKE:
      case NOT_LIKE:
        return Booleans.of(like(text(left), text(right)) == (op == Operator.LIKE));
      case CONCAT:
        return new TypedValue(ValueType.STRING, text(left) + text(right));
      case NEGATE:
        return new TypedValue(ValueType.NUMBER, number(right).negate());
      default:
        return arithmetic(op, number(left), number(right));
    }
  }

  private static TypedValue arithmetic(Operator op, BigDecimal a, BigDecimal b) throws ScriptException {
    switch (op) {
      case PLUS: return new TypedValue(ValueType.NUMBER, a.add(b));
      case MINUS: return new TypedValue(ValueType.NUMBER, a.subtract(b));
      case MULTIPLY: return new TypedValue(ValueType.NUMBER, a.multiply(b));
      default:
        if (b.signum() == 0) {
          return new TypedValue(ValueType.NULL, null);
        }
        return new TypedValue(ValueType.NUMBER, op == Operator.MODULO ? a.remainder(b) : a.divide(b, MathContext.DECIMAL64).stripTrailingZeros());
    }
  }

  private static boolean like(String text, String pattern) {
    StringBuilder regex = new StringBuilder();
    for (char c : pattern.toCharArray()) {
      regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
    }
    return Pattern.compile(regex.toString(), Pattern.DOTALL).matcher(text).matches();
  }

  private static String text(ExprValue value) {
    Object raw = value.getValue();
    return raw instanceof BigDecimal ? ((BigDecimal) raw).toPlainString() : raw == null ? null : raw.toString();
  }

  private static BigDecimal number(ExprValue value) throws ScriptException {
    BigDecimal number = Comparator2.toNumber(value.getValue());
    if (number == null) {
      throw new ScriptException("SQL", "The value '" + value.getValue() + "' is not a number.");
    }
    return number;
  }

  /**
   * A call: an aggregate over the row's group; a function of LocalFunctionRegistry; or a formatter
   * of the dialect's expression provider, of the type its info declares. An error of the function
   * names it.
   */
  private ExprValue call(FunctionCall call) throws ScriptException {
    String name = call.getName().toUpperCase();
    ConstantValue local = LocalFunctionRegistry.get(name);
    try {
      if (group != null && (AGGREGATES.contains(name) || (local != null && local.isAggregate()))) {
        return aggregate(call, name, local);
      }
      ExprValue[] values = new ExprValue[call.getArguments().size()];
      for (int i = 0; i < values.length; i++) {
        values[i] = evaluate(call.getArguments().get(i));
      }
      if (local != null) {
        Object[] args = new Object[values.length];
        for (int i = 0; i < args.length; i++) {
          args[i] = values[i].getValue();
        }
        return new TypedValue(local.evaluate(this, args), local.getSqlType(), comparator);
      }
      ScalarFunction2 formatter = ExpressionFactory.getProvider().getFunction(name);
      if (formatter == null) {
        throw new ScriptException("SQL", "The driver can not compute the function " + call.getName() + " on a row.");
      }
      String[] args = new String[values.length];
      for (int i = 0; i < args.length; i++) {
        args[i] = text(values[i]);
      }
      java.util.regex.Matcher declared = Pattern.compile("xs:type='(\\w+)'").matcher(formatter.getInfo());
      return new TypedValue(formatter.evaluate(args), DriverDatabaseMetaData.sqlType(declared.find() ? declared.group(1) : null), comparator);
    } catch (ScriptException e) {
      throw e.getMessage() != null && e.getMessage().contains(name) ? e : new ScriptException(e.getCode(), name + ": " + e.getMessage(), e);
    } catch (Exception e) {
      throw new ScriptException(name, name + ": " + e.getMessage(), e);
    }
  }

  private ExprValue aggregate(FunctionCall call, String name, ConstantValue local) throws Exception {
    boolean star = call.getArguments().size() == 1 && call.getArguments().get(0) instanceof Wildcard;
    if (name.equals("COUNT") && (star || call.getArguments().isEmpty())) {
      return new TypedValue(ValueType.NUMBER, BigDecimal.valueOf(group.size()));
    }
    List<Object> seen = new java.util.ArrayList<Object>();
    Set<String> distinct = new HashSet<String>();
    ExprValue result = null;
    BigDecimal sum = BigDecimal.ZERO;
    for (ScanRow row : group) {
      ExprValue value = row.evaluate(call.getArguments().get(0));
      if (value.isNull() || (call.isDistinct() && !distinct.add(text(value)))) {
        continue;
      }
      seen.add(value.getValue());
      if (name.equals("SUM") || name.equals("AVG")) {
        sum = sum.add(number(value));
      } else if (result == null || (value.compare(result, comparator) < 0) == name.equals("MIN")) {
        result = value;
      }
    }
    if (local != null) {
      return new TypedValue(local.evaluate(this, new Object[] {seen}), local.getSqlType(), comparator);
    }
    switch (name) {
      case "COUNT": return new TypedValue(ValueType.NUMBER, BigDecimal.valueOf(seen.size()));
      case "SUM": return seen.isEmpty() ? new TypedValue(ValueType.NULL, null) : new TypedValue(ValueType.NUMBER, sum);
      case "AVG": return seen.isEmpty() ? new TypedValue(ValueType.NULL, null)
          : new TypedValue(ValueType.NUMBER, sum.divide(BigDecimal.valueOf(seen.size()), MathContext.DECIMAL64).stripTrailingZeros());
      default: return result == null ? new TypedValue(ValueType.NULL, null) : result;
    }
  }
}
