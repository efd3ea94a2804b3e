package ObriLia;

/**
 * How SQL text is written for a database: identifier quotes, string literal escapes, layout, and
 * the syntax flags a writer can choose (BaseSqlWriter.setFlags). This class is standard SQL.
 */
public class SqlDialect {
  /** Paging is written LIMIT n OFFSET m, else OFFSET m ROWS FETCH NEXT n ROWS ONLY. */
  public static final int LIMIT_OFFSET = 1;
  /** Truth values are written TRUE and FALSE, else 1 and 0. */
  public static final int BOOLEAN_LITERALS = 2;
  /**
   * Both flags set: 1 | 2 = 3.
   */
  public static final int STANDARD = LIMIT_OFFSET | BOOLEAN_LITERALS;

  /**
   * Shared by every getInstance() caller, SqlNode.toString() among them, so setFormatted() on it
   * changes their output too.
   */
  private static final SqlDialect STANDARD_SQL = new SqlDialect();

  private boolean formatted;
  /** The dialect's settings: its syntax flags. */
  protected final DialectConfig config;

  public SqlDialect() {
    this(new DialectConfig());
  }

  public SqlDialect(DialectConfig config) {
    this.config = config;
  }

  /** Takes the settings' syntax flags, such as a DialectPreset's. */
  public void applySettings(DialectConfig settings) {
    // Copies only the flags; this dialect keeps its own config object.
    config.flags = settings.flags;
  }

  /** The syntax flags a writer of this dialect takes (LIMIT_OFFSET, BOOLEAN_LITERALS). */
  public int getFlags() {
    return config.flags;
  }

  /** A new dialect of this kind, with its own settings. */
  public SqlDialect newInstance() {
    // A standard dialect with new default settings, so changing its settings leaves the shared
    // instance alone.
    return new SqlDialect();
  }

  /** The standard SQL dialect. */
  public static SqlDialect getInstance() {
    return STANDARD_SQL;
  }

  /** The dialect of the name: the class of this package named so with Dialect after it (Sqlite, Oracle, SingleStore). */
  public static SqlDialect forName(String name) throws ScriptException {
    try {
      // A name such as Sqlite loads ObriLia.SqliteDialect through its no-argument constructor; the
      // name is used as given, so its case must match the class name.
      return (SqlDialect) Class.forName(SqlDialect.class.getPackageName() + "." + name + "Dialect").getDeclaredConstructor().newInstance();
    } catch (ReflectiveOperationException | ClassCastException e) {
      throw new ScriptException("SQL", "The SQL dialect " + name + " is not known.", e);
    }
  }

  /** The statement's text written again in this dialect. */
  public String translate(String sql) throws Exception {
    return toSql(SqlParser.parse(sql).getSqlNode());
  }

  /** True when a table's name is written with its catalog and schema. */
  public boolean writesSchemas() {
    return true;
  }

  /** The node as SQL text in this dialect. */
  public String toSql(SqlNode node) throws Exception {
    BaseSqlWriter writer = new BaseSqlWriter(this);
    writer.build(node);
    return writer.getSql();
  }

  public String getName() {
    return "SQL";
  }

  protected char openQuote() {
    return '"';
  }

  protected char closeQuote() {
    return '"';
  }

  /** True when a backslash in a string literal escapes the next character. */
  public boolean escapesBackslash() {
    return false;
  }

  /** True when clauses start on a new line. */
  public boolean isFormatted() {
    return formatted;
  }

  public void setFormatted(boolean formatted) {
    this.formatted = formatted;
  }

  /** The identifier with the closing quote character doubled, ready for quote(). */
  public String escapeIdentifier(String name) {
    String close = String.valueOf(closeQuote());
    // Null gives the empty string; with the quote character ", the name a"b becomes a""b.
    return name == null ? "" : name.replace(close, close + close);
  }

  /** The identifier in quotes; the star of SELECT * stays bare. */
  public String quote(String identifier) {
    // Only exactly "*" stays bare; the identifier is not escaped here, so escapeIdentifier() comes
    // first.
    return "*".equals(identifier) ? identifier : openQuote() + identifier + closeQuote();
  }

  /** The text as a string literal, its quotes (and backslashes, where they escape) doubled. */
  public String quoteString(String text) {
    // The text must not be null; it's becomes 'it''s', and where backslashes escape, a\b becomes
    // 'a\\b'.
    String body = escapesBackslash() ? text.replace("\\", "\\\\") : text;
    return "'" + body.replace("'", "''") + "'";
  }

  /** The items as a list in parentheses, such as (a, COUNT(*)). */
  public String formatList(ExprList<?> list) throws Exception {
    return new BaseSqlWriter(this).renderExpr(list);
  }
}
