package ObriLia;

/**
 * The system table sys_tabletypes: the kinds of table; HarperDB has tables only.
 */
class TableTypesTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "TableType";
  }

  @Override
  protected void load() throws Exception {
    // The only row: TABLE is the single table type listed.
    add("TABLE");
  }
}
