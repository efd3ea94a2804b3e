package ObriLia;

import java.io.StringReader;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Flattens an XML document: the text of the nodes an XPath selects, joined by a separator (a comma
 * unless one is given).
 */
public class XmlFlattener {
  /** The args are the XPath and, optionally, the separator. */
  public String flatten(String xml, String[] args) throws ScriptException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Refusing any DOCTYPE keeps DTDs and external entities out of the parse.
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      // args[0] is required. An empty args array throws, and the catch reports it as a
      // ScriptException.
      NodeList nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(args[0],
          factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))), XPathConstants.NODESET);
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < nodes.getLength(); i++) {
        // The separator goes only between items: a, b and c with ";" give "a;b;c". With no match
        // the result is "".
        sb.append(i > 0 ? (args.length > 1 ? args[1] : ",") : "").append(nodes.item(i).getTextContent());
      }
      return sb.toString();
    } catch (Exception e) {
      throw new ScriptException("XML_EXTRACT", "The XML could not be flattened: " + e.getMessage(), e);
    }
  }
}
