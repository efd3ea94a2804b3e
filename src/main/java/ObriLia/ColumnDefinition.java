package ObriLia;

/**
 * A column as a table defines it: name, java.sql.Types type, size, precision, nullability and
 * default value.
 */
public class ColumnDefinition {
  public String name;
  public int type;
  public int size;
  public int precision;
  public boolean nullable = true;
  public String value;
}
