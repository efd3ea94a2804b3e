package ObriLia;

/**
 * An ItemChannel over an invoker: each item is merged into the channel's item and runs the op.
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

  private ItemChannelImpl(OperationInvoker invoker, String operation, ItemKey key, Item item) {
    this.invoker = invoker;
    this.operation = operation;
    this.key = key;
    this.item = item == null ? ItemFactory.create() : item;
  }

  @Override
  public void write(Item input) throws ScriptException {
    for (String name : input.getNames()) {
      item.setValue(name, input.getValue(name));
    }
    if (operation != null) {
      invoker.call(operation, item);
    } else {
      invoker.call(key, item);
    }
  }
}
