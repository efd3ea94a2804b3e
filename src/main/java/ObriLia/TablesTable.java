package ObriLia;

/**
 * The system table sys_tables: the tables of the connection's data provider.
 */
class TablesTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName,TableName,TableType,Description,IsUpdateable:16";
  }

  @Override
  protected void load() throws Exception {
    for (TableInfo table : session.getTables(null, null, null, new MetadataOptions())) {
      // IsUpdateable is true for every table; the table's remarks fill Description.
      add(table.getCatalog(), table.getSchema(), table.getName(), table.getType(), table.getRemarks(), true);
    }
  }
}
