package ObriLia;

/**
 * HarperDB's SQL: identifiers in backquotes, as in `schema`.`table`, and backslash escapes in
 * string literals.
 */
public class HarperDbDialect extends SqlDialect {
  @Override
  public String getName() {
    return "HarperDB";
  }

  @Override
  protected char openQuote() {
    return '`';
  }

  @Override
  protected char closeQuote() {
    return '`';
  }

  /**
   * True: in this dialect's string literals a backslash escapes the next character.
   */
  @Override
  public boolean escapesBackslash() {
    return true;
  }
}
