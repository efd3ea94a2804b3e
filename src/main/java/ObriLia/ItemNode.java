package ObriLia;

import java.util.ArrayList;

/**
 * A node of parsed items: its own names and values, and the nodes of the items nested in it.
 */
public class ItemNode {
  public ItemNode parent;
  public ArrayList<ItemNode> children = new ArrayList<ItemNode>();
  public ArrayList<String> names = new ArrayList<String>();
  public ArrayList<String> values = new ArrayList<String>();

  public ItemNode() {
  }

  public ItemNode(ItemNode parent) {
    // Only links upward; adding the node to the parent's children is up to the caller.
    this.parent = parent;
  }
}
