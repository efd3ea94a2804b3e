package ObriLia;

/**
 * Base of the script keywords' handlers: the element, its name, the child elements it keeps and
 * runs, and its attributes evaluated in a context. Only rsb:render has a compiled form.
 */
public abstract class KeywordHandler implements ElementHandler {
  protected final TemplateElement element;

  protected KeywordHandler(TemplateElement element) {
    this.element = element;
  }

  @Override
  public String name() {
    return element.getQualifiedName();
  }

  @Override
  public void addClause(TemplateElement clause) {
    element.addChild(clause);
  }

  @Override
  public void handleSecond(CodeNode node) throws ScriptException {
    node.reportUnsupported(name());
  }

  /** Runs the keywords of the child elements in order. */
  protected void runChildren(ExecutionContext context) throws ScriptException {
    for (int i = 0; i < element.getChildCount(); i++) {
      if (element.child(i).handler != null) {
        element.child(i).handler.handleFirst(context);
      }
    }
  }

  /** Writes the compiled code of the child elements' keywords. */
  protected void writeChildren(CodeWriter writer) throws ScriptException {
    for (int i = 0; i < element.getChildCount(); i++) {
      if (element.child(i).handler != null) {
        element.child(i).handler.handleSecond(writer);
      }
    }
  }

  /** The attribute's value with its [ ... ] parts evaluated, or null when the element has none. */
  protected String evaluate(String attribute, ExecutionContext context) throws ScriptException {
    String value = element.getValue(attribute);
    return value == null ? null : new ScriptExpression(value, element).evaluate(context);
  }

  /** The evaluated value of a required attribute. */
  protected String required(String attribute, ExecutionContext context) throws ScriptException {
    String value = evaluate(attribute, context);
    if (value == null) {
      throw new RenderException(name(), "The parameter " + attribute + " must be specified.", element);
    }
    return value;
  }
}
