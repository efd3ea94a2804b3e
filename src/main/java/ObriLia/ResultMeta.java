package ObriLia;

/**
 * The columns of a result.
 */
public class ResultMeta {
  private final ColumnInfo[] columns;

  public ResultMeta(ColumnInfo[] columns) {
    // The array is kept, not copied, so later changes to a column, such as load makes, show here.
    this.columns = columns;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }
}
