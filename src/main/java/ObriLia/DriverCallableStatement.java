/*
 * Adds the CallableStatement surface to DriverPreparedStatement for procedure calls. Every
 * OUT-side method, that is each get method and each registerOutParameter overload, throws
 * SQLFeatureNotSupportedException named after itself, and wasNull answers false. Of the by-name
 * setters, only the boolean, int, long, double, String and NString setters, two-argument setNull
 * and two-argument setObject work. They store the value's text, or null, in the insertion-ordered
 * named map, and every other by-name setter throws. Positional parameters, parsing and execution
 * come from the superclass.
 */
package ObriLia;

import java.sql.*;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A procedure call made with prepareCall, such as {call CreateTable(?, ?, ?)}: parameters are set
 * by position or by name; procedures have no OUT parameters, their items come back as a result set.
 */
class DriverCallableStatement extends DriverPreparedStatement implements CallableStatement {
  /** Parameters set by name, passed to the procedure as its inputs. */
  final Map<String, String> named = new LinkedHashMap<String, String>();

  /**
   * The SQL arrives as prepareCall passes it, with the braces of a {call ...} escape already
   * stripped; the superclass takes it, and named starts empty for each statement.
   */
  DriverCallableStatement(DriverConnection connection, String sql) throws SQLException {
    super(connection, sql);
  }

  /**
   * No OUT value is ever held, so every getter, by index or by name, throws before its index or
   * name is looked at; an index of 0 or a name never set gets the same exception as a valid one.
   */
  @Override
  public Array getArray(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getArray");
  }

  @Override
  public Array getArray(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getArray");
  }

  @Override
  public java.math.BigDecimal getBigDecimal(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }

  @Override
  public java.math.BigDecimal getBigDecimal(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }

