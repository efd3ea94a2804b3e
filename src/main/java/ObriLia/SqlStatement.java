package ObriLia;

import java.util.Hashtable;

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

  /**
   * Runs the statement (in the context, or the connection's when null) and gives its rows: parse,
   * validate, initProvider, executeQuery, then postProcess of the rows. A subclass changes a step.
   */
  public QueryResult execute(ExecutionContext context) throws Exception {
    // Rebuilt on each run, one entry per marker in query order; an unbound marker gives type 0 and
    // a null value.
    params = new ParameterList();
    for (ParameterMarker marker : query.getParameters()) {
      params.add(new Parameter(marker.getName(), marker.isBound() ? marker.getValue().getDataType() : 0,
          marker.isBound() ? marker.getValue().asString(null) : null));
    }
    // The steps run in this order. validate may rely on what parse set, and executeQuery may rely
    // on the provider that initProvider set up.
    parse();
    validate();
    initProvider();
    return postProcess(executeQuery());
  }

  protected void parse() throws Exception {
  }

  protected void validate() throws Exception {
    validateQuery();
  }

  protected void validateQuery() throws Exception {
  }

  protected void initProvider() throws Exception {
  }

  protected QueryResult executeQuery() throws Exception {
    return executeStatement();
  }

  protected QueryResult executeStatement() throws Exception {
    prepare();
    return openResultSet();
  }

  protected QueryResult postProcess(QueryResult rs) throws Exception {
    return rs;
  }

  /** The table schemas of the tables the statement names, by lower-case name. */
  protected Hashtable<String, TableSchema> loadSchemas() throws Exception {
    return connection.getProvider().getTableSchemas(query.getSqlNode());
  }

  /** The statement's first table (that of FROM, or the one it writes), or null. */
  protected QueryMetadata getQueryMetadata() {
    // Null when the query has no SQL node.
    return query.getSqlNode() == null ? null : query.getSqlNode().getTableRef();
  }

  /** Refuses a rewritten query that is not a SELECT. */
  protected void verifyQuery(QueryTree tree) throws Exception {
    if (tree.getSelect() == null) {
      throw ErrorFactory.create("ExecutionException", "Invalid query [{0}].", new Object[] {tree.getSql()});
    }
  }

  /** Lets go of what the statement holds, such as a data provider it opened. */
  public void releaseResources() throws Exception {
  }

  public void dispose() throws Exception {
    // Disposing does nothing beyond releaseResources, so a subclass frees its resources there.
    releaseResources();
  }

  protected void prepare() throws Exception {
    // Must run before openResultSet, which reads caller.
    caller = new Cursor(new StatementRequest(query));
  }

  /** The statement's rows, as the connection's statement pipeline gives them. */
  protected QueryResult openResultSet() throws Exception {
    SwitchListener provider = connection.getProvider();
    // Keeps the prepared cursor in statement, so a subclass can reach it after the rows are
    // opened.
    statement = provider.prepare(caller.getRequest());
    return provider.run(statement, null, 0);
  }
}
