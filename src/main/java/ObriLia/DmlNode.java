package ObriLia;

/**
 * A write: INSERT or UPSERT INTO table (columns) VALUES (…)[, (…)] or a query, UPDATE table SET
 * column = value, … [WHERE …], or DELETE FROM table [WHERE …]. The columns are ColumnRefs that
 * hold the first row's values (or the SET values); getValues() holds every VALUES row.
 */
public class DmlNode extends SqlNode {
  private final StatementType type;
  private final QueryMetadata table;
  private final ExprList<NamedItem> columns = new ExprList<NamedItem>();
  /**
   * Each row's array lines up with columns by position.
   */
  private final ExprList<Expression[]> values = new ExprList<Expression[]>();
  /**
   * Null until setWhere is called; null means there is no WHERE.
   */
  private Expression where;
  /**
   * Null unless the rows come from a query.
   */
  private QueryNode queryNode;

  public DmlNode(StatementType type, QueryMetadata table) {
    this.type = type;
    this.table = table;
  }

  public StatementType getStatementType() {
    return type;
  }

  @Override
  public QueryMetadata getTableRef() {
    return table;
  }

  @Override
  public ExprList<NamedItem> getColumns() {
    return columns;
  }

  /** The VALUES rows, one array of expressions a row in column order. */
  public ExprList<Expression[]> getValues() {
    return values;
  }

  @Override
  public Expression getWhere() {
    return where;
  }

  public void setWhere(Expression where) {
    this.where = where;
  }

  /** The query an INSERT or UPSERT takes its rows from, or null. */
  public QueryNode getQueryNode() {
    return queryNode;
  }

  public void setQueryNode(QueryNode queryNode) {
    this.queryNode = queryNode;
  }
}
