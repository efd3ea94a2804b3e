package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A SELECT: [DISTINCT] items FROM tables and joins, WHERE, GROUP BY, HAVING, and the ORDER BY,
 * LIMIT and OFFSET of QueryNode.
 */
public class SelectNode extends QueryNode {
  private boolean distinct;
  private ExprList<NamedItem> columns = new ExprList<NamedItem>();
  private final ExprList<QueryMetadata> tables = new ExprList<QueryMetadata>();
  private final ExprList<JoinClause> joins = new ExprList<JoinClause>();
  private Expression where;
  private ExprList<Expression> groupBy = new ExprList<Expression>();
  private Expression having;

  public boolean isDistinct() {
    return distinct;
  }

  public void setDistinct(boolean distinct) {
    this.distinct = distinct;
  }

  @Override
  public ExprList<NamedItem> getColumns() {
    return columns;
  }

  @Override
  public void setColumns(ExprList<NamedItem> columns) {
    // A null list becomes empty, so getColumns never returns null.
    this.columns = columns == null ? new ExprList<NamedItem>() : columns;
  }

  /** The comma-separated tables of FROM; the joined ones are in getJoins(). */
  public ExprList<QueryMetadata> getTables() {
    return tables;
  }

  public void addTable(QueryMetadata table) {
    tables.add(table);
  }

  /** The query of a subquery in FROM, or null. */
  public QueryNode getFromExpr() {
    // The subquery, if any, is read only from the first FROM item.
    return getTableRef() != null ? getTableRef().getQuery() : null;
  }

  public ExprList<JoinClause> getJoins() {
    return joins;
  }

  /** Adds a join; the tables it joins are known to take part in a join. */
  public void addJoin(JoinClause join) {
    // At least one table must have been added first, or this index is -1 and get throws. The table
    // marked is the last one before this join: a FROM table or the previous join's table.
    getTableRefs().get(getTableRefs().size() - 1).setJoined(true);
    join.getTable().setJoined(true);
    joins.add(join);
  }

  @Override
  public QueryMetadata getTableRef() {
    return tables.isEmpty() ? null : tables.get(0);
  }

  @Override
  protected List<QueryMetadata> getTableRefs() {
    // A new list is built on each call: the FROM tables first, then the joined tables in join
    // order.
    List<QueryMetadata> all = new ArrayList<QueryMetadata>(tables.getItems());
    for (JoinClause join : joins) {
      all.add(join.getTable());
    }
    return all;
  }

  @Override
  public Expression getWhere() {
    return where;
  }

  public void setWhere(Expression where) {
    this.where = where;
  }

  @Override
  public ExprList<Expression> getGroupBy() {
    return groupBy;
  }

  public Expression getHaving() {
    return having;
  }

  public void setHaving(Expression having) {
    this.having = having;
  }
}
