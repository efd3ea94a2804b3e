package ObriLia;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Collects the items a script or an op delivers, in order.
 */
public class ResultCollector implements ResultHandler {
  /**
   * Synchronized, so items may arrive from several threads. getResults hands out this list itself,
   * and iterating it needs a lock on it.
   */
  private final List<Item> results = Collections.synchronizedList(new ArrayList<Item>());

  @Override
  public void processResponse(Item item) {
    results.add(item);
  }

  public List<Item> getResults() {
    return results;
  }
}
