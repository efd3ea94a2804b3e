package ObriLia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A list of values that stands as one value, such as a row: lists sort by their values in order,
 * the first that differs deciding, and a shorter list first when one begins the other. add appends
 * a value; addPredicate places it after the values of the same or a lower rank.
 */
abstract class PredicateList implements Predicate {
  private final List<ExprValue> items = new ArrayList<ExprValue>();

  /**
   * A list that must hold whole (all) or in one of its values, for the column path, condition and
   * table it filters and their comparison rules; a row gives (true, "", null, null, null).
   */
  protected PredicateList(boolean all, String path, Condition condition, QueryMetadata table, Comparator2 comparator) {
  }

  /** The rank of a value added with addPredicate. */
  protected abstract int rank(ExprValue expr);

  @Override
  public void add(ExprValue value) {
    items.add(value);
  }

  public void addPredicate(ExprValue expr) {
    int at = items.size();
    // Walks back only past values of a higher rank, so equal ranks keep the order they were added
    // in. Ranks 1,2,2,3 plus a 2 give 1,2,2,2,3.
    while (at > 0 && rank(items.get(at - 1)) > rank(expr)) {
      at--;
    }
    items.add(at, expr);
  }

  /** Compares the list with another, or with a value as a list of one. */
  protected int sortWith(ExprValue target, Comparator2 comparator) {
    // A value that is not a list compares as a list of one. So (4, 9) sorts before 5, and (5, 1)
    // sorts after it.
    List<ExprValue> other = target instanceof PredicateList ? ((PredicateList) target).items : Collections.singletonList(target);
    for (int i = 0; i < items.size() && i < other.size(); i++) {
      int c = items.get(i).compare(other.get(i), comparator);
      if (c != 0) {
        return c;
      }
    }
    return Integer.compare(items.size(), other.size());
  }

  /** The values' objects, in order. */
  @Override
  public Object getValue() {
    List<Object> values = new ArrayList<Object>();
    for (ExprValue item : items) {
      values.add(item.getValue());
    }
    return values;
  }

  @Override
  public int getDataType() {
    return Types.OTHER;
  }

  @Override
  public boolean isNull() {
    // A list is never null, even with no values.
    return false;
  }
}
