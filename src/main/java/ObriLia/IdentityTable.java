package ObriLia;

/**
 * The system table sys_identity: the driver keeps no generated ids of its own, so it has no rows.
 */
class IdentityTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    return "Id";
  }

  @Override
  protected void load() {
  }
}
