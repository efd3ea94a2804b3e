package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed statement: its text, its root node and its ? parameters in order. SqlParser.parse
 * makes it; values are bound with setParameter before the tree is written as SQL.
 */
public class QueryTree {
  private final String sql;
  private final SqlNode root;
  private final List<ParameterMarker> parameters;
  private ScriptException parseError;
  private String cacheTable;
  private boolean cacheQuery;
  private boolean schemaOnly;

  /** A tree made in the driver, such as a part of a statement, with no text of its own. */
  public QueryTree(SqlNode root) {
    this(null, root, null);
  }

  public QueryTree(String sql, SqlNode root, List<ParameterMarker> parameters) {
    this.sql = sql;
    this.root = root;
    // A missing list becomes an empty one, so getParameterCount and getParameters never see null.
    this.parameters = parameters == null ? new ArrayList<ParameterMarker>() : parameters;
  }

  /** The tree of the text; with a syntax error, a tree with no root that holds the error. */
  public static QueryTree parse(String sql) {
    try {
      return SqlParser.parse(sql);
    } catch (ScriptException e) {
      // getParseError holds the error, and getStatementType reports SELECT for this tree because
      // its root is null.
      QueryTree tree = new QueryTree(sql, null, null);
      tree.parseError = e;
      return tree;
    }
  }

  /** A copy whose parameters are bound apart from this tree's: its text parsed again (a tree without text shares its nodes). */
  @Override
  public QueryTree clone() {
    // Parsing the text again gives new markers, so binding the copy leaves this tree alone.
    // Without text, a QueryNode root is cloned but the parameter list is shared, and so are its
    // bindings.
    return sql != null ? parse(sql) : new QueryTree(null, root instanceof QueryNode ? ((QueryNode) root).clone() : root, parameters);
  }

  /** Makes this a CACHE statement, whose rows (or, schema only, columns) go to the cache table; query for one with a SELECT. */
  public void setCache(String cacheTable, boolean query, boolean schemaOnly) {
    this.cacheTable = cacheTable;
    this.cacheQuery = query;
    this.schemaOnly = schemaOnly;
  }

  /** True for CACHE [SCHEMA ONLY] [table] SELECT ..., false for CACHE table and other statements. */
  public boolean isCacheQuery() {
    return cacheQuery;
  }

  /** The cache table of a CACHE statement, or null for another statement. */
  public String getCacheTable() {
    return cacheTable;
  }

  /** True for CACHE SCHEMA ONLY, which makes the cache table without rows. */
  public boolean isSchemaOnly() {
    return schemaOnly;
  }

  public ScriptException getParseError() {
    return parseError;
  }

  /** The parameters, in the order of the text. */
  public ExprList<ParameterMarker> getParameters() {
    ExprList<ParameterMarker> list = new ExprList<ParameterMarker>();
    // A new list each call, so adding to it does not change the tree's parameters; the markers
    // themselves are the tree's.
    for (ParameterMarker marker : parameters) {
      list.add(marker);
    }
    return list;
  }

  /** The text the tree was parsed from. */
  public String getSql() {
    return sql;
  }

  public SqlNode getSqlNode() {
    return root;
  }

  /** The node the statement reads: a JsonSourceNode for a SELECT that calls the cache's JSON functions, else the root. */
  public SqlNode getSourceNode() {
    return JsonSourceNode.of(root);
  }

  public StatementType getStatementType() {
    if (root instanceof DmlNode) {
      return ((DmlNode) root).getStatementType();
    }
    // Any root that is neither a DmlNode nor an ExecNode counts as SELECT, a null root among them.
    return root instanceof ExecNode ? StatementType.EXEC : StatementType.SELECT;
  }

  /** The query of a SELECT statement, or null. */
  public QueryNode getSelect() {
    return root instanceof QueryNode ? (QueryNode) root : null;
  }

  public DmlNode getInsertNode() {
    return writeNode(StatementType.INSERT);
  }

  public DmlNode getUpdateNode() {
    return writeNode(StatementType.UPDATE);
  }

  public DmlNode getUpsertNode() {
    return writeNode(StatementType.UPSERT);
  }

  public DmlNode getDeleteNode() {
    return writeNode(StatementType.DELETE);
  }

  /** The procedure call of an EXEC statement, or null. */
  public ExecNode getExecNode() {
    return root instanceof ExecNode ? (ExecNode) root : null;
  }

  private DmlNode writeNode(StatementType type) {
    // The cast holds because only a DmlNode root can report a type other than EXEC or SELECT.
    return getStatementType() == type ? (DmlNode) root : null;
  }

  public int getParameterCount() {
    return parameters.size();
  }

  /** Binds the value of parameter index (from 1); null unbinds it. */
  public void setParameter(int index, TypedValue value) {
    // Indexes start at 1 as in JDBC: with 3 parameters, 1 to 3 are accepted, and index 1 binds the
    // first marker.
    if (index < 1 || index > parameters.size()) {
      throw new ScriptException("SQL", "Parameter index " + index + " is out of range 1 to "
          + parameters.size() + ".");
    }
    parameters.get(index - 1).bind(value);
  }

  @Override
  public String toString() {
    return root.toString();
  }
}
