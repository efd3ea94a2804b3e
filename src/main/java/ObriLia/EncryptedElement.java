package ObriLia;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An EncryptedData or EncryptedKey element of XML Encryption and the KeyName of its KeyInfo.
 */
class EncryptedElement {
  static final String DSIG = "http://www.w3.org/2000/09/xmldsig#";
  Element element;
  boolean isKey;
  String keyName;

  void load(Element element, boolean isKey) {
    this.element = element;
    this.isKey = isKey;
    NodeList names = element.getElementsByTagNameNS(DSIG, "KeyName");
    // This finds the first KeyName among all descendants, nested ones included, with surrounding
    // whitespace trimmed. It is null when there is none.
    this.keyName = names.getLength() == 0 ? null : names.item(0).getTextContent().trim();
  }
}
