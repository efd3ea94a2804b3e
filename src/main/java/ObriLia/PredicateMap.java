package ObriLia;

import java.util.TreeMap;

/**
 * A set of values, such as the rows of a result, that finds a key by the comparison rules: a key is
 * in it when it compares equal to one of its values.
 */
abstract class PredicateMap extends TreeMap<ExprValue, Boolean> {
  /** A set of keys of the java.sql.Types type, compared by the comparator. */
  protected PredicateMap(int type, Comparator2 comparator) {
    // Keys are ordered and matched by the comparator alone. Two values that compare equal share
    // one entry, and a later put keeps the first key.
    super((a, b) -> a.compare(b, comparator));
  }

  public abstract boolean hasKey(ExprValue key);

  public void add(Predicate value) {
    put(value, Boolean.TRUE);
  }
}
