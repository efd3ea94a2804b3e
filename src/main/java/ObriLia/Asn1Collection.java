package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * A constructed ASN.1 value (SET or SEQUENCE, by its tag) of elements of one kind.
 */
abstract class Asn1Collection extends Asn1Element {
  /**
   * Tells a SET from a SEQUENCE when the collection is written.
   */
  protected int tag;
  protected List<Asn1Element> elements = new ArrayList<>();

  /** A new element of the kind this collection holds. */
  protected abstract Asn1Element createElement();
}
