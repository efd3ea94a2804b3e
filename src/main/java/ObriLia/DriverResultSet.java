/*
 * Adapts a ResultSetBase to java.sql.ResultSet. Every typed getter reads the current row's column
 * text through value(), which also records wasNull, and then converts it: numbers through
 * BigDecimal, dates and times through the static timestamp parser, and booleans by text match.
 * Named-column getters look the name up with findColumn and call the index form. All cursor moves
 * except next go through moveTo, which hands a 0-based target row to the base and is refused when
 * the base reports isBuffered. Exceptions from the base reach callers as SQLException through
 * error. Update, stream, LOB and type-map methods throw SQLFeatureNotSupportedException.
 */
package ObriLia;

import java.sql.*;

/**
 * The java.sql.ResultSet over a driver result: read only; scrollable when its rows are held
 * whole, forward only when they come a page at a time. Values arrive as text and the typed
 * getters convert them.
 */
class DriverResultSet implements ResultSet {
  /**
   * Supplies the columns, the current position, the row count and the cell text; its public closed
   * field is read directly by value and isClosed.
   */
  private final ResultSetBase result;
  /**
   * Only handed back by getStatement; nothing else here uses it.
   */
  private final Statement statement;
  /**
   * Set by every successful value() call and kept until the next one, so it always describes the
   * most recent cell read.
   */
  private boolean wasNull;

  DriverResultSet(ResultSetBase result, Statement statement) {
    this.result = result;
    this.statement = statement;
  }

  private static SQLException error(Exception e) {
    // An SQLException passes through unchanged; anything else is wrapped with its message kept and
    // the original as the cause.
    return e instanceof SQLException ? (SQLException) e : new SQLException(e.getMessage(), e);
  }

  private ColumnInfo[] columns() throws SQLException {
    try {
      return result.getColumns();
    } catch (Exception e) {
      throw error(e);
    }
  }

