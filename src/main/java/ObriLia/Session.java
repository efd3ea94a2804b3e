/*
 * Declares a session contract: open state, row, header and index lists, table and column lookup,
 * row and batch fetching, filter application, statement binding, limits and closing, plus cursor
 * operations that run later. It holds only declarations and one shared lock object, and behaviour
 * belongs to implementations.
 */
package ObriLia;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

public interface Session {

  public boolean isOpen();
  public List<QueryMetadata> getRowsAt(int index);
  public List<Condition> getRowsOrThrow() throws Exception;
  public List<Condition> getHeaders();
  public List<Condition> getIndexes();
  public int getCount();
  public Comparator2 getCursor();
  public List<TableInfo> findTables(String perspectiveName) throws Exception;
  public void moveRange(int index, int count) throws Exception;
  public Item fetchRow(QueryMetadata table, int plexId) throws Exception;
  public RowStore[] fetchBatch(boolean fetchNew, QueryMetadata table, DriverConnection config) throws Exception;
  public ColumnInfo findColumn(QueryMetadata table);
  public QueryNode applyFilter(QueryNode node, QueryMetadata match, String[] mappingNames) throws Exception;
  public void setRows(int index, List<QueryMetadata> auths);
  public void setFlag(boolean value);
  public void setTables(TreeMap<String, ItemList2> tables, boolean sort);
  public void loadWithOptions(boolean cache, boolean distinct, List<QueryMetadata> extras, Hashtable<String,List<ColumnInfo>> infos, ColumnInfo[] signature, int totalCount) throws Exception;
  public void removeAt(int index);
  public int getSize();
  public void setLimit(int cols);
  public int getPosition();
  public void addColumn(QueryMetadata column) throws Exception;
  public boolean hasColumn(QueryMetadata column);
  public void bindStatement(QueryNode statement, ParameterList binding);
  public ParameterList getStatement(QueryNode statement);
  public void setColumnName(QueryMetadata column, String name);
  public boolean isNullable(QueryMetadata column);
  public void setArguments(ExprList<Expression> inputs);
  public void close() throws Exception;

  // What a DeferredOperation runs later, under the lock.

  /** The lock the deferred operations of sessions run under. */
  Object lock = new Object();

  /**
   * These interface methods are public and abstract even though they are declared without public,
   * just like the methods above.
   */
  void cancel(Cursor target);
  void columns(byte[] data, String catalog, String schema, String table, boolean[] flags);
  void close(Cursor target);
  void commit(Cursor target);
  void openCursor(String table);
  void update(Cursor target, Object sender, Object data);
  void runNamed(String name, Cursor target);
}
