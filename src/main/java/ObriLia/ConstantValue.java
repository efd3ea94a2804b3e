package ObriLia;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.IsoFields;
import java.util.List;

/**
 * A SQL function the driver evaluates locally: its name, the java.sql.Types code of its result and
 * the least and most arguments it takes. DialectRegistry registers these in LocalFunctionRegistry.
 * This class computes the functions DialectRegistry registers by name; a subclass computes its own.
 */
public class ConstantValue implements ExprValue {
  private static final java.util.Set<String> AGGREGATES = java.util.Set.of("STDDEV", "STDEV", "STDEVP", "VAR", "VARP");

  protected final ValueConverter converter = new HarperDbValueConverter();
  private final String name;
  private final int sqlType;
  private final int minArgs;
  private final int maxArgs;

  public ConstantValue(String name, int sqlType, int minArgs, int maxArgs) {
    this.name = name;
    this.sqlType = sqlType;
    this.minArgs = minArgs;
    this.maxArgs = maxArgs;
  }

  public String getName() {
    return name;
  }

  /** The java.sql.Types code of the result. */
  public int getSqlType() {
    return sqlType;
  }

  public int getMinArgs() {
    return minArgs;
  }

  public int getMaxArgs() {
    return maxArgs;
  }

  /** Refuses a call whose argument count is outside getMinArgs()..getMaxArgs(). */
  protected void checkArgs(Object[] args) throws ScriptException {
    // A null argument array counts as zero arguments.
    int n = args == null ? 0 : args.length;
    if (n < minArgs || n > maxArgs) {
      // A range of 1 to 3 reads "1 to 3"; a fixed count of 2 reads "2".
      String range = minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs;
      throw new ScriptException(name, "The function " + name + " takes " + range + " argument(s), not " + n + ".");
    }
  }

  /** As a value (a placeholder, such as JsonFunctionMapper's): the name, of the SQL type. */
  public Object getValue() {
    return name;
  }

  public int getDataType() {
    return sqlType;
  }

  public boolean isNull() {
    return false;
  }

  public int compare(ExprValue to, Comparator2 comparator) {
    // Compares as the function's name, a string, against the other value.
    return TypedValue.of(name).compare(to, comparator);
  }

  /** True for a function over the values of a group of rows, such as STDDEV. */
  public boolean isAggregate() {
    // The match ignores case, so "stdev" and "STDEV" both count.
    return AGGREGATES.contains(name.toUpperCase());
  }

  /** The value as the function's result. */
  protected Object wrap(Object value) {
    return converter.wrap(value);
  }

  /**
   * The function's result on the row, for its arguments' values: numbers, text or truth values,
   * null for NULL; an aggregate's one argument is the list of its group's values. A NULL argument
   * gives NULL.
   */
  public Object evaluate(ScanRow ctx, Object[] args) throws Exception {
    checkArgs(args);
    String n = name.toUpperCase();
    // CURRENT_TIME is answered before the NULL check and reads no argument; the time is local, as
    // HH:mm:ss text.
    if (n.equals("CURRENT_TIME")) {
      return wrap(java.time.LocalTime.now().format(java.time.format.DateTimeFormatter.ofPattern("HH:mm:ss")));
    }
    // Any NULL argument makes the whole result NULL here, so no case below sees a null argument.
    for (Object arg : args) {
      if (isNull(arg)) {
        return null;
      }
    }
    switch (n) {
      // Rounds toward positive infinity: 2.1 gives 3, -2.1 gives -2.
      case "CEIL": return wrap(number(args[0]).setScale(0, RoundingMode.CEILING));
      // Cuts toward zero at the given scale, 0 by default: 3.789 with 2 gives 3.78, and -3.789
      // alone gives -3.
      case "TRUNC": return wrap(number(args[0]).setScale(args.length > 1 ? number(args[1]).intValue() : 0, RoundingMode.DOWN));
      case "SPRINTF": return wrap(sprintf(args));
      // 1-based, with 0 for not found, since indexOf's -1 plus one is 0.
      case "INSTR": return wrap(args[0].toString().indexOf(args[1].toString()) + 1);
      // Adds whole days; the result is java.sql.Timestamp text, with fractional seconds.
      case "DATE_ADD": return wrap(java.sql.Timestamp.valueOf(date(args[0]).plusDays(number(args[1]).longValue())).toString());
      case "DATE_SUB": return wrap(java.sql.Timestamp.valueOf(date(args[0]).minusDays(number(args[1]).longValue())).toString());
      // The third argument is pluralised into a ChronoUnit name ("day" becomes DAYS); counting
      // runs from the second date to the first, so a later first date gives a positive number.
      case "DATE_DIFF": return wrap(ChronoUnit.valueOf(args[2].toString().toUpperCase() + "S").between(date(args[1]), date(args[0])));
      // Maps ISO Monday=1..Sunday=7 onto Sunday=1..Saturday=7: Sunday 7 % 7 + 1 = 1, Monday 1 % 7
      // + 1 = 2.
      case "DAYOFWEEK": return wrap(date(args[0]).getDayOfWeek().getValue() % 7 + 1);
      case "EXTRACT":
      // These two take the part first, then the moment.
      case "DATEPART": return wrap(part(args[0].toString(), date(args[1])));
      case "YEAR":
      case "MONTH":
      case "HOUR":
      case "MINUTE":
      case "SECOND": return wrap(part(n, date(args[0])));
      default:
        if (isAggregate()) {
          // An aggregate's single argument must be a List of the group's values, or the cast
          // fails.
          return wrap(spread(n, (List<?>) args[0]));
        }
        throw new ScriptException(name, "The driver has no implementation of the function " + name + ".");
    }
  }

