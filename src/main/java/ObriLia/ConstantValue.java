package ObriLia;

/**
 * A SQL function the driver evaluates locally: its name, the java.sql.Types code of its result and
 * the least and most arguments it takes. DialectRegistry registers these in LocalFunctionRegistry.
 */
public class ConstantValue {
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
    int n = args == null ? 0 : args.length;
    if (n < minArgs || n > maxArgs) {
      String range = minArgs == maxArgs ? String.valueOf(minArgs) : minArgs + " to " + maxArgs;
      throw new ScriptException(name, "The function " + name + " takes " + range + " argument(s), not " + n + ".");
    }
  }

  /** Whether an argument is SQL NULL. */
  protected static boolean isNull(Object arg) {
    return arg == null;
  }
}
