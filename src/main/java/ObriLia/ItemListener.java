package ObriLia;

/**
 * Told of each item a parser fills into the output item of its call context.
 */
public interface ItemListener {
  /** By default the item is pushed to the caller. */
  default void handleResponse(ScriptCaller context) throws ScriptException {
    // An override that does not call pushRecord keeps the item from the caller.
    context.pushRecord();
  }
}
