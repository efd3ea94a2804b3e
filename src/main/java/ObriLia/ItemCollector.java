package ObriLia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Collects items by name in the order they are added; a name added again (in any case) keeps its
 * first item.
 */
public class ItemCollector {
  private final LinkedHashMap<String, Item> items = new LinkedHashMap<String, Item>();

  public void add(String name, Item item) {
    // Keys are lower-cased in the default locale; a repeated name keeps its first item and
    // position.
    items.putIfAbsent(name.toLowerCase(), item);
  }

  public List<Item> build() {
    return new ArrayList<Item>(items.values());
  }
}
