package ObriLia;

/**
 * Base of the SQL data types: the type's name and its java.sql.Types code.
 */
public abstract class SqlTypeBase {
  public static final String BIGINT = "BIGINT";

  private final String name;
  private final int jdbcType;

  /**
   * The name and code are fixed for the life of the type.
   */
  protected SqlTypeBase(String name, int jdbcType) {
    this.name = name;
    this.jdbcType = jdbcType;
  }

  public String getName() {
    return name;
  }

  public int getJdbcType() {
    return jdbcType;
  }
}
