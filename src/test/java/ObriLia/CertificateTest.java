/*
 * Checks two certificate parts against the JDK. CertFingerprints, given a parsed X.509 certificate
 * as its source, must give its SHA-1, SHA-256 and MD5 digests as colon-separated uppercase hex
 * matching fixed strings. RdnSequence holding one common-name entry must encode to the same bytes
 * that X500Principal produces for the RDN set of that name. An element of another kind in the
 * sequence must make encoding fail with code 222.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateFactory;
import java.util.Arrays;
import javax.security.auth.x500.X500Principal;
import org.junit.jupiter.api.Test;

class CertificateTest {
  /** A self-signed certificate for CN=Duke made by keytool -genkeypair. */
  static final String PEM = "-----BEGIN CERTIFICATE-----\n"
      + "MIIBNDCB3KADAgECAgkAiwLm85RD/nowCgYIKoZIzj0EAwIwDzENMAsGA1UEAxME\n"
      + "RHVrZTAeFw0yNjEyMTIxNDA4MjlaFw0zNjEyMDkxNDA4MjlaMA8xDTALBgNVBAMT\n"
      + "BER1a2UwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAATurp4WcUy3n77NynJoyhop\n"
      + "45Kn32Tu7Lrs2tYRzywKubIQ9FgAaAgqyIvZ46iEQdyCTo1gnBC//52C7Mtsr1zc\n"
      + "oyEwHzAdBgNVHQ4EFgQUJGP0f6vJvT7xguLQlwfUehUeHuAwCgYIKoZIzj0EAwID\n"
      + "RwAwRAIgGdb0r7hblqffIo7GyGhVyefU8x6zuIzZri2rmlB/oEkCIDS22323QK8U\n"
      + "yEVXNyDWqJlAiI1WN2zSPdFvTGV9cZiM\n"
      + "-----END CERTIFICATE-----\n";

  @Test
  void fingerprintsEqualKeytoolAndOpenssl() throws Exception {
    CertFingerprints fingerprints = new CertFingerprints();
    // The PEM text is plain ASCII, so its US_ASCII bytes go straight to CertificateFactory. The
    // getters digest whatever certificate sits in the source field, so it must be set before any
    // getter is called.
    fingerprints.source = new CertificateData(CertificateFactory.getInstance("X.509")
        .generateCertificate(new ByteArrayInputStream(PEM.getBytes(StandardCharsets.US_ASCII))));
    assertEquals("B8:00:24:F3:9E:44:18:03:75:1E:EA:6C:30:3A:B5:6B:8C:FB:16:FA", fingerprints.getSha1());
    assertEquals("74:6D:8C:43:A4:75:4A:AC:28:E5:E3:33:84:E2:CD:24:F9:D2:E1:02:19:0C:99:46:EF:E9:84:19:7F:81:5F:39",
        fingerprints.getSha256());
    assertEquals("73:19:C7:33:C7:18:9D:2E:B8:92:D7:47:29:EF:10:C2", fingerprints.getMd5());
  }

  @Test
  void rdnEncodesAsX500PrincipalsSetAndRefusesOtherElements() {
    RdnSequence rdn = new RdnSequence();
    // The second value has a non-ASCII letter and 125 characters. Its encoding is therefore a
    // UTF8String, and the enclosing SEQUENCE and SET pass 127 bytes, so their lengths need DER's
    // long form.
    for (String value : new String[] {"Duke", "D\u00fcke " + "x".repeat(120)}) {
      RdnEntry cn = (RdnEntry) rdn.createElement();
      cn.oid = "2.5.4.3";
      cn.value = value;
      // The same RdnSequence is reused, so its list is cleared on each pass to keep exactly one
      // entry.
      rdn.elements.clear();
      rdn.elements.add(cn);
      Asn1Buffer out = new Asn1Buffer();
      rdn.encode(out);
      byte[] name = new X500Principal("CN=" + value).getEncoded();
      // X500Principal encodes a whole Name, a SEQUENCE around one SET here. That SET is the tail
      // of its bytes, so comparing the last out.size() bytes checks the RDN encoding alone.
      assertArrayEquals(Arrays.copyOfRange(name, name.length - out.size(), name.length), out.toByteArray());
      // 0x31 is the DER tag of SET OF.
      assertEquals(0x31, out.toByteArray()[0]);
    }
    // A nested RdnSequence is not an entry, so encoding the list with it beside the entry must be
    // refused.
    rdn.elements.add(new RdnSequence());
    assertEquals(222, assertThrows(CodecException.class, () -> rdn.encode(new Asn1Buffer())).getCode());
  }
}
