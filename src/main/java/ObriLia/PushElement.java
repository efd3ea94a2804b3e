package ObriLia;

/**
 * rsb:push: delivers a copy of the item named by its item attribute (else the output item _out) as
 * a result of the script.
 */
public class PushElement extends KeywordHandler {
  public PushElement(TemplateElement element) {
    super(element);
  }

  @Override
  public void handleFirst(ExecutionContext context) throws ScriptException {
    String name = evaluate("item", context);
    // A missing item attribute selects the output item _out.
    context.emit(ResultItemData.copy(context.getItem(name == null ? "_out" : name), true));
  }
}
