/*
 * Builds a small jar with a manifest and four entries, then signs it through JarSigner with a
 * freshly generated self-signed RSA certificate. The test checks what JarProfile reads from it:
 * the profile names, the manifest attributes, a profile's text and the SHA-1 thumbprint of the
 * signer's certificate. Copies of the signed jar with one bit flipped, either in a profile or in
 * the signature file, show which reads are refused when verification is asked for. A local HTTP
 * server then serves the same jar, to show that a jar named by URL is fetched to a local file that
 * release removes.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;
import jdk.security.jarsigner.JarSigner;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** JarProfile over a jar of two profiles, signed with the test's own key, and over altered copies of it. */
class JarProfileTest {
  static final String ORDERS = "<rsb:script>orders</rsb:script>";

  /** A copy of the jar with the entries the map names holding other bytes. */
  static Path copy(Path jar, Path to, Map<String, byte[]> replaced) throws Exception {
    try (ZipFile in = new ZipFile(jar.toFile()); ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(to))) {
      for (ZipEntry e : in.stream().toList()) {
        out.putNextEntry(new ZipEntry(e.getName()));
        out.write(replaced.containsKey(e.getName()) ? replaced.get(e.getName()) : in.getInputStream(e).readAllBytes());
      }
    }
    return to;
  }

  static byte[] altered(byte[] data, int index) {
    // The lowest bit of one byte is flipped in place, and the same array is returned, so a caller
    // passes a clone when it needs to keep the original. For example, index 13 of ORDERS is the
    // second "r" of "orders", and flipping it turns "r" into "s", giving "osders".
    data[index] ^= 1;
    return data;
  }

  @Test
  void readsAndVerifiesASignedProfileJar(@TempDir Path dir) throws Exception {
    Manifest manifest = new Manifest();
    manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
    manifest.getMainAttributes().putValue("Profile-Title", "Test profiles");
    Path unsigned = dir.resolve("unsigned.jar");
    try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(unsigned), manifest)) {
      // Only the two top-level .rsd entries are expected among the profile names, so the nested
      // .rsd and the .txt entry are there to be left out.
      for (String[] entry : new String[][] {{"customers.rsd", "<rsb:script>customers</rsb:script>"}, {"orders.rsd", ORDERS},
          {"sub/nested.rsd", "x"}, {"readme.txt", "x"}}) {
        out.putNextEntry(new ZipEntry(entry[0]));
        out.write(entry[1].getBytes(StandardCharsets.UTF_8));
      }
    }
    KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
    generator.initialize(2048);
    KeyPair key = generator.generateKeyPair();
    // The certificate is self-signed, with serial one, and is valid from now until 86400000 ms
    // (one day) later. Its DER encoding is what the thumbprint below is hashed from.
    X509Certificate cert = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(
        new X500Name("CN=Profile test"), BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
        new X500Name("CN=Profile test"), key.getPublic()).build(new JcaContentSignerBuilder("SHA256withRSA").build(key.getPrivate())));
    Path signed = dir.resolve("signed.jar");
    try (ZipFile in = new ZipFile(unsigned.toFile()); OutputStream out = Files.newOutputStream(signed)) {
      // The signer name TEST sets the name of the META-INF/TEST.SF entry that the second altered
      // copy changes.
      new JarSigner.Builder(key.getPrivate(), CertificateFactory.getInstance("X.509").generateCertPath(List.of(cert)))
          .signerName("TEST").build().sign(in, out);
    }

    JarProfile profile = new JarProfile(signed.toString());
    assertEquals(List.of("customers.rsd", "orders.rsd"), profile.getProfileNames());
    assertEquals("Test profiles", profile.getProperties().get("Profile-Title"));
    assertNull(profile.getProperties().get("Name"));
    assertEquals(ORDERS, profile.readProfile("orders.rsd", true));
    String thumbprint = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
    // The thumbprint is expected as lowercase hex, both without and with verification.
    assertEquals(thumbprint, profile.getThumbprint(false));
    assertEquals(thumbprint, profile.getThumbprint(true));

    // A profile with one byte altered still reads unverified, and is refused when verified.
    byte[] orders = ORDERS.getBytes(StandardCharsets.UTF_8);
    JarProfile altered = new JarProfile(copy(signed, dir.resolve("altered.jar"), Map.of("orders.rsd", altered(orders.clone(), 13))).toString());
    assertEquals("<rsb:script>osders</rsb:script>", altered.readProfile("orders.rsd", false));
    assertEquals("Invalid signature digest for 'orders.rsd' file.",
        assertThrows(ScriptException.class, () -> altered.readProfile("orders.rsd", true)).getMessage());
    // So is a jar whose signature file has a byte altered.
    byte[] sf;
    try (ZipFile in = new ZipFile(signed.toFile())) {
      sf = in.getInputStream(in.getEntry("META-INF/TEST.SF")).readAllBytes();
    }
    // A flipped bit near the end of the signature file breaks the signature over it. As a result,
    // every verified read fails with CodecException, while the unverified thumbprint still reads
    // the certificate.
    JarProfile badSignature = new JarProfile(copy(signed, dir.resolve("sf.jar"), Map.of("META-INF/TEST.SF", altered(sf, sf.length - 5))).toString());
    assertThrows(CodecException.class, () -> badSignature.readProfile("customers.rsd", true));
    assertThrows(CodecException.class, () -> badSignature.getThumbprint(true));
    assertEquals(thumbprint, badSignature.getThumbprint(false));

    // A jar named by an http URL is read from a local copy, which release deletes.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      exchange.sendResponseHeaders(200, Files.size(signed));
      Files.copy(signed, exchange.getResponseBody());
      exchange.close();
    });
    server.start();
    try {
      // The nanoTime suffix makes the file name unique, so the check after release cannot be
      // fooled by a file left by another run.
      String name = "profiles-" + System.nanoTime() + ".jar";
      JarProfile remote = new JarProfile("http://127.0.0.1:" + server.getAddress().getPort() + "/files/" + name);
      assertEquals(ORDERS, remote.readProfile("orders.rsd", true));
      remote.release();
      // The local copy is expected under TempDirectory, named after the last segment of the URL's
      // path.
      assertFalse(Files.exists(Path.of(TempDirectory.getPath(), name)));
    } finally {
      server.stop(0);
    }
  }
}
