package ObriLia;

/**
 * An error in the use of a script keyword (such as rsb:render's parameters and clauses), with the
 * script it was found in.
 */
public class RenderException extends ScriptException {
  public RenderException(String keyword, String message, TemplateElement element) {
    // The location, when the element has one, goes in brackets after the message.
    super(keyword, element == null || element.location == null ? message : message + " (" + element.location + ")");
  }
}
