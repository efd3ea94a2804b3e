package ObriLia;

import java.util.ArrayList;
import java.util.List;

/** Entries kept in the order they were added; a subclass reads them as its own type. */
class ItemCollection {
  /**
   * Held as Object; a subclass casts each entry to its own type.
   */
  protected final List<Object> items = new ArrayList<Object>();
}
