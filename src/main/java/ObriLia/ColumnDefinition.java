package ObriLia;

/**
 * A column as a table defines it: name, SQL type name, size or length, precision, nullability and
 * default value.
 */
public class ColumnDefinition {
  public String name;
  public String type;
  public String size;
  public String length;
  public int precision;
  /**
   * A column is nullable unless its definition says otherwise.
   */
  public boolean nullable = true;
  public String value;
}
