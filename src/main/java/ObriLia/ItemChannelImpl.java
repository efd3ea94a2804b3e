package ObriLia;

/**
 * An ItemChannel over an invoker: the op it sends to (by name or given) and the item it starts from.
 */
class ItemChannelImpl implements ItemChannel {
  private final OperationInvoker invoker;
  private final String operation;
  private final ItemKey key;
  private final Item item;

  ItemChannelImpl(OperationInvoker invoker, ItemKey key, Item item) {
    this(invoker, null, key, item);
  }

  ItemChannelImpl(OperationInvoker invoker, String operation, Item item) {
    this(invoker, operation, null, item);
  }

  /**
   * Either operation or key is set, by the constructor used; the other stays null.
   */
  private ItemChannelImpl(OperationInvoker invoker, String operation, ItemKey key, Item item) {
    this.invoker = invoker;
    this.operation = operation;
    this.key = key;
    // A null item starts from an empty one, so item is never null.
    this.item = item == null ? ItemFactory.create() : item;
  }
}
