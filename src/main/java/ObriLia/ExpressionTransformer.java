package ObriLia;

/**
 * Copies expressions and queries node by node; a subclass changes what the copy of a column
 * reference or a subquery is. A query's copy holds copies of its expressions and subqueries.
 */
class ExpressionTransformer {
  /** The copy of a column reference; this one is the reference itself. */
  protected Expression copyExpression(ColumnRef column) throws Exception {
    // The reference is shared, not copied, and its alias is not set again by copy(Expression).
    return column;
  }

  /** The copy of a subquery; this one holds a copy of its query. */
  protected Expression copyExpression(Subquery subquery) throws Exception {
    return new Subquery(copy(subquery.getQuery()));
  }

  public Expression copy(Expression e) throws Exception {
    Expression copy;
    // Constants are shared between the original and the copy.
    if (e == null || e instanceof Constant) {
      return e;
    } else if (e instanceof ColumnRef) {
      // Returned at once: the subclass's copy keeps whatever alias it was given.
      return copyExpression((ColumnRef) e);
    } else if (e instanceof Subquery) {
      copy = copyExpression((Subquery) e);
    } else if (e instanceof BinaryExpression) {
      BinaryExpression b = (BinaryExpression) e;
      // The recursive calls go through copy(Expression), so a subclass's override also sees the
      // operands.
      copy = new BinaryExpression(b.getOperator(), copy(b.getLeft()), copy(b.getRight()));
    } else if (e instanceof FunctionCall) {
      FunctionCall f = (FunctionCall) e;
      // The copy keeps the name and options; the alias is set below.
      copy = new FunctionCall(f.getName(), null, copyList(f.getArguments()), f.getOptions());
    } else if (e instanceof ExprList) {
      copy = copyList((ExprList<Expression>) e);
    } else {
      // Any other kind of expression is shared, not copied.
      return e;
    }
    // Every new node keeps the alias of the node it copies.
    copy.setAlias(e.getAlias());
    return copy;
  }

  private ExprList<Expression> copyList(ExprList<?> list) throws Exception {
    ExprList<Expression> copy = new ExprList<Expression>(list.size());
    for (Object item : list) {
      copy.add(copy((Expression) item));
    }
    return copy;
  }

  /** A copy of the query with copies of its expressions. */
  public QueryNode copy(QueryNode query) throws Exception {
    QueryNode copy;
    if (query instanceof UnionNode) {
      UnionNode union = (UnionNode) query;
      copy = new UnionNode(copy(union.getTop()), copy(union.getBottom()), union.getOperator());
    } else {
      // Any query other than a union is taken as a SELECT.
      SelectNode select = (SelectNode) query;
      SelectNode s = new SelectNode();
      s.setDistinct(select.isDistinct());
      for (NamedItem item : select.getColumns()) {
        s.getColumns().add(item instanceof Expression ? copy((Expression) item) : item);
      }
      for (QueryMetadata table : select.getTables()) {
        // Plain tables are shared; only a derived table's query is copied, under the same alias.
        s.addTable(table.isSubquery() ? new QueryMetadata(copy(table.getQuery()), table.getAlias()) : table);
      }
      for (JoinClause join : select.getJoins()) {
        // The joined table is shared; only the ON condition is copied.
        s.getJoins().add(new JoinClause(join.getJoinType(), join.getTable(), copy(join.getCondition())));
      }
      s.setWhere(copy(select.getWhere()));
      for (Expression item : select.getGroupBy()) {
        s.getGroupBy().add(copy(item));
      }
      s.setHaving(copy(select.getHaving()));
      copy = s;
    }
    ExprList<OrderItem> order = new ExprList<OrderItem>();
    for (OrderItem item : query.getOrderBy()) {
      order.add(new OrderItem(copy(item.getExpression()), item.getDirection()));
    }
    copy.setOrderBy(order);
    // The LIMIT and OFFSET expressions are shared, not copied.
    copy.setLimit(query.getLimit());
    copy.setOffset(query.getOffset());
    return copy;
  }
}
