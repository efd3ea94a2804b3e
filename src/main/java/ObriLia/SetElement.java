package ObriLia;

/**
 * rsb:set: sets the attribute attr (item.name, or a name of the default item; name#n its n-th
 * value) to the evaluated value.
 */
public class SetElement extends KeywordHandler {
  public SetElement(TemplateElement element) {
    super(element);
  }

  @Override
  public void handleFirst(ExecutionContext context) throws ScriptException {
    String attr = required("attr", context);
    int dot = attr.indexOf('.');
    // Only a dot after the first character selects an item. "a.b" sets b on item a. With no dot,
    // substring(0) keeps the whole name.
    ResultItemData item = dot > 0 ? context.getItem(attr.substring(0, dot)) : context.getDefaultItem();
    // A value that evaluates to null is stored as "".
    new ItemWrapper(item).setValue(attr.substring(dot + 1), PlatformUtils.valueOrDefault(evaluate("value", context), ""));
  }
}
