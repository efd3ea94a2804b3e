/*
 * Answers JDBC column questions from a fixed array of ColumnInfo, using the 1-based column numbers
 * that JDBC callers pass. Every per-column answer goes through column(), which checks the range
 * and reads the matching entry. The Java class, the signedness and the type name are all worked
 * out from the column's java.sql.Types code. Writability, auto-increment, searchability and case
 * sensitivity get fixed answers.
 */
package ObriLia;

import java.sql.*;

/**
 * The columns of a DriverResultSet.
 */
class DriverResultSetMetaData implements ResultSetMetaData {
  /**
   * Entry 0 describes JDBC column 1.
   */
  private final ColumnInfo[] columns;

  DriverResultSetMetaData(ColumnInfo[] columns) {
    this.columns = columns;
  }

  /**
   * Turns a 1-based JDBC index into an array slot. With two columns, index 1 reads columns[0], and
   * index 0 or 3 throws SQLException.
   */
  private ColumnInfo column(int index) throws SQLException {
    if (index < 1 || index > columns.length) {
      throw new SQLException("Column index out of range: " + index);
    }
    return columns[index - 1];
  }

  @Override
  public String getCatalogName(int a0) throws SQLException {
    return "HarperDB";
  }

  @Override
  public String getColumnClassName(int a0) throws SQLException {
    // Maps the type code to the class of the values the result set gives. For example,
    // Types.SMALLINT gives java.lang.Integer. Any code not listed, such as VARCHAR, gives
    // java.lang.String.
    switch (column(a0).getDataType()) {
      case Types.BOOLEAN:
      case Types.BIT:
        return Boolean.class.getName();
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        return Integer.class.getName();
      case Types.BIGINT:
        return Long.class.getName();
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return Double.class.getName();
      case Types.DECIMAL:
      case Types.NUMERIC:
        return java.math.BigDecimal.class.getName();
      case Types.TIMESTAMP:
        return Timestamp.class.getName();
      case Types.DATE:
        return Date.class.getName();
      case Types.TIME:
        return Time.class.getName();
      default:
        return String.class.getName();
    }
  }

  @Override
  public int getColumnCount() throws SQLException {
    return columns.length;
  }

  @Override
  public int getColumnDisplaySize(int a0) throws SQLException {
    // Wide enough for both the value and the label. A column of size 10 with the alias
    // "description" (11 characters) gives 11.
    return Math.max(column(a0).getColumnSize(), column(a0).getAlias().length());
  }

  @Override
  public String getColumnLabel(int a0) throws SQLException {
    return column(a0).getAlias();
  }

  @Override
  public String getColumnName(int a0) throws SQLException {
    // The name and the label are both the alias.
    return column(a0).getAlias();
  }

  @Override
  public int getColumnType(int a0) throws SQLException {
    return column(a0).getDataType();
  }

  @Override
  public String getColumnTypeName(int a0) throws SQLException {
    // JDBCType.valueOf throws IllegalArgumentException for a code that has no JDBCType constant.
    return JDBCType.valueOf(column(a0).getDataType()).getName();
  }

  @Override
  public int getPrecision(int a0) throws SQLException {
    return column(a0).getColumnSize();
  }

  @Override
  public int getScale(int a0) throws SQLException {
    return 0;
  }

  @Override
  public String getSchemaName(int a0) throws SQLException {
    return PlatformUtils.valueOrDefault(column(a0).getSchema(), "");
  }

  @Override
  public String getTableName(int a0) throws SQLException {
    return PlatformUtils.valueOrDefault(column(a0).getTableName(), "");
  }

  @Override
  public boolean isAutoIncrement(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean isCaseSensitive(int a0) throws SQLException {
    return true;
  }

  @Override
  public boolean isCurrency(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean isDefinitelyWritable(int a0) throws SQLException {
    return false;
  }

  @Override
  public int isNullable(int a0) throws SQLException {
    // Maps the column's flag onto the two ResultSetMetaData constants, so columnNullableUnknown
    // never comes back.
    return column(a0).isNullable() ? columnNullable : columnNoNulls;
  }

  @Override
  public boolean isReadOnly(int a0) throws SQLException {
    return true;
  }

  @Override
  public boolean isSearchable(int a0) throws SQLException {
    return true;
  }

  @Override
  public boolean isSigned(int a0) throws SQLException {
    int t = column(a0).getDataType();
    // Only the numeric codes count as signed. BOOLEAN, BIT, character and date/time columns give
    // false.
    return t == Types.INTEGER || t == Types.BIGINT || t == Types.DOUBLE || t == Types.DECIMAL || t == Types.SMALLINT || t == Types.FLOAT || t == Types.REAL || t == Types.NUMERIC || t == Types.TINYINT;
  }

  @Override
  public boolean isWrapperFor(Class<?> a0) throws SQLException {
    return a0.isInstance(this);
  }

  @Override
  public boolean isWritable(int a0) throws SQLException {
    return false;
  }

  @Override
  public <T> T unwrap(Class<T> a0) throws SQLException {
    // Unwraps only to a type this object already is.
    if (!a0.isInstance(this)) {
      throw new SQLException("Not a wrapper for " + a0.getName());
    }
    return a0.cast(this);
  }
}
