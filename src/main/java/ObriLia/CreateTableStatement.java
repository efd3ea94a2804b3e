package ObriLia;

/**
 * A CREATE TABLE statement: the table and the definitions of its columns.
 */
public class CreateTableStatement extends SqlNode {
  private QueryMetadata table;
  /**
   * Starts empty rather than null.
   */
  private ExprList<ColumnDefinition> columns = new ExprList<ColumnDefinition>();

  /**
   * The context argument is not kept; the table is set afterwards with setTable.
   */
  public CreateTableStatement(Object context) {
  }

  @Override
  public QueryMetadata getTableRef() {
    return table;
  }

  public void setTable(QueryMetadata table) {
    this.table = table;
  }

  public ExprList<ColumnDefinition> getDefinitions() {
    return columns;
  }

  public void setColumns(ExprList<ColumnDefinition> columns) {
    this.columns = columns;
  }
}
