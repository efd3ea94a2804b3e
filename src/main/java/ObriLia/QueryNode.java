package ObriLia;

/**
 * A query: a SELECT or a UNION, with the ORDER BY, LIMIT and OFFSET that follow it.
 */
public abstract class QueryNode extends SqlNode implements Cloneable {
  private ExprList<OrderItem> orderBy = new ExprList<OrderItem>();
  private Expression limit;
  private Expression offset;

  /** A copy of the query that shares its parts; setting a part of the copy leaves the query's. */
  @Override
  public QueryNode clone() {
    try {
      return (QueryNode) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** Sets the select list; a SELECT has one, other queries refuse it. */
  public void setColumns(ExprList<NamedItem> columns) {
    // The base class always throws; a query kind with a select list has to override this.
    throw new ScriptException("SQL", "A " + getClass().getSimpleName() + " has no select list of its own.");
  }

  /** The queries this one reads: the sides of a UNION, the subqueries of a SELECT's FROM. */
  public java.util.List<QueryNode> children() {
    java.util.List<QueryNode> children = new java.util.ArrayList<QueryNode>();
    // A UNION's two sides come first, then any FROM subqueries in the order getTableRefs gives
    // them.
    if (this instanceof UnionNode) {
      children.add(((UnionNode) this).getTop());
      children.add(((UnionNode) this).getBottom());
    }
    for (QueryMetadata table : getTableRefs()) {
      // Null entries and plain tables are skipped.
      if (table != null && table.isSubquery()) {
        children.add(table.getQuery());
      }
    }
    return children;
  }

  /** The GROUP BY items; empty for a query that groups nothing. */
  public ExprList<Expression> getGroupBy() {
    // A new empty list on each call, so items added to it are not kept.
    return new ExprList<Expression>();
  }

  public ExprList<OrderItem> getOrderBy() {
    return orderBy;
  }

  public void setOrderBy(ExprList<OrderItem> orderBy) {
    // Null becomes an empty list, so getOrderBy never returns null.
    this.orderBy = orderBy == null ? new ExprList<OrderItem>() : orderBy;
  }

  /** The LIMIT row count (a number or a parameter), or null. */
  public Expression getLimit() {
    return limit;
  }

  public void setLimit(Expression limit) {
    this.limit = limit;
  }

  /** The OFFSET row count, or null. */
  public Expression getOffset() {
    return offset;
  }

  public void setOffset(Expression offset) {
    this.offset = offset;
  }
}
