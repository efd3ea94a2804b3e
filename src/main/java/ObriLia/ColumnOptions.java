package ObriLia;

/**
 * What a column listing holds: pseudo and hidden columns, defaults, and the API call column.
 */
public class ColumnOptions {
  /**
   * Every option is off until it is set.
   */
  public boolean includePseudoColumns;
  public boolean includeHidden;
  public boolean includeDefaults;
  public boolean showApiCallColumn;
}
