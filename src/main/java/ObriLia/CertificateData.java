package ObriLia;

import java.security.cert.Certificate;

/**
 * A certificate (java.security.cert) whose encoded form the fingerprints are taken of.
 */
class CertificateData {
  private final Certificate certificate;

  CertificateData(Certificate certificate) {
    this.certificate = certificate;
  }

  /** The DER encoding. */
  byte[] getEncoded() {
    try {
      return certificate.getEncoded();
    } catch (Exception e) {
      // getEncoded declares no throws, so CodecException must be unchecked here.
      throw new CodecException(e);
    }
  }
}
