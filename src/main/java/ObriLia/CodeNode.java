package ObriLia;

/**
 * Where a keyword's compiled code is written (MessageHandler.handleSecond); CodeWriter writes Java
 * code, and a keyword that has no compiled form reports it.
 */
public interface CodeNode {
  /** Refuses the keyword, which has no compiled form. */
  void reportUnsupported(String keyword) throws ScriptException;
}
