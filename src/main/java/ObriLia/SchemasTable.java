package ObriLia;

/**
 * The system table sys_schemas: the schemas the connection browses.
 */
class SchemasTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName,SchemaName";
  }

  @Override
  protected void load() throws Exception {
    for (String schema : session.getSchemas()) {
      add(catalog(), schema);
    }
  }
}
