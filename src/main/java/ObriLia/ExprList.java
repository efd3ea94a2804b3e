package ObriLia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list of tree items: select items, arguments, table references, ORDER BY items or VALUES rows.
 * As an expression it is a parenthesized list of values, such as the right side of IN or the two
 * bounds of BETWEEN.
 */
public class ExprList<T> extends Expression implements Iterable<T>, Cloneable {
  private ArrayList<T> items;

  public ExprList() {
    items = new ArrayList<T>();
  }

  public ExprList(int capacity) {
    items = new ArrayList<T>(capacity);
  }

  public void add(T item) {
    // Null items and duplicates are kept, as in the backing ArrayList.
    items.add(item);
  }

  public T get(int index) {
    return items.get(index);
  }

  public T set(int index, T item) {
    return items.set(index, item);
  }

  public int size() {
    return items.size();
  }

  public boolean isEmpty() {
    return items.isEmpty();
  }

  /**
   * The backing list itself, so changes made through it change this list.
   */
  public List<T> getItems() {
    return items;
  }

  @Override
  public Iterator<T> iterator() {
    return items.iterator();
  }

  /** A copy of the list; the items themselves are shared. */
  @Override
  @SuppressWarnings("unchecked")
  public ExprList<T> clone() {
    try {
      ExprList<T> copy = (ExprList<T>) super.clone();
      // Only the item list is new, so adding to or setting items of the copy leaves this list as
      // it is.
      copy.items = new ArrayList<T>(items);
      return copy;
    } catch (CloneNotSupportedException e) {
      // Unreachable while the class implements Cloneable.
      throw new IllegalStateException(e);
    }
  }
}
