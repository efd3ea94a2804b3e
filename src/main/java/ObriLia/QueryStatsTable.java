package ObriLia;

/**
 * The system table sys_querystats: the driver keeps no statistics of its queries, so it has no rows.
 */
class QueryStatsTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "Id,Query,RowsAffected:4,Runtime:-5,Error";
  }

  /**
   * Adds no rows, so a query on sys_querystats gives its columns and no data.
   */
  @Override
  protected void load() {
  }
}
