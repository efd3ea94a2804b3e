package ObriLia;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of a node that gives the columns of a query of its own (a subquery): the query, the
 * condition its rows are read under, and its name; each node has an id of its own.
 */
public abstract class ColumnSetBase extends ValueExpr {
  /**
   * Shared by all subclasses and atomic, so ids are unique in the process across threads; the
   * first id is 1.
   */
  private static final AtomicInteger IDS = new AtomicInteger();

  private final Subquery query;
  private final Condition condition;
  private final String alias;
  private final String sourceName;
  private final int id = IDS.incrementAndGet();

  protected ColumnSetBase(Subquery query, Condition condition, String alias, String sourceName) {
    this.query = query;
    this.condition = condition;
    this.alias = alias;
    this.sourceName = sourceName;
  }

  public Subquery getQuery() {
    return query;
  }

  public Condition getCondition() {
    return condition;
  }

  public int getId() {
    return id;
  }

  /** The name the node's columns are known by. */
  public String getSourceName() {
    // Falls back to the alias; null when neither is given.
    return sourceName != null ? sourceName : alias;
  }

  /** The node's column at the index, of the type. */
  public abstract ColumnInfo getColumnInfo(int index, int type);
}
