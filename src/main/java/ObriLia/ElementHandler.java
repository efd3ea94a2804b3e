package ObriLia;

/**
 * The handler of a script keyword's element (rsb:render, rsb:set ...): runs the element, and takes
 * the elements inside it as the script is read, such as rsb:render's rsb:catch and rsb:finally.
 */
public interface ElementHandler extends MessageHandler {
  /**
   * Takes one element nested in this keyword's element, such as a catch or finally clause, while
   * the script is read.
   */
  void addClause(TemplateElement clause) throws RenderException;
}
