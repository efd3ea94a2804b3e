package ObriLia;

/**
 * Sends items one at a time to an op: each write runs the op with the item as its input.
 */
public interface ItemChannel {
  void write(Item item) throws ScriptException;
}
