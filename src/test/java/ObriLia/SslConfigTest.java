/*
 * Connects over HTTPS to the server's HTTPS port and checks how the server certificate is trusted.
 * A certificate is accepted when SSLServerCert names it, either by its PEM file or by its SHA-256
 * thumbprint, and refused when nothing vouches for it. SslConfig is also driven directly on an
 * HttpsURLConnection, and the test records the handler events it fires.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import javax.net.ssl.HttpsURLConnection;
import org.junit.jupiter.api.Test;

/** HTTPS to the stand-in's HTTPS port: SslConfig accepts the server certificate SSLServerCert names. */
class SslConfigTest {
  /**
   * The HTTPS port comes from HDB_HTTPS_PORT and defaults to 9926.
   */
  static final String URL = "jdbc:harperdb:Server=https://127.0.0.1;Port=" + System.getenv().getOrDefault("HDB_HTTPS_PORT", "9926")
      + ";User=" + DriverConnectionTest.USER + ";Password=" + DriverConnectionTest.PASSWORD;
  /**
   * Resolved to an absolute path, so the setting does not depend on the driver's working
   * directory.
   */
  static final String CERT = new java.io.File("stubs/harperdb/test-cert.pem").getAbsolutePath();

  @Test
  void selectRunsOverHttpsWithTheServerCertificateNamedByFileOrThumbprint() throws Exception {
    String s = "tls" + UUID.randomUUID().toString().substring(0, 8);
    try (Connection c = DriverManager.getConnection(URL + ";SSLServerCert=" + CERT); Statement st = c.createStatement()) {
      MetadataTest.post(c, "{\"operation\":\"create_schema\",\"schema\":\"" + s + "\"}");
      MetadataTest.post(c, "{\"operation\":\"create_table\",\"schema\":\"" + s + "\",\"table\":\"dog\",\"hash_attribute\":\"id\"}");
      MetadataTest.post(c, "{\"operation\":\"insert\",\"schema\":\"" + s + "\",\"table\":\"dog\",\"records\":[{\"id\":1,\"name\":\"Penny\"}]}");
      assertEquals(List.of("1|Penny"), StatementTest.rows(st.executeQuery("SELECT id, name FROM " + s + ".dog")));
      MetadataTest.post(c, "{\"operation\":\"drop_schema\",\"schema\":\"" + s + "\"}");
    }
    try (FileInputStream in = new FileInputStream(CERT)) {
      byte[] der = CertificateFactory.getInstance("X.509").generateCertificate(in).getEncoded();
      // The thumbprint is the SHA-256 of the certificate's DER encoding, written as
      // colon-separated hex.
      String thumbprint = HexFormat.ofDelimiter(":").formatHex(MessageDigest.getInstance("SHA-256").digest(der));
      // ConnectOnOpen=true makes the connection handshake inside getConnection, so a rejected
      // certificate fails there, as the refusal test expects.
      try (Connection c = DriverManager.getConnection(URL + ";ConnectOnOpen=true;SSLServerCert=" + thumbprint)) {
        assertTrue(c.isValid(5));
      }
    }
  }

  @Test
  void aClientHandsOnTheServersCertificateAndIsClosedOnceDisconnected() throws Exception {
    List<String> events = new ArrayList<String>();
    // A dynamic proxy stands in for the handler and records the name of each callback, in order.
    SslEventHandler handler = (SslEventHandler) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SslEventHandler.class},
        (proxy, method, args) -> {
          events.add(method.getName());
          return null;
        });
    HttpsURLConnection https = (HttpsURLConnection) new URL("https://127.0.0.1:" + System.getenv().getOrDefault("HDB_HTTPS_PORT", "9926") + "/").openConnection();
    SslConfig ssl = new SslConfig(handler, https);
    ssl.getProperty("SSLServerCACerts=" + CERT);
    ssl.connect();
    // Asking for the response code forces the TLS handshake, which should fire
    // onServerCertificate.
    https.getResponseCode();
    ssl.close();
    // Exactly two events are expected, in this order: the certificate during the handshake, then
    // the disconnect from close.
    assertEquals(List.of("onServerCertificate", "onDisconnected"), events);
    assertTrue(ssl.isClosed());
  }

  @Test
  void aCertificateThatNeitherSslServerCertNorTheTrustStoreVouchesForIsRefused() {
    // The first case names no certificate and leaves the default trust store to decide. The second
    // names a thumbprint the served certificate does not have. Both must fail certificate path
    // validation.
    for (String named : new String[] {"", ";SSLServerCert=" + "ab".repeat(32)}) {
      SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + ";ConnectOnOpen=true" + named));
      assertTrue(e.getMessage().contains("PKIX path building failed"), e.getMessage());
    }
  }
}
