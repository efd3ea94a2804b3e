package ObriLia;

/**
 * rsb:script, the root of a script file (a table's, a view's or a procedure's) and the block of a
 * method: one with a method attribute (GET, POST ...) runs only for a request of that method
 * (the "@x-http-method" call option).
 */
public class TableElement extends ScriptClause {
  public TableElement(TemplateElement element) {
    super(element);
  }

  @Override
  public void run(ExecutionContext context) throws ScriptException {
    String method = element.getValue("method");
    // An element without a method runs for every request. The method compares without regard to
    // case, so "get" matches GET.
    if (method == null || method.equalsIgnoreCase(PlatformUtils.toText(context.values.get("@x-http-method")))) {
      super.run(context);
    }
  }
}
