package ObriLia;

/**
 * The system table sys_syncstatus: the driver syncs nothing, so it has no rows.
 */
class SyncStatusTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "TableName,LastSync,Status";
  }

  /**
   * Left empty: the table keeps its three columns but never has a row.
   */
  @Override
  protected void load() {
  }
}
