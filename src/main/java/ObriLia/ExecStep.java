package ObriLia;

/**
 * A step that prepares the context of a script request (Pipeline.run).
 */
public interface ExecStep {
  /**
   * A step changes the context in place and returns nothing.
   */
  void run(ExecutionContext context) throws ScriptException;
}
