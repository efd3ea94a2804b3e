package ObriLia;

/**
 * The system table sys_catalogs: the catalog.
 */
class CatalogsTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "CatalogName";
  }

  @Override
  protected void load() throws Exception {
    // Always exactly one row.
    add(catalog());
  }
}
