package ObriLia;

/**
 * Receives each record an op pushes through the engine.
 */
public interface ResultCallback {
  /**
   * The record comes with the context the op runs in.
   */
  void onRecord(ExecutionContext context, ResultItemData record) throws ScriptException;
}
