package ObriLia;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The stage of the statement pipeline that faces HarperDB, when it has no next stage: table
 * schemas come from the SYSTABLECOLUMNS procedure (kept by the connection until its metadata is
 * refreshed), and the cursor sink is the one of the statement that runs. With a next stage it
 * passes both on.
 */
public class QueryConversion implements SwitchListener {
  protected final DriverConnection connection;
  protected final SwitchListener next;

  public QueryConversion(DriverConnection connection, SwitchListener next) {
    this.connection = connection;
    this.next = next;
  }

  @Override
  public CursorSink getCursorSink() {
    return next != null ? next.getCursorSink() : connection.getCursorSink();
  }

  @Override
  public Hashtable<String, TableSchema> getTableSchemas(SqlNode node) throws ScriptException {
    if (next != null) {
      return next.getTableSchemas(node);
    }
    Hashtable<String, TableSchema> schemas = new Hashtable<String, TableSchema>();
    addTables(node, schemas);
    return schemas;
  }

  private void addTables(SqlNode node, Hashtable<String, TableSchema> schemas) throws ScriptException {
    if (node instanceof SelectNode) {
      for (QueryMetadata table : ((SelectNode) node).getTables()) {
        addTable(table, schemas);
      }
      for (JoinClause join : ((SelectNode) node).getJoins()) {
        addTable(join.getTable(), schemas);
      }
    } else if (node instanceof UnionNode) {
      addTables(((UnionNode) node).getTop(), schemas);
      addTables(((UnionNode) node).getBottom(), schemas);
    } else if (node instanceof DmlNode) {
      addTable(node.getTableRef(), schemas);
      if (((DmlNode) node).getQueryNode() != null) {
        addTables(((DmlNode) node).getQueryNode(), schemas);
      }
    }
  }

  private void addTable(QueryMetadata table, Hashtable<String, TableSchema> schemas) throws ScriptException {
    if (table == null || table.isSubquery()) {
      if (table != null) {
        addTables(table.getQuery(), schemas);
      }
      return;
    }
    String key = table.getName().toLowerCase();
    if (schemas.containsKey(key)) {
      return;
    }
    TableSchema cached = connection.schemaCache.get(table.getSchema() + "." + key);
    if (cached != null) {
      schemas.put(key, cached);
      return;
    }
    ResultItemData input = new ResultItemData();
    input.setValue("schema", table.getSchema());
    input.setValue("tablename", table.getName());
    Vector items;
    try {
      items = connection.run(new SysTableColumnsProcedure(), input);
    } catch (java.sql.SQLException e) {
      throw new ScriptException("HarperDBTableColumns", e.getMessage(), e);
    }
    ColumnInfo[] columns = new ColumnInfo[items.size()];
    for (int i = 0; i < columns.length; i++) {
      ResultItemData item = (ResultItemData) items.get(i);
      columns[i] = new ColumnInfo(item.getValue("ColumnName"), DriverDatabaseMetaData.sqlType(item.getValue("DataTypeName")), 2000);
      columns[i].setTable(table.getSchema(), table.getName());
      columns[i].setKey("true".equalsIgnoreCase(item.getValue("IsKey")));
      for (String name : item.getNames()) {
        if (name.startsWith("other:")) {
          columns[i].setProperty(name, item.getValue(name));
        }
      }
    }
    schemas.put(key, new TableSchema(columns));
    boolean scanned = true;
    for (ColumnInfo column : columns) {
      scanned &= !"true".equals(column.getProperty("other:noinfofound"));
    }
    // A table whose columns the row scan found no values for is read again next time.
    if (scanned) {
      connection.schemaCache.put(table.getSchema() + "." + key, schemas.get(key));
    }
  }
}
