/*
 * Fills sys_indexes with one row per key column of each table, named PK_ plus the table name and
 * marked unique and primary.
 */
package ObriLia;

/**
 * The system table sys_indexes: the index of every table, on its hash attribute.
 */
class IndexesTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName,TableName,IndexName,ColumnName,IsUnique:16,IsPrimary:16,Type:5,SortOrder,OrdinalPosition:4";
  }

  @Override
  protected void load() throws Exception {
    for (TableInfo table : session.getTables(null, null, null, new MetadataOptions())) {
      for (ColumnInfo c : session.getColumns(table.getCatalog(), table.getSchema(), table.getName(), new ColumnOptions())) {
        if (c.isKey()) {
          // Every key column gets ordinal position 1, so two key columns give two rows at position
          // 1.
          add(table.getCatalog(), table.getSchema(), table.getName(), "PK_" + table.getName(), c.getName(), true, true, 3, "A", 1);
        }
      }
    }
  }
}
