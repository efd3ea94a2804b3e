package ObriLia;

/**
 * The source of a SELECT whose select list calls one of the JSON functions that a cached query
 * computes itself (CacheQueryStatement.JSON_FUNCTIONS): the SELECT reads the functions' columns,
 * and the functions run on the rows read (JsonFunctionMapper).
 */
public class JsonSourceNode extends SqlNode {
  private final QueryNode query;

  public JsonSourceNode(QueryNode query) {
    this.query = query;
  }

  /** The JSON source of a SELECT that calls a JSON function in its select list, else the node itself. */
  public static SqlNode of(SqlNode node) {
    if (node instanceof SelectNode) {
      for (NamedItem item : node.getColumns()) {
        if (isJsonFunction(item)) {
          return new JsonSourceNode((QueryNode) node);
        }
      }
    }
    return node;
  }

  /** True for a call of one of the JSON functions. */
  public static boolean isJsonFunction(NamedItem item) {
    for (String name : CacheQueryStatement.JSON_FUNCTIONS) {
      if (item instanceof FunctionCall && name.equalsIgnoreCase(item.getName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public QueryMetadata getTableRef() {
    return query.getTableRef();
  }
}
