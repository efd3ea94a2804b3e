package ObriLia;

/**
 * The system table sys_foreignkeys: HarperDB has no foreign keys, so it has no rows.
 */
class ForeignKeysTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    // The names are comma-separated with no spaces and fix the order of the table's columns.
    return "CatalogName,SchemaName,TableName,ColumnName,ForeignKeyName,ReferencedCatalogName,ReferencedSchemaName,ReferencedTableName,ReferencedColumnName,ForeignKeyType";
  }

  @Override
  protected void load() {
  }
}
