package ObriLia;

import java.util.List;

/**
 * A collection of Item entries whose size is set separately from the items added.
 */
public interface ItemList2{
    int getSize();
    void setSize(int i);
    void addItem(Item dataItem);
    List<Item> getItems();
}
