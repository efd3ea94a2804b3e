package ObriLia;

/**
 * rsb:info: what a script is (title, desc, schema ...) and its columns (attr), inputs (input) and
 * outputs (output). Run for its info only (the "@info" call option), it pushes one item for itself
 * (named "info") and one per child element (named by the element, holding its attributes), then
 * ends the script; else it gives the inputs that are missing their default value and refuses a
 * missing required one.
 */
public class InfoElement extends KeywordHandler {
  public InfoElement(TemplateElement element) {
    super(element);
  }

  @Override
  public void handleFirst(ExecutionContext context) throws ScriptException {
    // @info is read as text; anything that is not true, absence included, runs the script
    // normally.
    if (PlatformUtils.toBoolean(PlatformUtils.toText(context.values.get("@info")), false)) {
      context.emit(attributes(element));
      for (int i = 0; i < element.getChildCount(); i++) {
        context.emit(attributes(element.child(i)));
      }
      // ExitException ends the script once the info items are out.
      throw new ExitException(name());
    }
    ResultItemData input = context.getDefaultItem();
    for (int i = 0; i < element.getChildCount(); i++) {
      TemplateElement child = element.child(i);
      String name = child.getValue("name");
      // Only named input children without a value yet are looked at, so a value already given is
      // kept.
      if (!"input".equals(child.localName) || name == null || input.getValue(name) != null) {
        continue;
      }
      // The default wins over required, so a required input with a default never fails.
      if (child.getValue("default") != null) {
        input.setValue(name, child.getValue("default"));
      } else if (PlatformUtils.toBoolean(child.getValue("required"), false)) {
        throw new ScriptException(name(), "The input " + name + " is required.");
      }
    }
  }

  private static ResultItemData attributes(TemplateElement element) {
    ResultItemData item = new ResultItemData(element.localName);
    for (Object attribute : element.attributes) {
      item.setValue(((XmlAttribute) attribute).getName(), ((XmlAttribute) attribute).getValue());
    }
    return item;
  }
}
