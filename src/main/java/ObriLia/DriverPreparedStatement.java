package ObriLia;

import java.sql.*;
import java.util.HashMap;
import java.util.Map;

/**
 * A prepared statement: its ? parameters are bound into the parsed statement as values, which the
 * SQL writer quotes; they are never pasted into the SQL text.
 */
class DriverPreparedStatement extends DriverStatement implements PreparedStatement {
  private final String sql;
  private final Map<Integer, TypedValue> values = new HashMap<Integer, TypedValue>();

  DriverPreparedStatement(DriverConnection connection, String sql) throws SQLException {
    super(connection);
    this.sql = sql;
    parse(sql);
  }

  private void set(int index, Object value) throws SQLException {
    if (index < 1) {
      throw new SQLException("Parameter index out of range: " + index);
    }
    values.put(index, TypedValue.of(value));
  }

  @Override
  public void addBatch() throws SQLException {
    throw new SQLFeatureNotSupportedException("Batches are not supported yet.");
  }

  @Override
  public void clearParameters() throws SQLException {
    values.clear();
  }

  @Override
  public boolean execute() throws SQLException {
    QueryTree tree = parse(sql);
    for (int i = 1; i <= tree.getParameterCount(); i++) {
      if (!values.containsKey(i)) {
        throw new SQLException("No value is set for parameter " + i + ".");
      }
      tree.setParameter(i, values.get(i));
    }
    return run(tree);
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    if (!execute()) {
      throw new SQLException("The statement returns no result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate() throws SQLException {
    if (execute()) {
      throw new SQLException("The statement returns a result set.");
    }
    return updateCount;
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    return resultSet == null ? null : resultSet.getMetaData();
  }

  @Override
  public ParameterMetaData getParameterMetaData() throws SQLException {
    throw new SQLFeatureNotSupportedException("getParameterMetaData");
  }

  @Override
  public void setArray(int a0, Array a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setArray");
  }

  @Override
  public void setAsciiStream(int a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setAsciiStream");
  }

  @Override
  public void setAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setAsciiStream");
  }

  @Override
  public void setAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setAsciiStream");
  }

  @Override
  public void setBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setBinaryStream(int a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream");
  }

  @Override
  public void setBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream");
  }

  @Override
  public void setBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream");
  }

  @Override
  public void setBlob(int a0, Blob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  @Override
  public void setBlob(int a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  @Override
  public void setBlob(int a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  @Override
  public void setBoolean(int a0, boolean a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setByte(int a0, byte a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setBytes(int a0, byte[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBytes");
  }

  @Override
  public void setCharacterStream(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCharacterStream");
  }

  @Override
  public void setCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCharacterStream");
  }

  @Override
  public void setCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCharacterStream");
  }

  @Override
  public void setClob(int a0, Clob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  @Override
  public void setClob(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  @Override
  public void setClob(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  @Override
  public void setDate(int a0, Date a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setDate(int a0, Date a1, java.util.Calendar a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setDate");
  }

  @Override
  public void setDouble(int a0, double a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setFloat(int a0, float a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setInt(int a0, int a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setLong(int a0, long a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setNCharacterStream(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNCharacterStream");
  }

  @Override
  public void setNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNCharacterStream");
  }

  @Override
  public void setNClob(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  @Override
  public void setNClob(int a0, NClob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  @Override
  public void setNClob(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  @Override
  public void setNString(int a0, String a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setNull(int a0, int a1) throws SQLException {
    set(a0, null);
  }

  @Override
  public void setNull(int a0, int a1, String a2) throws SQLException {
    set(a0, null);
  }

  @Override
  public void setObject(int a0, Object a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setObject(int a0, Object a1, int a2) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setObject(int a0, Object a1, int a2, int a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("setObject");
  }

  @Override
  public void setRef(int a0, Ref a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setRef");
  }

  @Override
  public void setRowId(int a0, RowId a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setRowId");
  }

  @Override
  public void setSQLXML(int a0, SQLXML a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setSQLXML");
  }

  @Override
  public void setShort(int a0, short a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setString(int a0, String a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setTime(int a0, Time a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setTime(int a0, Time a1, java.util.Calendar a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTime");
  }

  @Override
  public void setTimestamp(int a0, Timestamp a1) throws SQLException {
    set(a0, a1);
  }

  @Override
  public void setTimestamp(int a0, Timestamp a1, java.util.Calendar a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTimestamp");
  }

  @Override
  public void setURL(int a0, java.net.URL a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setURL");
  }

  @Override
  public void setUnicodeStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setUnicodeStream");
  }
}
