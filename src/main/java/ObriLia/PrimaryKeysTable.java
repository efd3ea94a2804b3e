/*
 * Fills the primary-keys system table. It walks every table the session lists and adds one row for
 * each of that table's columns that is marked as a key.
 */
package ObriLia;

/**
 * The system table sys_primarykeys: the primary key (hash attribute) of every table.
 */
class PrimaryKeysTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName,TableName,ColumnName,KeySeq:4,KeyName";
  }

  @Override
  protected void load() throws Exception {
    for (TableInfo table : session.getTables(null, null, null, new MetadataOptions())) {
      for (ColumnInfo c : session.getColumns(table.getCatalog(), table.getSchema(), table.getName(), new ColumnOptions())) {
        if (c.isKey()) {
          // Each key column gets KeySeq 1 and the key name PK_ plus the table name, so a table
          // with two key columns gives two rows that share sequence 1 and the same name.
          add(table.getCatalog(), table.getSchema(), table.getName(), c.getName(), 1, "PK_" + table.getName());
        }
      }
    }
  }
}
