package ObriLia;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERPrintableString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERUTF8String;

/**
 * One attribute of a distinguished name (AttributeTypeAndValue): its type's object identifier and
 * its value, a PrintableString where it can be one and else a UTF8String as the JDK writes X.500
 * names, DER-encoded by BouncyCastle.
 */
class RdnEntry extends Asn1Element {
  String oid;
  String value;

  @Override
  public void encode(Asn1Buffer output) {
    try {
      // PrintableString only where every character is allowed in one; any other text, such as
      // non-ASCII letters, goes as UTF8String.
      ASN1Encodable text = DERPrintableString.isPrintableString(value) ? new DERPrintableString(value) : new DERUTF8String(value);
      output.write(new DERSequence(new ASN1Encodable[] {new ASN1ObjectIdentifier(oid), text}).getEncoded());
    } catch (Exception e) {
      // Any failure, such as an ill-formed oid, becomes a CodecException.
      throw new CodecException(e);
    }
  }
}
