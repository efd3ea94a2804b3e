package ObriLia;

/**
 * A scalar subquery as a value: its query gives one column and at most one row; with no row, its
 * value is NULL.
 */
class ScalarValueSubquery extends ScalarSubquery {
  ScalarValueSubquery(Subquery query, String alias, Condition preScan, boolean outer, boolean correlated, ParentExpr parent, Comparator2 comparator) {
    super(query, alias, preScan, outer, correlated, parent, comparator);
  }

  @Override
  protected ValueExpr createCopy(Subquery query, String alias, Condition preScan, boolean outer, ParentExpr parent, Comparator2 comparator) {
    return new ScalarValueSubquery(query, alias, preScan, outer, false, parent, comparator);
  }

  @Override
  protected boolean isValidResult(QueryResult rs) {
    // Only a one-column result fits; the number of rows is checked when the value is read.
    return rs.getColumnCount() == 1;
  }

  @Override
  protected ExprValue readValue(QueryResult rs) throws Exception {
    if (!rs.next()) {
      // No row gives NULL rather than an error.
      return new TypedValue(ValueType.NULL, null);
    }
    TypedValue value = new TypedValue(rs.getValue(0), rs.getType(0), getComparator());
    // One more row is read only to refuse a second; the value kept is the first row's.
    if (rs.next()) {
      throw new ScriptException("SQL", "The scalar subquery " + getQuery() + " gives more than one row.");
    }
    return value;
  }
}