  /**
   * A value that does not convert to a number is refused, not treated as NULL.
   */
  private static BigDecimal number(Object value) throws ScriptException {
    BigDecimal number = Comparator2.toNumber(value);
    if (number == null) {
      throw new ScriptException("SQL", "The value '" + value + "' is not a number.");
    }
    return number;
  }

  private static LocalDateTime date(Object value) {
    // The value is parsed from its text, so any argument whose text parses is accepted.
    return new java.sql.Timestamp(PlatformUtils.parseDateTime(value.toString()).getTime()).toLocalDateTime();
  }

  /** A part of the moment: YEAR, QUARTER, MONTH, WEEK, DAY, HOUR, MINUTE, SECOND or MICROSECOND. */
  private Object part(String part, LocalDateTime date) throws ScriptException {
    switch (part.toUpperCase()) {
      case "YEAR": return date.getYear();
      // QUARTER and WEEK follow ISO rules: week 1 is the week that holds the year's first
      // Thursday.
      case "QUARTER": return date.get(IsoFields.QUARTER_OF_YEAR);
      case "MONTH": return date.getMonthValue();
      case "WEEK": return date.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR);
      case "DAY": return date.getDayOfMonth();
      case "HOUR": return date.getHour();
      case "MINUTE": return date.getMinute();
      case "SECOND": return date.getSecond();
      // Nanoseconds are cut to microseconds: 123456789 gives 123456.
      case "MICROSECOND": return date.getNano() / 1000;
      default:
        throw ErrorFactory.create(name, "The '{0}' value for parameter {1} in function '{2}' is invalid.", new Object[] {part, "part", name});
    }
  }

  /** The C-style format with the arguments after it; whole numbers fill %d. */
  private static String sprintf(Object[] args) {
    // The first argument is the format; the rest fill it in order.
    Object[] values = new Object[args.length - 1];
    for (int i = 1; i < args.length; i++) {
      BigDecimal number = args[i] instanceof BigDecimal ? (BigDecimal) args[i] : null;
      // A whole BigDecimal becomes a long so that %d takes it, and any other becomes a double:
      // 5.00 and 500 (5E+2, scale -2) give longs, 2.5 a double.
      values[i - 1] = number == null ? args[i] : number.stripTrailingZeros().scale() <= 0 ? (Object) number.longValue() : (Object) number.doubleValue();
    }
    // String.format throws IllegalFormatException when a value does not fit its conversion.
    return String.format(args[0].toString(), values);
  }

  /** The standard deviation or variance of the values: of a sample, or of the population (STDEVP, VARP). */
  private static Object spread(String function, List<?> values) throws ScriptException {
    // STDEVP and VARP end in P and use the population; STDDEV, STDEV and VAR use the sample.
    boolean population = function.endsWith("P");
    int n = values.size();
    // A sample needs two values and a population one; with fewer the result is NULL, not a
    // division by zero.
    if (n < (population ? 1 : 2)) {
      return null;
    }
    double sum = 0;
    for (Object v : values) {
      sum += number(v).doubleValue();
    }
    // Two passes: first the mean, then the squared deviations from it.
    double mean = sum / n;
    double squares = 0;
    for (Object v : values) {
      squares += Math.pow(number(v).doubleValue() - mean, 2);
    }
    // Values 2 and 4 have mean 3 and squares 2, so VAR is 2 / 1 = 2, VARP 2 / 2 = 1, and STDEVP 1.
    double variance = squares / (population ? n : n - 1);
    // VAR and VARP give the variance; the others give its square root.
    return function.startsWith("VAR") ? variance : Math.sqrt(variance);
  }

  /** Whether an argument is SQL NULL. */
  protected static boolean isNull(Object arg) {
    // Only Java null counts as SQL NULL here.
    return arg == null;
  }
}
