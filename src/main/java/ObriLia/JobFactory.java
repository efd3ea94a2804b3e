package ObriLia;

/**
 * Makes the runners of jobs: a caller in a child of the plan's context that holds the plan's query
 * (query, parameters), the data access its rows are read through and the connection.
 */
public class JobFactory {
  private final DriverConnection connection;

  public JobFactory(DriverConnection connection) {
    this.connection = connection;
  }

  public ScriptCaller create(JobPlan plan, Object parent) throws ScriptException {
    ExecutionContext context = plan.context.createChild(null, null, null, null);
    context.putProperty(QueryOperation.queryKey, plan.request.getQuery());
    context.putProperty("parameters", new ParameterList());
    context.putProperty("queryid", "");
    context.putProperty("dataaccess", new QueryConversion(connection, connection.getProvider()));
    return new OperationInvoker(context);
  }
}
