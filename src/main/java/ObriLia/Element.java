package ObriLia;

import java.util.Vector;

// Represents an XML element.
public class Element
{
  // Element name without a prefix.
  public String localName;

  // Element namespace prefix.
  public String prefix;

  // Element namespace URI.
  public String namespaceUri;

  /**
   * Not set by this class.
   */
  public boolean empty;

  // Collection of element attributes.
  public Vector attributes;

  public Element()
  {
    this("", "", "");
  }

  public Element(String prefix, String localName, String namespaceUri)
  {
    this.attributes = new Vector();
    this.localName = localName;
    this.namespaceUri = namespaceUri;
    this.prefix = prefix;
  }

  public String getQualifiedName()
  {
    if (this.prefix.length() > 0)
      return this.prefix + ":" + this.localName;

    return this.localName;
  }

  public XmlAttribute addAttribute(String qname, String value)
  {
    // Create a new attribute.
    XmlAttribute att = new XmlAttribute(value, qname);

    this.attributes.add(att);

    return att;
  }

  // Gets an attribute by name.
  public XmlAttribute getAttribute(String name)
  {
    // Return the last added attribute with a matching name.
    for (int i = this.attributes.size() - 1; i >= 0; i--)
    {
      XmlAttribute att = (XmlAttribute)this.attributes.get(i);

      if (att.getName().equals(name))
        return att;
    }

    return null;
  }
}
