package ObriLia;

/**
 * Plans the queries of a connection: analyze tells how far HarperDB takes a query, from the parts
 * ColumnFilter collects as ones the driver must run itself.
 */
public class PlanBuilder {
  private final DriverConnection connection;
  private final HarperDbSourceEvaluator evaluator;
  private SelectNode query;

  public PlanBuilder(DriverConnection connection, HarperDbSourceEvaluator evaluator) {
    this.connection = connection;
    this.evaluator = evaluator;
  }

  /** A builder of the plan of a SELECT that the driver runs over the rows of its parent query. */
  public PlanBuilder(SelectNode query) {
    // There is no connection, so analyze is for builders made by the other constructor; this one
    // serves buildPlan.
    this(null, null);
    this.query = query;
  }

  public DriverConnection getConnection() {
    return connection;
  }

  /** The dialect's options. */
  public DialectOptions getSettings() {
    return DialectRegistry.options;
  }

  public HarperDbSourceEvaluator getEvaluator() {
    return evaluator;
  }

  public PlanStatus analyze(StatementRequest request) throws ScriptException {
    SqlNode root = request.getQuery().getSqlNode();
    // Only a SELECT can be taken in part; other statements are None with no parts.
    if (!(root instanceof SelectNode)) {
      return new PlanStatus(PlanStatus.Support.None, new java.util.ArrayList<Object>());
    }
    ColumnFilter filter = new ColumnFilter();
    Collector collector = new Collector();
    filter.setCollector(collector);
    ParseContext context = new ParseContext(connection.getProvider().getTableSchemas(root));
    // Each pass adds the parts HarperDB cannot take, and no parts at all means Full.
    filter.collectSelect(root, context);
    filter.collectGroupBy(root, context);
    filter.collectOrderBy(root, context);
    filter.collectExpression(root, root, context);
    return new PlanStatus(collector.getParts().isEmpty() ? PlanStatus.Support.Full : PlanStatus.Support.Partial, collector.getParts());
  }

  /**
   * The plan of the builder's SELECT over the rows of its parent query (the subquery its FROM
   * reads), when only its OFFSET and LIMIT pick those rows; null when it filters, groups, sorts or
   * drops duplicates.
   */
  protected PlanNode buildPlan(SelectNode parent) throws Exception {
    boolean aggregate = false;
    for (NamedItem item : query.getColumns()) {
      // An aggregate call in any column means the rows cannot be picked by offset and limit alone.
      aggregate |= QuerySplitConversion.calls((Expression) item, ScanRow::isAggregate);
    }
    if (aggregate || query.getWhere() != null || !query.getGroupBy().isEmpty() || query.getHaving() != null
        || query.isDistinct() || !query.getOrderBy().isEmpty()) {
      return null;
    }
    // The SELECT's plan reads the result of the parent, which is planned with no further source.
    return new SelectPlan(query, new PlanResult(parent, new SelectPlan(parent, null)));
  }
}
