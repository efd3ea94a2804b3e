package ObriLia;

/**
 * A template that rsb:render renders: its text with the [ ... ] parts evaluated, written to the
 * output of a context.
 */
public interface Template {
  /** The name the template is known by while it renders (its file), to find scripts that render themselves. */
  String key();

  /**
   * Failures while evaluating the template surface as ScriptException.
   */
  void render(ExecutionContext context) throws ScriptException;
}
