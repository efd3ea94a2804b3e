package ObriLia;

import java.util.Hashtable;

/**
 * The data provider a statement runs against: the schemas of the tables a statement names, the
 * tables and columns it knows, and the cursor sink that carries a statement's rows in and its
 * results out. DialectRegistry's pipeline
 * stages are data providers too.
 */
public interface SwitchListener {
  /** Table name (lower case) to the table's columns, for each table the node names. */
  Hashtable<String, TableSchema> getTableSchemas(SqlNode node) throws ScriptException;

  /**
   * Each stage gives its own sink; getNext leads to the stage behind.
   */
  CursorSink getCursorSink();

  /** The stage behind this one, or null for the stage that faces the server. */
  SwitchListener getNext();

  /** Prepares a statement; a stage may rewrite it for the stages behind it. */
  Cursor prepare(StatementRequest request) throws ScriptException;

  /** The tables the schema (all when null) holds, of the name when one is given, of the types (all when null). */
  TableInfo[] getTables(String catalog, String schema, String table, String[] tableTypes) throws Exception;

  /** The columns of the table. */
  ColumnInfo[] getColumns(String catalog, String schema, String table) throws Exception;

  /** Opens the provider's connection, if it holds one, and gives the provider that runs the statements: this one. */
  default SwitchListener connect() throws Exception {
    // A provider with no connection of its own runs the statements itself, so the default gives
    // back this instance and disconnect does nothing.
    return this;
  }

  /** Lets go of the provider's connection, if it holds one. */
  default void disconnect() throws Exception {
  }

  /** Runs a prepared query, with the parameter values when given, and gives its rows. */
  QueryResult run(Cursor cursor, ParameterList params, int flags) throws ScriptException;
}
