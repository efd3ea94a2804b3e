/*
 * Gives indexed access to the inherited items, casting each one to Item on read.
 */
package ObriLia;

class ItemList extends ItemCollection
{
    public Item getItem(final int index) {
        return (Item)this.items.get(index);
    }
}
