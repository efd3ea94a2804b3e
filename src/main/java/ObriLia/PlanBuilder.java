package ObriLia;

/**
 * Plans the queries of a connection: analyze tells how far HarperDB takes a query, from the parts
 * ColumnFilter collects as ones the driver must run itself.
 */
public class PlanBuilder {
  private final DriverConnection connection;
  private final HarperDbSourceEvaluator evaluator;

  public PlanBuilder(DriverConnection connection, HarperDbSourceEvaluator evaluator) {
    this.connection = connection;
    this.evaluator = evaluator;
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
    if (!(root instanceof SelectNode)) {
      return new PlanStatus(PlanStatus.Support.None, new java.util.ArrayList<Object>());
    }
    ColumnFilter filter = new ColumnFilter();
    Collector collector = new Collector();
    filter.setCollector(collector);
    ParseContext context = new ParseContext(connection.getProvider().getTableSchemas(root));
    filter.collectSelect(root, context);
    filter.collectGroupBy(root, context);
    filter.collectOrderBy(root, context);
    filter.collectExpression(root, root, context);
    return new PlanStatus(collector.getParts().isEmpty() ? PlanStatus.Support.Full : PlanStatus.Support.Partial, collector.getParts());
  }
}
