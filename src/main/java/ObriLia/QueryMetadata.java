package ObriLia;

/**
 * A table reference: [catalog.][schema.]name with an optional alias, or a subquery in FROM with
 * its alias. A column's qualifier is a QueryMetadata too, holding the name or alias as written.
 */
public class QueryMetadata implements Cloneable {
  private final String catalog;
  private final String schema;
  private final String name;
  /**
   * The alias is the only naming field that can change after construction; catalog, schema and
   * name stay fixed.
   */
  private String alias;
  private final QueryNode query;
  private boolean joined;

  public QueryMetadata(String name) {
    this(null, null, name, null);
  }

  public QueryMetadata(String schema, String name) {
    this(null, schema, name, null);
  }

  public QueryMetadata(String catalog, String schema, String name, String alias) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.alias = alias;
    // A named table never holds a subquery, so isSubquery separates the two kinds of reference.
    this.query = null;
  }

  /** A subquery in FROM, known by its alias. */
  public QueryMetadata(QueryNode query, String alias) {
    this.catalog = null;
    this.schema = null;
    this.name = null;
    this.alias = alias;
    this.query = query;
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  /** The table's name; null for a subquery. */
  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public boolean hasAlias() {
    // An empty alias counts as no alias, the same as null.
    return alias != null && !alias.isEmpty();
  }

  /** True when the reference names its schema (or catalog). */
  public boolean isQualified() {
    // A null or empty part counts as absent.
    return !PlatformUtils.isEmpty(schema) || !PlatformUtils.isEmpty(catalog);
  }

  /** True when the table takes part in a join. */
  public boolean isJoined() {
    return joined;
  }

  public void setJoined(boolean joined) {
    this.joined = joined;
  }

  /** True for a table-valued function; the parser makes none. */
  public boolean isFunction() {
    return false;
  }

  /** True for a view; HarperDB has none. */
  public boolean isView() {
    return false;
  }

  public boolean isSubquery() {
    return query != null;
  }

  /** The subquery of a FROM item, or null. */
  public QueryNode getQuery() {
    return query;
  }

  @Override
  public QueryMetadata clone() {
    try {
      // Object.clone copies fields shallowly, so a subquery node is shared with the original while
      // alias and joined can be set separately.
      return (QueryMetadata) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    // Joins the non-empty parts with dots and leaves out the alias. For example, schema "s" and
    // name "t" give "s.t"; a subquery has none of the three parts and gives "".
    for (String part : new String[] {catalog, schema, name}) {
      if (!PlatformUtils.isEmpty(part)) {
        sb.append(sb.length() > 0 ? "." : "").append(part);
      }
    }
    return sb.toString();
  }

  /** The join that follows the table in a chain of joins; the parser keeps joins in SelectNode, so null. */
  public JoinClause getJoin() {
    return null;
  }

  /** The table that follows in a chain of tables; the parser keeps tables in SelectNode, so null. */
  public QueryMetadata getNextTable() {
    return null;
  }

  /** The order the table's rows are read in; the parser makes none, so empty. */
  public ExprList<Expression> getOrdering() {
    // A new list on each call, so adding to it changes nothing held by the reference.
    return new ExprList<Expression>();
  }
}
