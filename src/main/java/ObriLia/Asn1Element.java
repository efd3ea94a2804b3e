package ObriLia;

/**
 * An ASN.1 value that writes its DER encoding.
 */
abstract class Asn1Element {
  /**
   * Appends this value's DER encoding to the output.
   */
  public abstract void encode(Asn1Buffer output) throws CodecException;
}
