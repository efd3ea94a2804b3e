/*
 * Gathers every XML Encryption EncryptedData and EncryptedKey element of the document into two
 * lists, then reports the step complete to the sink.
 */
package ObriLia;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Finds the EncryptedData and EncryptedKey elements of XML Encryption in a document.
 */
class EncryptedNodeFinder extends DocumentStep {
  static final String XENC = "http://www.w3.org/2001/04/xmlenc#";

  void find(XmlNodeList data, XmlNodeList keys) {
    collect("EncryptedData", data);
    collect("EncryptedKey", keys);
    // 100 marks the whole progress window as done.
    sink.updateProgress(100, 0);
  }

  private void collect(String name, XmlNodeList target) {
    // Matching is by namespace and local name, so any prefix is found, in document order.
    NodeList found = document.getElementsByTagNameNS(XENC, name);
    for (int i = 0; i < found.getLength(); i++) {
      target.add((Element) found.item(i));
    }
  }
}
