package ObriLia;

import java.util.Hashtable;

/**
 * Rewrites a SELECT into a copy, clause by clause: mapTable gives the copy of each table
 * reference, mapColumn the copy of each expression, whose parts come back to mapColumn. While it
 * runs, statement is the SELECT and clause the part it is in.
 */
abstract class QueryRewriter extends ExpressionTransformer {
  protected SqlNode statement;
  protected ClauseType clause;

  public SelectNode rewrite(SelectNode select) throws Exception {
    // Set before anything is mapped, so overrides of mapTable and mapColumn can read which SELECT
    // they are in.
    statement = select;
    SelectNode s = new SelectNode();
    s.setDistinct(select.isDistinct());
    for (QueryMetadata table : select.getTables()) {
      s.addTable(mapTable(table));
    }
    clause = ClauseType.JOIN;
    for (JoinClause join : select.getJoins()) {
      s.addJoin(new JoinClause(join.getJoinType(), mapTable(join.getTable()), copy(join.getCondition())));
    }
    clause = ClauseType.COLUMNS;
    for (NamedItem item : select.getColumns()) {
      // Items that are not expressions are carried over as the same object.
      s.getColumns().add(item instanceof Expression ? copy((Expression) item) : item);
    }
    clause = ClauseType.WHERE;
    s.setWhere(copy(select.getWhere()));
    clause = ClauseType.GROUP_BY;
    for (Expression item : select.getGroupBy()) {
      s.getGroupBy().add(copy(item));
    }
    clause = ClauseType.HAVING;
    s.setHaving(copy(select.getHaving()));
    clause = ClauseType.ORDER_BY;
    for (OrderItem item : select.getOrderBy()) {
      s.getOrderBy().add(new OrderItem(copy(item.getExpression()), item.getDirection()));
    }
    // LIMIT and OFFSET are shared with the source rather than passed through mapColumn.
    s.setLimit(select.getLimit());
    s.setOffset(select.getOffset());
    return s;
  }

  /**
   * The SELECT rewritten for the cache by ColumnAliasMapper over the tables' schemas, names kept
   * (the default cache options when none are given).
   */
  public static QueryTree rewrite(QueryTree query, Hashtable<String, TableSchema> tables, CacheOptions options) throws Exception {
    // The query's top must be a SELECT; this cast throws ClassCastException for any other kind.
    SelectNode select = (SelectNode) query.getSelect();
    CacheOptions cache = options == null ? new CacheOptions(false) : options;
    return new QueryTree(new ColumnAliasMapper(tables, select, true, select.getTableName(), cache, false).rewrite(select));
  }

  /** The copy of a table reference; this one is a subquery's rewritten copy, else the reference. */
  protected QueryMetadata mapTable(QueryMetadata table) throws Exception {
    // Only a subquery is copied; a plain table reference is returned as the same object, so the
    // two trees share it.
    return table.isSubquery() ? new QueryMetadata(copy(table.getQuery()), table.getAlias()) : table;
  }

  /** The copy of an expression; this one is ExpressionTransformer's, made of mapped parts. */
  protected Expression mapColumn(Expression column) throws Exception {
    return column == null ? null : super.copy(column);
  }

  @Override
  public Expression copy(Expression e) throws Exception {
    // Sends ExpressionTransformer's recursive copies through mapColumn, so a subclass sees every
    // nested part. mapColumn calls super.copy, which keeps this from looping back here.
    return mapColumn(e);
  }
}
