package ObriLia;

/**
 * The system table sys_keycolumns: the key columns of every table; HarperDB has no foreign keys.
 */
class KeyColumnsTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName,TableName,ColumnName,IsKey:16,IsForeignKey:16,PrimaryKeyName,ForeignKeyName,ReferencedCatalogName,ReferencedSchemaName,ReferencedTableName,ReferencedColumnName";
  }

  @Override
  protected void load() throws Exception {
    for (TableInfo table : session.getTables(null, null, null, new MetadataOptions())) {
      for (ColumnInfo c : session.getColumns(table.getCatalog(), table.getSchema(), table.getName(), new ColumnOptions())) {
        if (c.isKey()) {
          add(table.getCatalog(), table.getSchema(), table.getName(), c.getName(), true, false, "PK_" + table.getName(), null, null, null, null, null);
        }
      }
    }
  }
}
