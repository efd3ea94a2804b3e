package ObriLia;

/**
 * An op: runs against its call context, reading inputs and pushing output items.
 */
public interface ItemKey {
  String getLabel();

  /**
   * Runs the op; its inputs and output items go through the request.
   */
  void execute(ScriptCaller request) throws ScriptException;

  /** Called by the engine after execute, whether it succeeded or not. */
  default void close(ScriptCaller request) throws ScriptException {
  }
}
