/*
 * Prepared statement whose parameter values are stored by 1-based index and checked against the
 * parsed statement's marker count before each run, then put into a newly parsed tree with
 * setParameter and handed to the inherited run. The inherited resultSet and updateCount fields
 * carry the outcome that executeQuery and executeUpdate return. Each addBatch call saves a copy of
 * the current values. executeBatch turns all saved sets into one in-memory table of text rows and
 * runs the INSERT, UPDATE, UPSERT or DELETE once over it. Setter variants that take streams, LOBs,
 * calendars or scale hints throw SQLFeatureNotSupportedException.
 */
package ObriLia;

import java.sql.*;
import java.util.HashMap;
import java.util.Map;

/**
 * A prepared statement: its ? parameters are bound into the parsed statement as values, which the
 * SQL writer quotes; they are never pasted into the SQL text.
 */
class DriverPreparedStatement extends DriverStatement implements PreparedStatement {
  /**
   * The SQL text is kept so that execute and executeBatch can parse it again on every run, rather
   * than reusing the tree built in the constructor.
   */
  private final String sql;
  /**
   * Bound values keyed by 1-based parameter index; they stay set across runs until clearParameters
   * or a new set call. A setNull stores TypedValue.of(null), so the key exists and execute counts
   * that parameter as set.
   */
  private final Map<Integer, TypedValue> values = new HashMap<Integer, TypedValue>();
  /**
   * One map per addBatch call. Each is an independent copy, so setter calls made after queuing do
   * not change rows already queued.
   */
  private final java.util.List<Map<Integer, TypedValue>> batch = new java.util.ArrayList<Map<Integer, TypedValue>>();

  DriverPreparedStatement(DriverConnection connection, String sql) throws SQLException {
    super(connection);
    this.sql = sql;
    // The statement is parsed once here so bad SQL fails when the statement is prepared; the
    // returned tree is discarded.
    parse(sql);
  }

  private void set(int index, Object value) throws SQLException {
    // Only the lower bound is checked. An index above the statement's parameter count is stored
    // without error and execute never reads it.
    if (index < 1) {
      throw new SQLException("Parameter index out of range: " + index);
    }
    values.put(index, TypedValue.of(value));
  }

  @Override
  public void addBatch() throws SQLException {
    // Copying matters: if the live map were queued, every batch entry would show the last values
    // set.
    batch.add(new HashMap<Integer, TypedValue>(values));
  }

  @Override
  public void clearParameters() throws SQLException {
    // Only the current values are cleared; rows already queued with addBatch stay in the batch.
    values.clear();
  }

  @Override
  public boolean execute() throws SQLException {
    QueryTree tree = parse(sql);
    // Every marker from 1 to the parsed count must have a key in values, or the run is refused
    // before anything executes; extra keys are ignored.
    for (int i = 1; i <= tree.getParameterCount(); i++) {
      if (!values.containsKey(i)) {
        throw new SQLException("No value is set for parameter " + i + ".");
      }
      tree.setParameter(i, values.get(i));
    }
    // run reports true when the statement produced a result set, which is the contract
    // executeQuery and executeUpdate test.
    return run(tree);
  }

  @Override
  public ResultSet executeQuery() throws SQLException {
    // The statement has already run when this check fails, so an INSERT passed to executeQuery
    // still takes effect before the exception is thrown.
    if (!execute()) {
      throw new SQLException("The statement returns no result set.");
    }
    return resultSet;
  }

  @Override
  public int executeUpdate() throws SQLException {
    // Likewise a SELECT passed here has already run and opened its result set before the
    // exception.
    if (execute()) {
      throw new SQLException("The statement returns a result set.");
    }
    return updateCount;
  }

