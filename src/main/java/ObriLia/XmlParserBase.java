package ObriLia;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Vector;
import javax.xml.parsers.SAXParserFactory;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Base of the XML file readers (SchemaParser, SegmentReader, CodelistReader): parse reads a file
 * with the JDK's SAX parser and reports each element's start, text and end to the subclass. While
 * an element starts, attributes holds its XmlAttributes and getAttribute finds one by name.
 */
class XmlParserBase {
  /**
   * The list is replaced, not cleared, at each element start, so a reference held from before
   * keeps the earlier element's attributes.
   */
  protected Vector attributes = new Vector();
  private final EntityResolver resolver;
  private final Object lock;
  private boolean validating;

  /** The resolver finds external entities (null: the parser's own way); parse runs under the lock. */
  XmlParserBase(EntityResolver resolver, Object lock) {
    this.resolver = resolver;
    this.lock = lock;
  }

  /** Forgets the attributes the last parse left. */
  public void resetParser() {
    attributes = new Vector();
  }

  public void setValidating(boolean validating) {
    this.validating = validating;
  }

  /** The value of the current element's attribute, or null. */
  public String getAttribute(String name) {
    for (Object attribute : attributes) {
      if (((XmlAttribute) attribute).matchesName(name)) {
        return ((XmlAttribute) attribute).getValue();
      }
    }
    return null;
  }

  /** Reads the file; a fault in it is thrown as a WrappedException. */
  public void parse(String path) {
    // Only one parse runs at a time per lock, so readers that share the lock take turns.
    synchronized (lock) {
      try {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        // Namespace awareness gives the handler local names and URIs, which the tagName and
        // attribute names depend on.
        factory.setNamespaceAware(true);
        factory.setValidating(validating);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        if (resolver != null) {
          reader.setEntityResolver(resolver);
        }
        reader.setContentHandler(new Handler());
        // The path goes as a file URI, so relative entity references resolve against the file's
        // folder.
        reader.parse(new File(path).toURI().toString());
      } catch (ScriptException e) {
        throw e;
      } catch (Exception e) {
        throw new WrappedException(e);
      }
    }
  }

  /** An element starts; tagName is its local name, elementName its qualified name; skipTo is false. */
  public void startElement(String uri, String tagName, String elementName, boolean skipTo) {
  }

  /** An element ends; hasChars tells whether it held text. */
  public void endElement(String elementUri, String localName, String elementName, boolean hasChars) {
  }

  public void characters(String chars) {
  }

  private class Handler extends DefaultHandler {
    private final Deque<Boolean> hasChars = new ArrayDeque<Boolean>();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) {
      attributes = new Vector();
      for (int i = 0; i < atts.getLength(); i++) {
        String qname = atts.getQName(i);
        // The prefix is the part before the first colon. A name with no colon gets "".
        String prefix = qname.indexOf(':') > 0 ? qname.substring(0, qname.indexOf(':')) : "";
        attributes.add(new XmlAttribute(atts.getLocalName(i), atts.getURI(i), prefix, atts.getValue(i)));
      }
      // There is one flag per open element: characters marks the top flag and endElement pops it,
      // so nested elements keep their own flags.
      hasChars.push(false);
      XmlParserBase.this.startElement(uri, localName, qName, false);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
      // The parser may report one text in several calls, so the top flag is simply set to true
      // each time.
      hasChars.pop();
      hasChars.push(true);
      XmlParserBase.this.characters(new String(ch, start, length));
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
      // Whitespace between child elements is reported as characters too, so an indented parent
      // counts as holding text.
      XmlParserBase.this.endElement(uri, localName, qName, hasChars.pop());
    }
  }
}
