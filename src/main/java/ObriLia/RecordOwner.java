package ObriLia;

/**
 * What a prepared statement entry (Record) of a StatementCache is made from: its statement's
 * parameters and result columns.
 */
interface RecordOwner {
  /**
   * The statement's parameters, described as columns in the way its result columns are.
   */
  ColumnInfo[] getParameters();

  ColumnInfo[] getColumns();
}
