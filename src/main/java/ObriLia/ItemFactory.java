/*
 * Creates empty items, each an ItemWrapper, not read-only, over a new ResultItemData.
 */
package ObriLia;

/**
 * Creates empty items.
 */
public class ItemFactory {
  private ItemFactory() {
  }

  public static Item create() {
    return new ItemWrapper(new ResultItemData());
  }
}
