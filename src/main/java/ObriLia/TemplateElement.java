package ObriLia;

import java.util.Vector;

/**
 * An element of a script file as the script engine reads it: its name and attributes (Element),
 * the script it belongs to (owner) and where (location), the handler of its keyword, and the child
 * elements the handler keeps.
 */
public class TemplateElement extends Element {
  public final TemplateElement parent;
  public ScriptLoader owner;
  public String location;
  public ElementHandler handler;
  /**
   * Children keep the order they were added in; child(index) reads in that order.
   */
  private final Vector<TemplateElement> children = new Vector<TemplateElement>();

  public TemplateElement(TemplateElement parent) {
    this.parent = parent;
    // A child takes its parent's owner and location. A root (null parent) starts with both unset
    // until they are assigned.
    if (parent != null) {
      owner = parent.owner;
      location = parent.location;
    }
  }

  public void addChild(TemplateElement child) {
    children.add(child);
  }

  public int getChildCount() {
    return children.size();
  }

  public TemplateElement child(int index) {
    return children.get(index);
  }

  /** The attribute's value, or null when the element has none of that name. */
  public String getValue(String name) {
    XmlAttribute attribute = getAttribute(name);
    // A missing attribute and an element without attributes of that name both give null.
    return attribute == null ? null : attribute.getValue();
  }
}
