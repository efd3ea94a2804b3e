package ObriLia;

import java.util.List;

/**
 * The type of an array value, or of one of its elements: the value (a list for an array), its
 * kind, and the element's index in its array (-1 for none).
 */
public class ArrayType implements Cloneable {
  /** The kinds: an array, or an element of one. */
  public enum Kind {
    Array,
    Element
  }

  protected Object value;
  protected Kind kind;
  /**
   * Stays -1 unless the type was made by elementAt.
   */
  public int index = -1;

  public ArrayType(Object value, Kind kind) {
    this.value = value;
    this.kind = kind;
  }

  protected ArrayType() {
  }

  /** The number of elements: of the list, else 0. */
  public int size() {
    return value instanceof List ? ((List<?>) value).size() : 0;
  }

  /** The type of the element at the index. */
  public ArrayType elementAt(int i) {
    // The value must be a list, and i must be within it.
    ArrayType element = new ArrayType(((List<?>) value).get(i), Kind.Element);
    element.index = i;
    return element;
  }

  public ArrayType duplicate() {
    // A shallow copy: the value is shared, not copied.
    ArrayType copy = new ArrayType();
    copy.copyFrom(this);
    return copy;
  }

  /**
   * Subclasses extend this to copy their own fields when duplicate runs.
   */
  protected void copyFrom(ArrayType other) {
    value = other.value;
    kind = other.kind;
    index = other.index;
  }
}
