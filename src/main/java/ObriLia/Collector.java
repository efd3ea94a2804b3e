package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the parts of a query that a visitor hands it, in order.
 */
public class Collector {
  private final List<Object> parts = new ArrayList<Object>();

  public void collect(Object part) {
    parts.add(part);
  }

  public List<Object> getParts() {
    // Returns the list itself, so the caller's changes show in the collector.
    return parts;
  }
}
