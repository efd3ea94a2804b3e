package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan of a SELECT: the rows of its parent query (the query that gives it its rows), from its
 * OFFSET and at most its LIMIT. Its limit expression is the SELECT's LIMIT; as a row set it holds
 * the values of a row it reads.
 */
public class SelectPlan extends BaseQuery.Row implements PlanNode {
  private final SelectNode query;
  private final PlanResult parentQuery;
  private final List<PlanNode> children = new ArrayList<PlanNode>();

  public SelectPlan(SelectNode query, PlanResult parentQuery) {
    this.query = query;
    this.parentQuery = parentQuery;
  }

  public Expression getLimitExpression() {
    return query.getLimit();
  }

  /** Sets the SELECT's LIMIT. */
  public void setLimitExpression(Expression limit) {
    query.setLimit(limit);
  }

  /** The LIMIT as a number; -1 when there is none. */
  public int getLimit() {
    // A LIMIT that is not a literal value counts as none.
    return number(query.getLimit(), -1);
  }

  /** The OFFSET as a number; 0 when there is none. */
  public int getOffset() {
    return number(query.getOffset(), 0);
  }

  /** The query that gives the SELECT its rows, with its plan; null for a SELECT of a table. */
  public PlanResult getParentQuery() {
    return parentQuery;
  }

  private static int number(Expression e, int absent) {
    return e == null || !e.isValue() ? absent : PlatformUtils.toInt(e.getValue().asString(null), absent);
  }

  /** Orders the rows the plans hold by their values in turn, a shorter row first among equal ones. */
  @Override
  public int compare(PlanNode other, Comparator2 comparator) {
    // The other node must be a SelectPlan, or the cast throws. For example, [1, 2] sorts before
    // [1, 2, 3].
    List<TypedValue> theirs = ((SelectPlan) other).values;
    for (int i = 0; i < Math.min(values.size(), theirs.size()); i++) {
      int order = comparator.compare(values.get(i), theirs.get(i));
      if (order != 0) {
        return order;
      }
    }
    return Integer.compare(values.size(), theirs.size());
  }

  @Override
  public PlanNode duplicate() {
    // The copy shares the query and parent query and gets its own list of the same child nodes.
    // The values are not copied.
    SelectPlan copy = new SelectPlan(query, parentQuery);
    copy.children.addAll(children);
    return copy;
  }

  @Override
  public void addChild(PlanNode node) {
    children.add(node);
  }
}
