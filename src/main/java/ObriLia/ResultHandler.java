package ObriLia;

/**
 * Receives the items of a call that a script made.
 */
public interface ResultHandler {
  /**
   * A handler may refuse an item by throwing ScriptException.
   */
  void processResponse(Item item) throws ScriptException;
}
