package ObriLia;

import java.util.Hashtable;

/**
 * A statement to prepare through the data provider's pipeline: its parsed tree, and its request
 * parameters by name, such as the rows@next page of a paged result.
 */
public class StatementRequest {
  private final QueryTree query;
  /**
   * Never null unless setParameters is given null.
   */
  private Hashtable<String, Object> parameters = new Hashtable<String, Object>();
  /**
   * Stays "" unless the request was made with an id.
   */
  private String queryId = "";
  private Hashtable options;

  public StatementRequest(QueryTree query) {
    this.query = query;
  }

  /** A request of a kind: 1 for a parsed statement, 4 for one with no tree. */
  public StatementRequest(QueryTree query, int kind) {
    this(query);
  }

  /** A request of a prepared statement, known by its id. */
  public StatementRequest(QueryTree query, int kind, String queryId) {
    this(query);
    this.queryId = queryId;
  }

  public Hashtable<String, Object> getParameters() {
    return parameters;
  }

  /**
   * The given table is kept as the request's own; it is not copied.
   */
  public void setParameters(Hashtable<String, Object> parameters) {
    this.parameters = parameters;
  }

  public QueryTree getQuery() {
    return query;
  }

  // The members a script request reads (MetadataCatalog.createRequest).

  /** A request with call options (such as "@info") for the script that runs it. */
  public static StatementRequest create(QueryTree query, Hashtable options) {
    StatementRequest request = new StatementRequest(query);
    request.options = options;
    return request;
  }

  /** The call options of the request, or null. */
  public Hashtable getOptions() {
    return options;
  }

  /** The statement the request runs, or null when it has no query. */
  public StatementNode getNode() {
    // Makes a new node on each call.
    return query == null ? null : new StatementNode(query, queryId);
  }

  /** How the request's rows are fetched (FetchFlags). */
  public int getBehavior() {
    // Always DEFAULT for this class.
    return FetchFlags.DEFAULT;
  }

  /** The kind of request: 0 a read (no query, or SELECT), 1 an insert, 2 an update, 3 a delete, -1 another. */
  public int getType() {
    // No query counts as a read. An UPSERT is reported as an insert (1), and an EXEC as -1.
    StatementType type = query == null ? StatementType.SELECT : query.getStatementType();
    return type == StatementType.SELECT ? 0 : type == StatementType.INSERT || type == StatementType.UPSERT ? 1
        : type == StatementType.UPDATE ? 2 : type == StatementType.DELETE ? 3 : -1;
  }
}
