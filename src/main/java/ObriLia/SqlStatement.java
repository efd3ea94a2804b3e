package ObriLia;

/**
 * A statement of one kind, run for a connection: a query runs through the connection's statement
 * pipeline; a subclass changes how its kind is prepared and run (SystemTableWriter runs the meta
 * queries of sys_* tables). SqlStatementFactory makes the statement of a query's kind.
 */
public class SqlStatement {
  protected DriverConnection connection;
  protected SessionContext context;
  protected QueryTree query;
  /** The statement's request, as prepared. */
  protected Cursor caller;
  /** The statement a data provider prepared for it. */
  protected Cursor statement;
  /** The values bound to the statement's parameters, in order. */
  protected ParameterList params;

  /** Runs the statement (in the context, or the connection's when null) and gives its rows. */
  public QueryResult execute(ExecutionContext context) throws Exception {
    params = new ParameterList();
    for (ParameterMarker marker : query.getParameters()) {
      params.add(new Parameter(marker.getName(), marker.isBound() ? marker.getValue().getDataType() : 0,
          marker.isBound() ? marker.getValue().asString(null) : null));
    }
    prepare();
    return openResultSet();
  }

  protected void prepare() throws Exception {
    caller = new Cursor(new StatementRequest(query));
  }

  /** The statement's rows, as the connection's statement pipeline gives them. */
  protected QueryResult openResultSet() throws Exception {
    SwitchListener provider = connection.getProvider();
    statement = provider.prepare(caller.getRequest());
    return provider.run(statement, null, 0);
  }
}
