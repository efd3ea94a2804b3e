package ObriLia;

/**
 * A query that computes one function over the rows of a source (its table), such as
 * COUNT(DISTINCT a) over t: the function's name, qualifier, alias and arguments, whether it takes
 * distinct values, the columns it gives (with their options), the source's WHERE, ORDER BY,
 * GROUP BY and LIMIT, the condition its value is compared in, and its position in the statement.
 */
public class FunctionNode extends QueryNode {
  private ExprList<Expression> arguments;
  private final String functionName;
  private final String qualifier;
  private final String alias;
  private ExprList<NamedItem> columns = new ExprList<NamedItem>();
  private int columnOptions;
  private QueryMetadata source;
  private final Expression where;
  private final ExprList<Expression> groupBy;
  private boolean distinct;
  private final int position;
  private Condition operand;

  public FunctionNode(ExprList<Expression> arguments, String functionName, String qualifier, String alias,
      ExprList<NamedItem> columns, int columnOptions, QueryMetadata source, Expression where,
      ExprList<OrderItem> orderBy, ExprList<Expression> groupBy, Expression limit, boolean distinct, int position) {
    this.arguments = arguments;
    this.functionName = functionName;
    this.qualifier = qualifier;
    this.alias = alias;
    setColumns(columns, columnOptions);
    this.source = source;
    this.where = where;
    setOrderBy(orderBy);
    // A null GROUP BY becomes an empty list.
    this.groupBy = groupBy == null ? new ExprList<Expression>() : groupBy;
    setLimit(limit);
    this.distinct = distinct;
    this.position = position;
  }

  /** The call over the source, compared in the condition (or none). */
  public FunctionNode(FunctionCall call, Condition operand, QueryMetadata source) {
    this(call.getArguments(), call.getName(), null, call.getAlias(), null, 0, source, null, null, null, null,
        call.isDistinct(), -1);
    this.operand = operand;
  }

  /** A copy whose lists can change apart from the other's. */
  protected FunctionNode(FunctionNode other) throws Exception {
    // The lists are new, but their items, the source, WHERE and LIMIT are shared with the other
    // node.
    this(other.arguments.clone(), other.functionName, other.qualifier, other.alias, other.columns.clone(),
        other.columnOptions, other.source, other.where, other.getOrderBy().clone(), other.groupBy.clone(),
        other.getLimit(), other.distinct, other.position);
    this.operand = other.operand;
  }

  protected QueryNode copy() throws Exception {
    return new FunctionNode(this);
  }

  /** The call the node computes. */
  public Expression getExpression() {
    // A new call on each request, sharing this node's argument list.
    return new FunctionCall(functionName, alias, arguments, distinct ? FunctionCall.DISTINCT : 0);
  }

  /** True for a node written as a list. */
  public boolean isComposite() {
    return false;
  }

  public ExprList<Expression> getArguments() {
    return arguments;
  }

  public void setArguments(ExprList<Expression> arguments) {
    this.arguments = arguments;
  }

  public String getFunctionName() {
    return functionName;
  }

  public String getQualifier() {
    return qualifier;
  }

  public String getAlias() {
    return alias;
  }

  @Override
  public ExprList<NamedItem> getColumns() {
    return columns;
  }

  public int getColumnOptions() {
    return columnOptions;
  }

  public void setColumns(ExprList<NamedItem> columns, int options) {
    // A null column list becomes an empty one.
    this.columns = columns == null ? new ExprList<NamedItem>() : columns;
    this.columnOptions = options;
  }

  @Override
  public QueryMetadata getTableRef() {
    return source;
  }

  public void setMetadata(QueryMetadata source) {
    this.source = source;
  }

  @Override
  public Expression getWhere() {
    return where;
  }

  @Override
  public ExprList<Expression> getGroupBy() {
    return groupBy;
  }

  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  public int getPosition() {
    return position;
  }

  public void setOperand(Condition operand) {
    this.operand = operand;
  }
}