  /**
   * The overload with a scale throws too, so no rounding is ever applied.
   */
  @Override
  public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBigDecimal");
  }

  @Override
  public Blob getBlob(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlob");
  }

  @Override
  public Blob getBlob(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlob");
  }

  /**
   * Even the primitive getters throw instead of returning 0 or false, so no default value is ever
   * handed back as if it had been read.
   */
  @Override
  public boolean getBoolean(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBoolean");
  }

  @Override
  public boolean getBoolean(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBoolean");
  }

  @Override
  public byte getByte(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getByte");
  }

  @Override
  public byte getByte(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getByte");
  }

  @Override
  public byte[] getBytes(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBytes");
  }

  @Override
  public byte[] getBytes(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBytes");
  }

  @Override
  public java.io.Reader getCharacterStream(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }

  @Override
  public java.io.Reader getCharacterStream(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }

  @Override
  public Clob getClob(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getClob");
  }

  @Override
  public Clob getClob(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getClob");
  }

  /**
   * The Calendar overloads of getDate, getTime and getTimestamp throw without reading the
   * Calendar, so a null Calendar or any time zone makes no difference.
   */
  @Override
  public Date getDate(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }

  @Override
  public Date getDate(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }

  @Override
  public Date getDate(String a0, java.util.Calendar a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }

  @Override
  public Date getDate(int a0, java.util.Calendar a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDate");
  }

  @Override
  public double getDouble(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDouble");
  }

  @Override
  public double getDouble(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getDouble");
  }

  @Override
  public float getFloat(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getFloat");
  }

  @Override
  public float getFloat(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getFloat");
  }

  @Override
  public int getInt(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getInt");
  }

  @Override
  public int getInt(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getInt");
  }

  @Override
  public long getLong(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getLong");
  }

  @Override
  public long getLong(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getLong");
  }

  @Override
  public java.io.Reader getNCharacterStream(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNCharacterStream");
  }

  @Override
  public java.io.Reader getNCharacterStream(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNCharacterStream");
  }

  @Override
  public NClob getNClob(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  @Override
  public NClob getNClob(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  @Override
  public String getNString(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNString");
  }

  @Override
  public String getNString(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNString");
  }

  /**
   * Neither the type-map nor the Class overloads convert anything; all six getObject forms throw.
   */
  @Override
  public Object getObject(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public Object getObject(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public Object getObject(int a0, java.util.Map<String, Class<?>> a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public <T> T getObject(int a0, Class<T> a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public <T> T getObject(String a0, Class<T> a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public Ref getRef(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRef");
  }

  @Override
  public Ref getRef(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRef");
  }

  @Override
  public RowId getRowId(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  @Override
  public RowId getRowId(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  @Override
  public SQLXML getSQLXML(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  @Override
  public SQLXML getSQLXML(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSQLXML");
  }

  @Override
  public short getShort(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getShort");
  }

  @Override
  public short getShort(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getShort");
  }

  /**
   * getString by index throws as well, so a value set through the inherited positional setters
   * cannot be read back through this statement either.
   */
  @Override
  public String getString(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getString");
  }

  @Override
  public String getString(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getString");
  }

  @Override
  public Time getTime(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }

  @Override
  public Time getTime(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }

  @Override
  public Time getTime(String a0, java.util.Calendar a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }

  @Override
  public Time getTime(int a0, java.util.Calendar a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTime");
  }

  @Override
  public Timestamp getTimestamp(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }

  @Override
  public Timestamp getTimestamp(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }

  @Override
  public Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }

  @Override
  public Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTimestamp");
  }

  @Override
  public java.net.URL getURL(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getURL");
  }

  @Override
  public java.net.URL getURL(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getURL");
  }

  /**
   * All six overloads throw at once, so code that registers an OUT parameter fails at that call,
   * before anything is sent, and no SQL type, scale or type name argument is checked.
   */
  @Override
  public void registerOutParameter(String a0, int a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("registerOutParameter");
  }

  @Override
  public void registerOutParameter(int a0, int a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("registerOutParameter");
  }

  @Override
  public void registerOutParameter(int a0, int a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("registerOutParameter");
  }

  @Override
  public void registerOutParameter(String a0, int a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("registerOutParameter");
  }

  @Override
  public void registerOutParameter(String a0, int a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("registerOutParameter");
  }

  @Override
  public void registerOutParameter(int a0, int a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("registerOutParameter");
  }

  /**
   * The by-name stream setters (ASCII, binary, character and national) throw without reading or
   * closing the stream, which stays the caller's to close.
   */
  @Override
  public void setAsciiStream(String a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setAsciiStream");
  }

  @Override
  public void setAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setAsciiStream");
  }

  @Override
  public void setAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setAsciiStream");
  }

  /**
   * BigDecimal by name throws, but setObject stores its toString, which can use exponent form: new
   * BigDecimal("1E3") is stored as 1E+3.
   */
  @Override
  public void setBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBigDecimal");
  }

  @Override
  public void setBinaryStream(String a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream");
  }

  @Override
  public void setBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream");
  }

  @Override
  public void setBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBinaryStream");
  }

  /**
   * Blob, Clob and NClob by name throw, in both the object and the stream forms, including the
   * forms that take a length.
   */
  @Override
  public void setBlob(String a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  @Override
  public void setBlob(String a0, Blob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  @Override
  public void setBlob(String a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBlob");
  }

  /**
   * String.valueOf stores "true" or "false"; setting the same name again replaces the value but
   * keeps the name's first position in the LinkedHashMap, and names that differ only in case are
   * separate keys.
   */
  @Override
  public void setBoolean(String a0, boolean a1) throws SQLException {
    named.put(a0, String.valueOf(a1));
  }

  /**
   * byte, short and float by name throw while int, long and double are stored, so a byte or short
   * value can be passed through setInt, which widens it.
   */
  @Override
  public void setByte(String a0, byte a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setByte");
  }

  @Override
  public void setBytes(String a0, byte[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setBytes");
  }

  @Override
  public void setCharacterStream(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCharacterStream");
  }

  @Override
  public void setCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCharacterStream");
  }

  @Override
  public void setCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setCharacterStream");
  }

  @Override
  public void setClob(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  @Override
  public void setClob(String a0, Clob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  @Override
  public void setClob(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setClob");
  }

  /**
   * Dates and times by name throw, but setObject with a java.sql.Date stores its toString text in
   * yyyy-mm-dd form.
   */
  @Override
  public void setDate(String a0, Date a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setDate");
  }

  @Override
  public void setDate(String a0, Date a1, java.util.Calendar a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setDate");
  }

  /**
   * Java's own double format is stored: 2.5 becomes "2.5", 1e7 becomes "1.0E7" and NaN becomes
   * "NaN".
   */
  @Override
  public void setDouble(String a0, double a1) throws SQLException {
    named.put(a0, String.valueOf(a1));
  }

  @Override
  public void setFloat(String a0, float a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setFloat");
  }

  /**
   * Decimal text is stored, so -42 becomes "-42".
   */
  @Override
  public void setInt(String a0, int a1) throws SQLException {
    named.put(a0, String.valueOf(a1));
  }

  /**
   * Being text, a long keeps all its digits: Long.MAX_VALUE becomes "9223372036854775807".
   */
  @Override
  public void setLong(String a0, long a1) throws SQLException {
    named.put(a0, String.valueOf(a1));
  }

  @Override
  public void setNCharacterStream(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNCharacterStream");
  }

  @Override
  public void setNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNCharacterStream");
  }

  @Override
  public void setNClob(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  @Override
  public void setNClob(String a0, NClob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  @Override
  public void setNClob(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNClob");
  }

  /**
   * Shares the map with setString; nothing marks the value as national, and a null value is stored
   * as null.
   */
  @Override
  public void setNString(String a0, String a1) throws SQLException {
    named.put(a0, a1);
  }

  /**
   * The SQL type a1 is ignored. The name is put with a null value, so the map holds the name,
   * unlike a name that was never set.
   */
  @Override
  public void setNull(String a0, int a1) throws SQLException {
    named.put(a0, null);
  }

  /**
   * The three-argument form with a type name throws, although the two-argument setNull works.
   */
  @Override
  public void setNull(String a0, int a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setNull");
  }

  /**
   * toString is taken for any object: Integer 7 gives "7" and Boolean.TRUE gives "true"; a null
   * object is stored the same way as with setNull.
   */
  @Override
  public void setObject(String a0, Object a1) throws SQLException {
    named.put(a0, a1 == null ? null : a1.toString());
  }

  /**
   * With a target SQL type, or a type and a scale, setObject throws, so no type is ever applied to
   * the stored text.
   */
  @Override
  public void setObject(String a0, Object a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setObject");
  }

  @Override
  public void setObject(String a0, Object a1, int a2, int a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("setObject");
  }

  @Override
  public void setRowId(String a0, RowId a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setRowId");
  }

  @Override
  public void setSQLXML(String a0, SQLXML a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setSQLXML");
  }

  @Override
  public void setShort(String a0, short a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setShort");
  }

  /**
   * The text is stored as given, neither trimmed nor quoted, and a null String is stored as null.
   */
  @Override
  public void setString(String a0, String a1) throws SQLException {
    named.put(a0, a1);
  }

  @Override
  public void setTime(String a0, Time a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTime");
  }

  @Override
  public void setTime(String a0, Time a1, java.util.Calendar a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTime");
  }

  /**
   * Timestamps by name throw with or without a Calendar; setObject with a Timestamp stores its
   * toString, of the form yyyy-mm-dd hh:mm:ss.fffffffff.
   */
  @Override
  public void setTimestamp(String a0, Timestamp a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTimestamp");
  }

  @Override
  public void setTimestamp(String a0, Timestamp a1, java.util.Calendar a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("setTimestamp");
  }

  /**
   * SQLXML, RowId and URL values by name throw; setObject with a java.net.URL stores its toString,
   * the URL text.
   */
  @Override
  public void setURL(String a0, java.net.URL a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("setURL");
  }

  /**
   * Always false: with every getter throwing, there is no last read value that could have been SQL
   * NULL.
   */
  @Override
  public boolean wasNull() throws SQLException {
    return false;
  }
}
