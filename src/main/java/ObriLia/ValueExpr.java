package ObriLia;

import java.util.List;

/**
 * A node the driver evaluates on rows that is more than an expression of the tree, such as a
 * scalar subquery: its value on a row, its type and its children.
 */
public abstract class ValueExpr {
  public abstract ExprValue evaluate(ScanRow row) throws Exception;

  public abstract ExprValue getValue(ScanRow row) throws Exception;

  /** A copy of the node. */
  protected abstract ValueExpr copyExpr() throws Exception;

  /**
   * The child expressions, which replace can swap.
   */
  public abstract List<Expression> getChildren();

  public abstract void replace(Expression from, Expression to);

  public abstract boolean isLeaf();

  /** True when the node reads the rows of an outer query. */
  public abstract boolean isOuter();

  /**
   * Compares the node's value with to, using the comparator's rules.
   */
  public abstract int compare(ExprValue to, Comparator2 c);

  /** The java.sql.Types type of the node's values. */
  public abstract int getDataType();

  /** Readies the node to run in the context. */
  public abstract void prepare(ExecutionContext session) throws Exception;
}
