package ObriLia;

/**
 * Receives the items of a call that a script made.
 */
public interface ResultHandler {
  void write(ItemWrapper item) throws ScriptException;
}
