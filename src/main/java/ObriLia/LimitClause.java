package ObriLia;

/** A LIMIT put on a query: when restricted, the query gives at most the limit's rows. */
public class LimitClause {
  private int limit;
  private boolean restricted;

  public void setLimit(int limit) {
    this.limit = limit;
  }

  public void setRestricted(boolean restricted) {
    this.restricted = restricted;
  }

  /** Limits the tree's query when restricted, unless it has a LIMIT of its own. */
  public void applyTo(QueryTree tree) {
    if (restricted && tree.getSelect().getLimit() == null) {
      tree.getSelect().setLimit(new Constant(ValueType.NUMBER, String.valueOf(limit)));
    }
  }
}
