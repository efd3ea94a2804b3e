package ObriLia;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The elements a search found, in document order.
 */
class XmlNodeList extends ArrayList<Element> {
  int count() {
    return size();
  }

  Element item(int index) {
    // Indexes start at 0. An index out of range throws IndexOutOfBoundsException.
    return get(index);
  }
}