  private int row() throws SQLException {
    try {
      // The base's 0-based position, with -1 before the first row; getRow and the movers build on
      // it.
      return result.getPosition();
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** Moves to the row at the position (0-based, -1 before the first, the row count after the last). */
  private boolean moveTo(int position) throws SQLException {
    // When isBuffered is true, every move except next is refused, which matches getType reporting
    // TYPE_FORWARD_ONLY in that state.
    if (result.isBuffered()) {
      throw new SQLException("The result set is forward only.");
    }
    try {
      // Callers pass the 0-based target row they have already computed, and that target is what
      // relative receives.
      return result.relative(position);
    } catch (Exception e) {
      throw error(e);
    }
  }

  private int rowCount() throws SQLException {
    try {
      return result.getRowCount();
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** The text of the column (1-based) in the current row; remembers whether it was null. */
  private String value(int column) throws SQLException {
    // The closed check comes before the index check, so any read after close fails with the closed
    // message.
    if (result.closed) {
      throw new SQLException("The result set is closed.");
    }
    // Valid columns are 1 to getColumnCount inclusive; 0 and negative indexes are rejected here as
    // well.
    if (column < 1 || column > result.getColumnCount()) {
      throw new SQLException("Column index out of range: " + column);
    }
    try {
      // JDBC columns are 1-based and the base is 0-based, hence the shift.
      String v = result.getValue(column - 1);
      wasNull = v == null;
      return v;
    } catch (Exception e) {
      throw error(e);
    }
  }

  /** Epoch milliseconds (as HarperDB keeps times) or an ISO or JDBC timestamp text. */
  static Timestamp timestamp(String v) throws SQLException {
    // A null cell stays null so that getTimestamp, getDate and getTime return null for SQL NULL.
    if (v == null) {
      return null;
    }
    String t = v.trim();
    try {
      // Plain or decimal numbers are read as epoch milliseconds; longValue drops any fraction, so
      // "1500.9" becomes the instant 1500 ms after the epoch.
      if (t.matches("-?\\d+(\\.\\d+)?")) {
        return new Timestamp(new java.math.BigDecimal(t).longValue());
      }
      // A date-only text gets midnight appended, because Timestamp.valueOf needs a time part.
      if (t.matches("\\d{4}-\\d{2}-\\d{2}")) {
        return Timestamp.valueOf(t + " 00:00:00");
      }
      // A trailing Z or a numeric zone offset marks an absolute instant, which OffsetDateTime
      // parses and converts, so the zone offset is applied rather than dropped.
      if (t.endsWith("Z") || t.matches(".*[+-]\\d{2}:?\\d{2}$")) {
        return Timestamp.from(java.time.OffsetDateTime.parse(t).toInstant());
      }
      // The remaining text is read as local time; an ISO 'T' separator becomes the space that
      // Timestamp.valueOf expects.
      return Timestamp.valueOf(t.replace('T', ' '));
    } catch (RuntimeException e) {
      throw new SQLException("Not a timestamp: " + v);
    }
  }

  @Override
  public boolean absolute(int a0) throws SQLException {
    // JDBC row numbers map to 0-based positions: 3 becomes 2, -1 with 10 rows becomes 9 (the last
    // row), and 0 becomes -1 (before the first row).
    return moveTo(a0 > 0 ? a0 - 1 : a0 < 0 ? rowCount() + a0 : -1);
  }

  @Override
  public void afterLast() throws SQLException {
    // A position equal to the row count is the slot after the last row.
    moveTo(rowCount());
  }

  @Override
  public void beforeFirst() throws SQLException {
    moveTo(-1);
  }

  @Override
  public void cancelRowUpdates() throws SQLException {
    throw new SQLFeatureNotSupportedException("cancelRowUpdates");
  }

  /**
   * Nothing to clear, because getWarnings always returns null.
   */
  @Override
  public void clearWarnings() throws SQLException {
  }

  @Override
  public void close() throws SQLException {
    try {
      // Closing is left to the base; the closed flag it sets is what value and isClosed read.
      result.close();
    } catch (Exception e) {
      throw error(e);
    }
  }

  @Override
  public void deleteRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("deleteRow");
  }

  @Override
  public int findColumn(String a0) throws SQLException {
    // Names are matched against column aliases, ignoring case; when two columns share an alias,
    // the first one's 1-based index is returned.
    ColumnInfo[] columns = columns();
    for (int i = 0; i < columns.length; i++) {
      if (columns[i].getAlias().equalsIgnoreCase(a0)) {
        return i + 1;
      }
    }
    throw new SQLException("Unknown column: " + a0);
  }

  @Override
  public boolean first() throws SQLException {
    return moveTo(0);
  }

  @Override
  public Array getArray(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getArray");
  }

  @Override
  public Array getArray(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getArray");
  }

  @Override
  public java.io.InputStream getAsciiStream(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getAsciiStream");
  }

  @Override
  public java.io.InputStream getAsciiStream(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getAsciiStream");
  }

  @Override
  public java.math.BigDecimal getBigDecimal(int a0) throws SQLException {
    String v = value(a0);
    try {
      // Surrounding whitespace is trimmed before parsing, so " 42 " reads as 42. Text that is not
      // a number, such as "abc", raises an SQLException that quotes the text.
      return v == null ? null : new java.math.BigDecimal(v.trim());
    } catch (NumberFormatException e) {
      throw new SQLException("Not a number: " + v);
    }
  }

  @Override
  public java.math.BigDecimal getBigDecimal(String a0) throws SQLException {
    return getBigDecimal(findColumn(a0));
  }

  @Override
  public java.math.BigDecimal getBigDecimal(int a0, int a1) throws SQLException {
    java.math.BigDecimal v = getBigDecimal(a0);
    // The legacy scaled form rounds half up, so "2.345" with scale 2 gives 2.35.
    return v == null ? null : v.setScale(a1, java.math.RoundingMode.HALF_UP);
  }

  @Override
  public java.math.BigDecimal getBigDecimal(String a0, int a1) throws SQLException {
    return getBigDecimal(findColumn(a0), a1);
  }

  @Override
  public java.io.InputStream getBinaryStream(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBinaryStream");
  }

  @Override
  public java.io.InputStream getBinaryStream(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBinaryStream");
  }

  @Override
  public Blob getBlob(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlob");
  }

  @Override
  public Blob getBlob(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBlob");
  }

  @Override
  public boolean getBoolean(String a0) throws SQLException {
    return getBoolean(findColumn(a0));
  }

  @Override
  public boolean getBoolean(int a0) throws SQLException {
    String v = value(a0);
    // Only "true" in any letter case and "1" count as true; "yes", "t", "0", any other text and
    // null all give false.
    return v != null && (v.equalsIgnoreCase("true") || v.equals("1"));
  }

  @Override
  public byte getByte(String a0) throws SQLException {
    return getByte(findColumn(a0));
  }

  @Override
  public byte getByte(int a0) throws SQLException {
    // The long is narrowed by a plain cast with no range check, so "300" gives 44.
    return (byte) getLong(a0);
  }

  @Override
  public byte[] getBytes(String a0) throws SQLException {
    return getBytes(findColumn(a0));
  }

  @Override
  public byte[] getBytes(int a0) throws SQLException {
    String v = value(a0);
    // Bytes are the UTF-8 encoding of the cell text, not decoded binary.
    return v == null ? null : v.getBytes(java.nio.charset.StandardCharsets.UTF_8);
  }

  @Override
  public java.io.Reader getCharacterStream(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCharacterStream");
  }

  @Override
  public java.io.Reader getCharacterStream(String a0) throws SQLException {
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

  @Override
  public int getConcurrency() throws SQLException {
    // Read only, consistent with every update method throwing.
    return CONCUR_READ_ONLY;
  }

  @Override
  public String getCursorName() throws SQLException {
    throw new SQLFeatureNotSupportedException("getCursorName");
  }

  @Override
  public Date getDate(int a0) throws SQLException {
    Timestamp t = getTimestamp(a0);
    // The Date keeps the full millisecond value of the parsed timestamp; the time of day is not
    // cut off.
    return t == null ? null : new Date(t.getTime());
  }

  @Override
  public Date getDate(String a0) throws SQLException {
    return getDate(findColumn(a0));
  }

  @Override
  public Date getDate(String a0, java.util.Calendar a1) throws SQLException {
    // The Calendar is ignored; parsing follows the same rules as the plain getter.
    return getDate(findColumn(a0));
  }

  @Override
  public Date getDate(int a0, java.util.Calendar a1) throws SQLException {
    return getDate(a0);
  }

  @Override
  public double getDouble(int a0) throws SQLException {
    java.math.BigDecimal v = getBigDecimal(a0);
    // Null reads as 0, so callers must check wasNull to tell SQL NULL from zero. Going through
    // BigDecimal also accepts exponent text such as "1e3".
    return v == null ? 0 : v.doubleValue();
  }

  @Override
  public double getDouble(String a0) throws SQLException {
    return getDouble(findColumn(a0));
  }

  @Override
  public int getFetchDirection() throws SQLException {
    return FETCH_FORWARD;
  }

  @Override
  public int getFetchSize() throws SQLException {
    // No fetch size is tracked; setFetchSize accepts and ignores any value.
    return 0;
  }

  @Override
  public float getFloat(String a0) throws SQLException {
    return getFloat(findColumn(a0));
  }

  @Override
  public float getFloat(int a0) throws SQLException {
    // Narrowed from double, so values beyond float precision lose digits.
    return (float) getDouble(a0);
  }

  @Override
  public int getHoldability() throws SQLException {
    return HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public int getInt(int a0) throws SQLException {
    // Narrowed from long by a cast, so values outside the int range wrap instead of failing.
    return (int) getLong(a0);
  }

  @Override
  public int getInt(String a0) throws SQLException {
    return getInt(findColumn(a0));
  }

  @Override
  public long getLong(String a0) throws SQLException {
    return getLong(findColumn(a0));
  }

  @Override
  public long getLong(int a0) throws SQLException {
    java.math.BigDecimal v = getBigDecimal(a0);
    // longValue drops the fraction without rounding, so "12.9" gives 12 and "-12.9" gives -12.
    return v == null ? 0 : v.longValue();
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // A new metadata object is built from the base's current columns on every call.
    return new DriverResultSetMetaData(columns());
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
  public NClob getNClob(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  @Override
  public NClob getNClob(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getNClob");
  }

  @Override
  public String getNString(String a0) throws SQLException {
    return getString(findColumn(a0));
  }

  @Override
  public String getNString(int a0) throws SQLException {
    return value(a0);
  }

  @Override
  public Object getObject(int a0) throws SQLException {
    // Chooses the Java type from the column's declared JDBC type rather than from the cell text.
    switch (columns()[a0 - 1].getDataType()) {
      case Types.BOOLEAN:
      case Types.BIT:
        // The primitive getters return false or 0 for SQL NULL, so each such case checks the cell
        // first to hand back null instead.
        return value(a0) == null ? null : getBoolean(a0);
      case Types.INTEGER:
      case Types.SMALLINT:
      case Types.TINYINT:
        return value(a0) == null ? null : getInt(a0);
      case Types.BIGINT:
        return value(a0) == null ? null : getLong(a0);
      case Types.DOUBLE:
      case Types.FLOAT:
      case Types.REAL:
        return value(a0) == null ? null : getDouble(a0);
      case Types.DECIMAL:
      case Types.NUMERIC:
        // The object-returning getters already return null for a null cell and need no check.
        return getBigDecimal(a0);
      case Types.TIMESTAMP:
        return getTimestamp(a0);
      case Types.DATE:
        return getDate(a0);
      case Types.TIME:
        return getTime(a0);
      default:
        // Every other type, including VARCHAR, is returned as the raw text.
        return getString(a0);
    }
  }

  @Override
  public Object getObject(String a0) throws SQLException {
    return getObject(findColumn(a0));
  }

  @Override
  public Object getObject(String a0, java.util.Map<String, Class<?>> a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("getObject");
  }

  @Override
  public <T> T getObject(String a0, Class<T> a1) throws SQLException {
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
  public Ref getRef(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRef");
  }

  @Override
  public Ref getRef(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRef");
  }

  @Override
  public int getRow() throws SQLException {
    // Position -1 before the first row gives 0, which JDBC uses for "no current row".
    return row() + 1;
  }

  @Override
  public RowId getRowId(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getRowId");
  }

  @Override
  public RowId getRowId(int a0) throws SQLException {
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
  public short getShort(String a0) throws SQLException {
    return getShort(findColumn(a0));
  }

  @Override
  public short getShort(int a0) throws SQLException {
    // Narrowed from long by a plain cast like getByte, with no range check.
    return (short) getLong(a0);
  }

  @Override
  public Statement getStatement() throws SQLException {
    return statement;
  }

  @Override
  public String getString(String a0) throws SQLException {
    return getString(findColumn(a0));
  }

  @Override
  public String getString(int a0) throws SQLException {
    return value(a0);
  }

  @Override
  public Time getTime(String a0) throws SQLException {
    return getTime(findColumn(a0));
  }

  @Override
  public Time getTime(int a0) throws SQLException {
    String v = value(a0);
    // Bare clock text such as "9:30" or "09:30:15" is read directly; a five-character-or-shorter
    // form gets ":00", so "9:30" becomes "9:30:00".
    if (v != null && v.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
      return Time.valueOf(v.length() <= 5 ? v + ":00" : v);
    }
    // Any other text is parsed as a full timestamp, and the Time keeps that timestamp's whole
    // millisecond value.
    Timestamp t = timestamp(v);
    return t == null ? null : new Time(t.getTime());
  }

  @Override
  public Time getTime(String a0, java.util.Calendar a1) throws SQLException {
    return getTime(findColumn(a0));
  }

  @Override
  public Time getTime(int a0, java.util.Calendar a1) throws SQLException {
    return getTime(a0);
  }

  @Override
  public Timestamp getTimestamp(int a0) throws SQLException {
    return timestamp(value(a0));
  }

  @Override
  public Timestamp getTimestamp(String a0) throws SQLException {
    return getTimestamp(findColumn(a0));
  }

  @Override
  public Timestamp getTimestamp(String a0, java.util.Calendar a1) throws SQLException {
    return getTimestamp(findColumn(a0));
  }

  @Override
  public Timestamp getTimestamp(int a0, java.util.Calendar a1) throws SQLException {
    return getTimestamp(a0);
  }

  @Override
  public int getType() throws SQLException {
    // The type is inferred from the same isBuffered flag that moveTo checks.
    return result.isBuffered() ? TYPE_FORWARD_ONLY : TYPE_SCROLL_INSENSITIVE;
  }

  @Override
  public java.net.URL getURL(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getURL");
  }

  @Override
  public java.net.URL getURL(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getURL");
  }

  @Override
  public java.io.InputStream getUnicodeStream(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getUnicodeStream");
  }

  @Override
  public java.io.InputStream getUnicodeStream(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("getUnicodeStream");
  }

  @Override
  public SQLWarning getWarnings() throws SQLException {
    // No warnings are ever collected.
    return null;
  }

  @Override
  public void insertRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("insertRow");
  }

  @Override
  public boolean isAfterLast() throws SQLException {
    // Both checks require at least one row, because JDBC reports neither before-first nor
    // after-last for an empty result.
    return row() >= rowCount() && rowCount() > 0;
  }

  @Override
  public boolean isBeforeFirst() throws SQLException {
    return row() < 0 && rowCount() > 0;
  }

  @Override
  public boolean isClosed() throws SQLException {
    return result.closed;
  }

  @Override
  public boolean isFirst() throws SQLException {
    // Position 0 is the first row whether or not more rows follow.
    return row() == 0;
  }

  @Override
  public boolean isLast() throws SQLException {
    // The row >= 0 guard matters for an empty result: the row count is 0 and the position is -1,
    // so the first comparison alone would report true.
    return row() == rowCount() - 1 && row() >= 0;
  }

  @Override
  public boolean isWrapperFor(Class<?> a0) throws SQLException {
    // Only this object itself can be unwrapped; no other object is reached through it.
    return a0.isInstance(this);
  }

  @Override
  public boolean last() throws SQLException {
    // With no rows the target is -1, so last() on an empty result moves before the first row.
    return moveTo(rowCount() - 1);
  }

  @Override
  public void moveToCurrentRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("moveToCurrentRow");
  }

  @Override
  public void moveToInsertRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("moveToInsertRow");
  }

  @Override
  public boolean next() throws SQLException {
    try {
      // next is passed straight to the base without the isBuffered check, so it works in both
      // forward-only and scrollable states.
      return result.next();
    } catch (Exception e) {
      throw error(e);
    }
  }

  @Override
  public boolean previous() throws SQLException {
    // Like relative, this works from the current position: from row 0 it moves to -1, before the
    // first row.
    return moveTo(row() - 1);
  }

  @Override
  public void refreshRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("refreshRow");
  }

  @Override
  public boolean relative(int a0) throws SQLException {
    // The offset is added to the 0-based current position: relative(2) from position 4 targets
    // position 6.
    return moveTo(row() + a0);
  }

  @Override
  public boolean rowDeleted() throws SQLException {
    throw new SQLFeatureNotSupportedException("rowDeleted");
  }

  @Override
  public boolean rowInserted() throws SQLException {
    throw new SQLFeatureNotSupportedException("rowInserted");
  }

  @Override
  public boolean rowUpdated() throws SQLException {
    throw new SQLFeatureNotSupportedException("rowUpdated");
  }

  @Override
  public void setFetchDirection(int a0) throws SQLException {
    // Only forward fetching is accepted, matching getFetchDirection.
    if (a0 != FETCH_FORWARD) {
      throw new SQLFeatureNotSupportedException("Only FETCH_FORWARD is supported.");
    }
  }

  @Override
  public void setFetchSize(int a0) throws SQLException {
  }

  @Override
  public <T> T unwrap(Class<T> a0) throws SQLException {
    // Anything other than this class or one of its interfaces is refused with an SQLException.
    if (!a0.isInstance(this)) {
      throw new SQLException("Not a wrapper for " + a0.getName());
    }
    return a0.cast(this);
  }

  @Override
  public void updateArray(int a0, Array a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateArray");
  }

  @Override
  public void updateArray(String a0, Array a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateArray");
  }

  @Override
  public void updateAsciiStream(int a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(String a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  @Override
  public void updateAsciiStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateAsciiStream");
  }

  @Override
  public void updateBigDecimal(String a0, java.math.BigDecimal a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBigDecimal");
  }

  @Override
  public void updateBigDecimal(int a0, java.math.BigDecimal a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBigDecimal");
  }

  @Override
  public void updateBinaryStream(String a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(int a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(int a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(String a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(int a0, java.io.InputStream a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  @Override
  public void updateBinaryStream(String a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBinaryStream");
  }

  @Override
  public void updateBlob(String a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  @Override
  public void updateBlob(int a0, java.io.InputStream a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  @Override
  public void updateBlob(String a0, Blob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  @Override
  public void updateBlob(int a0, Blob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  @Override
  public void updateBlob(String a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  @Override
  public void updateBlob(int a0, java.io.InputStream a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBlob");
  }

  @Override
  public void updateBoolean(int a0, boolean a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBoolean");
  }

  @Override
  public void updateBoolean(String a0, boolean a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBoolean");
  }

  @Override
  public void updateByte(int a0, byte a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateByte");
  }

  @Override
  public void updateByte(String a0, byte a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateByte");
  }

  @Override
  public void updateBytes(int a0, byte[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBytes");
  }

  @Override
  public void updateBytes(String a0, byte[] a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateBytes");
  }

  @Override
  public void updateCharacterStream(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(String a0, java.io.Reader a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  @Override
  public void updateCharacterStream(int a0, java.io.Reader a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateCharacterStream");
  }

  @Override
  public void updateClob(String a0, Clob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  @Override
  public void updateClob(int a0, Clob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  @Override
  public void updateClob(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  @Override
  public void updateClob(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  @Override
  public void updateClob(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  @Override
  public void updateClob(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateClob");
  }

  @Override
  public void updateDate(String a0, Date a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDate");
  }

  @Override
  public void updateDate(int a0, Date a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDate");
  }

  @Override
  public void updateDouble(int a0, double a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDouble");
  }

  @Override
  public void updateDouble(String a0, double a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateDouble");
  }

  @Override
  public void updateFloat(int a0, float a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateFloat");
  }

  @Override
  public void updateFloat(String a0, float a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateFloat");
  }

  @Override
  public void updateInt(int a0, int a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateInt");
  }

  @Override
  public void updateInt(String a0, int a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateInt");
  }

  @Override
  public void updateLong(String a0, long a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateLong");
  }

  @Override
  public void updateLong(int a0, long a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateLong");
  }

  @Override
  public void updateNCharacterStream(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  @Override
  public void updateNCharacterStream(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNCharacterStream");
  }

  @Override
  public void updateNClob(String a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  @Override
  public void updateNClob(int a0, java.io.Reader a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  @Override
  public void updateNClob(int a0, NClob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  @Override
  public void updateNClob(String a0, NClob a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  @Override
  public void updateNClob(String a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  @Override
  public void updateNClob(int a0, java.io.Reader a1, long a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNClob");
  }

  @Override
  public void updateNString(String a0, String a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNString");
  }

  @Override
  public void updateNString(int a0, String a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNString");
  }

  @Override
  public void updateNull(int a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNull");
  }

  @Override
  public void updateNull(String a0) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateNull");
  }

  @Override
  public void updateObject(int a0, Object a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }

  @Override
  public void updateObject(String a0, Object a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }

  @Override
  public void updateObject(String a0, Object a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }

  @Override
  public void updateObject(int a0, Object a1, int a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateObject");
  }

  @Override
  public void updateRef(int a0, Ref a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRef");
  }

  @Override
  public void updateRef(String a0, Ref a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRef");
  }

  @Override
  public void updateRow() throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRow");
  }

  @Override
  public void updateRowId(int a0, RowId a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  @Override
  public void updateRowId(String a0, RowId a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateRowId");
  }

  @Override
  public void updateSQLXML(String a0, SQLXML a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

  @Override
  public void updateSQLXML(int a0, SQLXML a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateSQLXML");
  }

  @Override
  public void updateShort(int a0, short a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateShort");
  }

  @Override
  public void updateShort(String a0, short a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateShort");
  }

  @Override
  public void updateString(String a0, String a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateString");
  }

  @Override
  public void updateString(int a0, String a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateString");
  }

  @Override
  public void updateTime(int a0, Time a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTime");
  }

  @Override
  public void updateTime(String a0, Time a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTime");
  }

  @Override
  public void updateTimestamp(String a0, Timestamp a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTimestamp");
  }

  @Override
  public void updateTimestamp(int a0, Timestamp a1) throws SQLException {
    throw new SQLFeatureNotSupportedException("updateTimestamp");
  }

  /**
   * The flag comes from the last value() call, including the calls getObject makes internally. A
   * read that throws before the cell is fetched, for example on a bad index, leaves the previous
   * flag in place.
   */
  @Override
  public boolean wasNull() throws SQLException {
    return wasNull;
  }
}
