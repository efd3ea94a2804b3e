package ObriLia;

import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

/**
 * Session over query metadata, tables and bound statements; close ends its use.
 */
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
  public RowView fetchRow(QueryMetadata table, int plexId) throws Exception;
  public RowBatch[] fetchBatch(boolean fetchNew, QueryMetadata table, ClusterConfig config) throws Exception;
  public ColumnHandle findColumn(QueryMetadata table);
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
  public void bindStatement(QueryNode statement, Binding binding);
  public Binding getStatement(QueryNode statement);
  public void setColumnName(QueryMetadata column, String name);
  public boolean isNullable(QueryMetadata column);
  public void setArguments(ExprList<ExprNode> inputs);
  public void close() throws Exception;
}
