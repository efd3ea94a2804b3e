package ObriLia;

import java.util.HexFormat;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

/**
 * Reads a jar's signature block (the .RSA or .DSA file: PKCS#7 signed data) with BouncyCastle's CMS.
 * config("VerifyMessageSignature=" + base64 of the signed file + "," + base64 of the block) checks
 * each signer's signature over the file with the certificate the block holds, and refuses
 * (CodecException) a block that does not match it; config("SignerCertsThumbprint=" + base64 of the
 * block) reads the signer without a check. Both give the signer's thumbprint: the SHA-1 of its
 * certificate in hex.
 */
class SignatureVerifier {
  private String signerThumbprint;

  public String config(String setting) {
    // With no '=', eq is -1, so the name is "" and the call ends as an unknown setting. Base64 has
    // no commas, so the split on ',' separates the signed file from the block.
    int eq = setting.indexOf('=');
    String name = setting.substring(0, Math.max(eq, 0));
    String[] values = setting.substring(eq + 1).split(",");
    try {
      if (name.equalsIgnoreCase("SignerCertsThumbprint")) {
        return signer(new CMSSignedData(PlatformUtils.decodeBytes(values[0])), false);
      }
      if (name.equalsIgnoreCase("VerifyMessageSignature")) {
        return signer(new CMSSignedData(new CMSProcessableByteArray(PlatformUtils.decodeBytes(values[0])),
            PlatformUtils.decodeBytes(values[1])), true);
      }
    } catch (CodecException e) {
      throw e;
    } catch (Exception e) {
      throw new CodecException(e);
    }
    throw new CodecException("Unknown setting " + name + ".");
  }

  public String getSignerThumbprint() {
    return signerThumbprint;
  }

  private String signer(CMSSignedData signed, boolean verify) throws Exception {
    // Cleared first so that a failed call does not leave an earlier thumbprint behind.
    signerThumbprint = null;
    for (SignerInformation signer : signed.getSignerInfos().getSigners()) {
      // The certificate must be in the block. If it is missing, next() throws, and the caller
      // wraps that as a CodecException.
      X509CertificateHolder certificate = (X509CertificateHolder) signed.getCertificates().getMatches(signer.getSID()).iterator().next();
      // When verifying, every signer is checked, but the thumbprint is taken from the first signer
      // only.
      if (verify && !signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificate))) {
        throw new CodecException("The signature does not match the signed file.");
      }
      if (signerThumbprint == null) {
        HashComputer digest = new HashComputer();
        digest.setAlgorithm(0);
        digest.update(certificate.getEncoded(), 0, certificate.getEncoded().length);
        digest.compute();
        signerThumbprint = HexFormat.of().formatHex(digest.getHash());
      }
    }
    if (signerThumbprint == null) {
      throw new CodecException("The signature block has no signer.");
    }
    return signerThumbprint;
  }
}
