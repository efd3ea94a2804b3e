package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A part of a MessageSchema: in the message, a segment (its ref names the segment) or a group of
 * parts, with how often it may occur (maxOccurs -1: unbounded); in a segment definition, the
 * segment and its elements (an element's ref names its code list).
 */
public class SchemaNode {
  private String name;
  private String ref;
  private int minOccurs = 1;
  private int maxOccurs = 1;
  private final List<SchemaNode> children = new ArrayList<SchemaNode>();

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getRef() {
    return ref;
  }

  public void setRef(String ref) {
    this.ref = ref;
  }

  public int getMinOccurs() {
    return minOccurs;
  }

  public void setMinOccurs(int minOccurs) {
    this.minOccurs = minOccurs;
  }

  public int getMaxOccurs() {
    return maxOccurs;
  }

  public void setMaxOccurs(int maxOccurs) {
    this.maxOccurs = maxOccurs;
  }

  public List<SchemaNode> getChildren() {
    return children;
  }

  public void addChild(SchemaNode child) {
    children.add(child);
  }
}
