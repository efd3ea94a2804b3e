package ObriLia;

import java.util.LinkedHashMap;

/**
 * The distinct values of one type that a list such as IN (...) holds, in the order first given;
 * as a value, a value it holds compares equal to it.
 */
public class InValueSet extends LinkedHashMap<ExprValue, Boolean> implements ExprValue {
  private final int type;

  public InValueSet(int type, ExecutionContext context) {
    this.type = type;
  }

  public void add(ExprValue value) {
    // A value given again keeps its first position.
    put(value, Boolean.TRUE);
  }

  @Override
  public Object getValue() {
    return keySet();
  }

  @Override
  public int getDataType() {
    return type;
  }

  @Override
  public boolean isNull() {
    // Never null, even when it holds no values.
    return false;
  }

  @Override
  public int compare(ExprValue to, Comparator2 comparator) {
    // 0 when it holds the value, else -1, never more; membership rests on the values' equals and
    // hashCode.
    return containsKey(to) ? 0 : -1;
  }
}
