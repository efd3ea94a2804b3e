/*
 * Collects items into groups: addItem fills the current group, which is created on first use, and
 * endGroup files that group and starts afresh.
 */
package ObriLia;

import java.util.Vector;

class VectorBuilder implements ItemSink {
  private Vector<Vector> groups;
  private Vector items;

  @Override
  public void addItem(String item) {
    if (items == null) {
      items = new Vector();
    }

    items.add(item);
  }

  @Override
  public void endGroup() {
    if (groups == null) {
      groups = new Vector<>();
    }

    // With no items since the last endGroup, null is filed as that group.
    groups.add(items);
    items = null;
  }

  /**
   * Returns null until the first endGroup.
   */
  public Vector<Vector> getGroups() { return groups; }
}