  @Override
  public ResultSetMetaData getMetaData() throws SQLException {
    // Describes the result of the last run, not the prepared SQL, so it is null before the first
    // execute.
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

  /**
   * The SQL type argument is ignored; the parameter is bound as a plain null value.
   */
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

  /**
   * The target SQL type is ignored and the value is bound as its own Java type.
   */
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

  @Override
  public void clearBatch() throws SQLException {
    batch.clear();
  }

  /**
   * Sends the batch as one bulk request: each parameter set is a row whose columns are the
   * INSERT/UPSERT column list, the UPDATE SET list and the "column = ?" terms of the WHERE clause.
   */
  @Override
  public int[] executeBatch() throws SQLException {
    QueryTree tree = parse(sql);
    // The row-feeding approach below needs a DmlNode's column list and WHERE clause, so other
    // statements are refused.
    if (!(tree.getSqlNode() instanceof DmlNode)) {
      throw new SQLException("Only INSERT, UPDATE, UPSERT and DELETE statements can run as a batch.");
    }
    DmlNode dml = (DmlNode) tree.getSqlNode();
    java.util.List<String> names = new java.util.ArrayList<String>();
    java.util.List<Expression> sources = new java.util.ArrayList<Expression>();
    // Each column takes its expression from the first VALUES row at the same position, or from its
    // own SET value when there is no VALUES list. For INSERT INTO t (a, b) VALUES (?, 5) this
    // gives names [a, b] and sources [marker 1, literal 5].
    for (int i = 0; i < dml.getColumns().size(); i++) {
      names.add(dml.getColumns().get(i).getName());
      sources.add(dml.getValues().size() > 0 ? dml.getValues().get(0)[i] : dml.getColumns().get(i).getValueExpression());
    }
    addEqualities(dml.getWhere(), names, sources);
    java.util.List<String[]> rows = new java.util.ArrayList<String[]>();
    int[] types = new int[names.size()];
    // Every column starts as VARCHAR. Each non-null value then sets its column's type, so when
    // queued rows disagree, the last non-null row decides.
    java.util.Arrays.fill(types, Types.VARCHAR);
    for (Map<Integer, TypedValue> parameters : batch) {
      String[] row = new String[names.size()];
      for (int i = 0; i < row.length; i++) {
        Expression source = sources.get(i);
        // A marker takes its value from this row's parameter set, and a missing index gives null
        // rather than an error. A literal gives its constant for every row, and any other
        // expression gives null.
        TypedValue value = source instanceof ParameterMarker ? parameters.get(((ParameterMarker) source).getIndex())
            : source.isValue() ? source.getValue() : null;
        row[i] = value == null ? null : value.asString(null);
        if (value != null && value.getValue() != null) {
          types[i] = value.getDataType();
        }
      }
      rows.add(row);
    }
    // The statement's row source becomes a SELECT over its own target table, and the inherited
    // cursor field holds the batch rows as named, typed text columns.
    SelectNode rowSource = new SelectNode();
    rowSource.addTable(dml.getTableRef());
    dml.setQueryNode(rowSource);
    cursor = new Rows(names.toArray(new String[0]), types, rows);
    // The size is taken before the batch is cleared. Clearing before run means the batch is
    // emptied even when run throws.
    int count = batch.size();
    batch.clear();
    run(tree);
    int[] counts = new int[count];
    // Per-row counts are not known, so every entry reports 1 when the total update count is at
    // least the batch size and SUCCESS_NO_INFO otherwise. With 3 rows, a count of 3 gives [1, 1,
    // 1] and a count of 2 gives three SUCCESS_NO_INFO entries.
    java.util.Arrays.fill(counts, updateCount >= count ? 1 : Statement.SUCCESS_NO_INFO);
    return counts;
  }

  /**
   * Walks only AND nodes and collects each "column = expression" term whose column name is not
   * listed yet, so the first occurrence wins. For WHERE id = ? AND k = 3 it appends id with marker
   * 1 and k with literal 3. OR branches, other operators and terms with the column on the right
   * are skipped.
   */
  private static void addEqualities(Expression where, java.util.List<String> names, java.util.List<Expression> sources) {
    if (where instanceof BinaryExpression) {
      BinaryExpression b = (BinaryExpression) where;
      if (b.getOperator() == Operator.AND) {
        addEqualities(b.getLeft(), names, sources);
        addEqualities(b.getRight(), names, sources);
      } else if (b.getOperator() == Operator.EQUAL && b.getLeft() instanceof ColumnRef && !names.contains(b.getLeft().getName())) {
        names.add(b.getLeft().getName());
        sources.add(b.getRight());
      }
    }
  }
}
