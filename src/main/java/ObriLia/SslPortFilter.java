package ObriLia;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * The TLS filter under an SslConfig, on the JDK's TLS engine (javax.net.ssl). start builds a TLS
 * context from the settings and puts it on the HTTPS connection the SslConfig was made for (its
 * owner). The server's certificate is accepted when SSLServerCACerts names it (PEM text, a PEM or
 * DER file, or its SHA-1 or SHA-256 thumbprint in hex; * accepts any), when verification is off, or
 * when the JDK's trust store or the CA certificates (CACertFilePaths, SSLCACerts) vouch for it; one
 * accepted by name or with verification off is accepted for any host name. The key store gives the
 * client certificate. The other settings are kept as given: the JDK's engine uses its own defaults there.
 */
class SslPortFilter {
  private final boolean clientMode;
  private final int securityFlags;
  private SslConfig owner;
  /**
   * Set by every server check and read by the host name verifier. A certificate accepted by name,
   * or with verification off, passes for any host name.
   */
  private boolean accepted;
  private boolean verifyCerts = true;
  private KeyStoreHolder keyStore;
  /**
   * Empty rather than null, so that the split and trim below always have a string.
   */
  private String caCertFilePaths = "", sslServerCaCerts = "", sslCaCerts = "";
  private String cipherFilter, signatureAlgorithms, ecdheCurves, namedGroups, signatureSchemes, keyExchangeGroups, alpnExtension, hostName;
  private int bufferSize, preferredDhGroupBits;
  private boolean allowPlatformAes, allowWeakDhKeys, reuseSslSession, sslIncludeCertChain, logSslPackets, debugEnabled, enableRenegotiation;

  SslPortFilter(boolean clientMode, int securityFlags) {
    this.clientMode = clientMode;
    this.securityFlags = securityFlags;
  }

  void setOwner(SslConfig owner) { this.owner = owner; }
  void setVerifyCerts(boolean set) { verifyCerts = set; }
  void setKeyStore(KeyStoreHolder store) { keyStore = store; }
  void setCaCertFilePaths(String paths) { caCertFilePaths = paths; }
  void setSslServerCaCerts(String certs) { sslServerCaCerts = certs; }
  void setSslCaCerts(String certs) { sslCaCerts = certs; }
  void setCipherFilter(String filter) { cipherFilter = filter; }
  void setSignatureAlgorithms(String algorithms) { signatureAlgorithms = algorithms; }
  void setEcdheCurves(String curves) { ecdheCurves = curves; }
  void setNamedGroups(String groups) { namedGroups = groups; }
  void setSignatureSchemes(String schemes) { signatureSchemes = schemes; }
  void setKeyExchangeGroups(String groups) { keyExchangeGroups = groups; }
  void setAlpnExtension(String extension) { alpnExtension = extension; }
  void setHostName(String name) { hostName = name; }
  void setBufferSize(int size) { bufferSize = size; }
  void setPreferredDhGroupBits(int bits) { preferredDhGroupBits = bits; }
  void setAllowPlatformAes(boolean set) { allowPlatformAes = set; }
  void setAllowWeakDhKeys(boolean set) { allowWeakDhKeys = set; }
  void setReuseSslSession(boolean set) { reuseSslSession = set; }
  void setSslIncludeCertChain(boolean set) { sslIncludeCertChain = set; }
  void setLogSslPackets(boolean set) { logSslPackets = set; }
  void setDebugEnabled(boolean set) { debugEnabled = set; }
  void setEnableRenegotiation(boolean set) { enableRenegotiation = set; }

  /** HttpsURLConnection offers no ALPN protocol, so the server sends none back. */
  String getAlpnExtension() {
    return "";
  }

  void start(SslConfig config) {
    // The owner is set before the handshake, because the trust manager reports each server
    // certificate to it.
    owner = config;
    try {
      SSLContext context = SSLContext.getInstance("TLS");
      // With no key store no key managers are given, so no client certificate is offered. The null
      // random makes the JDK use its default.
      context.init(keyStore == null ? null : keyStore.getKeyManagers(), new TrustManager[] {trustManager()}, null);
      // Only an HTTPS connection gets the context; any other sync object is left as it is.
      if (config.getSyncObject() instanceof HttpsURLConnection) {
        HttpsURLConnection https = (HttpsURLConnection) config.getSyncObject();
        https.setSSLSocketFactory(context.getSocketFactory());
        // Asked only when the host name is not the certificate's.
        https.setHostnameVerifier((host, session) -> accepted);
      }
    } catch (GeneralSecurityException | IOException e) {
      // Setup failures come out unchecked, as a CodecException.
      throw new CodecException(e);
    }
  }

  /**
   * Writes to the connection's output stream, then tells the owner. The owner hears of a send only
   * once the write has succeeded.
   */
  void send(byte[] buffer, int offset, int length, int flags) {
    try {
      ((HttpURLConnection) owner.getSyncObject()).getOutputStream().write(buffer, offset, length);
    } catch (IOException e) {
      throw new CodecException(e);
    }
    owner.onSend(buffer, offset, length, flags, 0);
  }

  void send(byte[] buffer, int offset, int length) {
    send(buffer, offset, length, 0);
  }

  /**
   * Only an HttpURLConnection is disconnected, but the owner is told of the disconnect either way.
   */
  void close() {
    if (owner.getSyncObject() instanceof HttpURLConnection) {
      ((HttpURLConnection) owner.getSyncObject()).disconnect();
    }
    owner.onDisconnected(false);
  }

  private X509TrustManager trustManager() throws GeneralSecurityException, IOException {
    List<X509TrustManager> vouchers = new ArrayList<X509TrustManager>();
    // The JDK's default trust store is asked first, so its refusal is the one thrown when every
    // voucher refuses.
    vouchers.add(jdkTrust(null));
    KeyStore cas = KeyStore.getInstance(KeyStore.getDefaultType());
    // Loading with nulls makes an empty store to add the CA certificates to.
    cas.load(null, null);
    // Both settings are split on ";". Blank parts are skipped, so empty settings add no
    // certificates.
    for (String source : (caCertFilePaths + ";" + sslCaCerts).split(";")) {
      for (Certificate c : source.isBlank() ? List.<Certificate>of() : readCertificates(source)) {
        // The size grows by one with each entry, so the aliases ca0, ca1, ... never collide.
        cas.setCertificateEntry("ca" + cas.size(), c);
      }
    }
    // The extra voucher is added only when at least one CA certificate was read.
    if (cas.size() > 0) vouchers.add(jdkTrust(cas));
    return new X509TrustManager() {
      public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // chain[0] is the server's own certificate, and it is the one reported, before any
        // decision, so refused certificates are reported too.
        X509Certificate c = chain[0];
        owner.onCertificate(c.getEncoded(), thumbprint(c, "SHA-1"), c.getSigAlgName(), c.getPublicKey().getAlgorithm(), c.getKeyUsage());
        // Reset on every check, so an acceptance from an earlier handshake does not carry over.
        accepted = !verifyCerts || isNamed(chain);
        if (accepted) return;
        CertificateException refusal = null;
        // The first voucher that accepts ends the check. When none accepts, the first refusal is
        // thrown.
        for (X509TrustManager voucher : vouchers) {
          try {
            voucher.checkServerTrusted(chain, authType);
            return;
          } catch (CertificateException e) {
            refusal = refusal == null ? e : refusal;
          }
        }
        // Never null here, because the JDK voucher is always in the list.
        throw refusal;
      }

      public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Client chains are checked against the JDK store only; the CA settings play no part.
        vouchers.get(0).checkClientTrusted(chain, authType);
      }

      public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
      }
    };
  }

  /** True when SSLServerCACerts names a certificate of the chain, or is *. */
  private boolean isNamed(X509Certificate[] chain) throws CertificateException {
    // Whitespace and colons are stripped, so "AB:CD:..." and "ab cd ..." match the same
    // thumbprint.
    String named = sslServerCaCerts.trim(), hex = named.replaceAll("[\\s:]", "");
    // 40 hex digits is taken as a SHA-1 thumbprint, 64 as SHA-256.
    boolean thumb = hex.matches("(?i)[0-9a-f]{40}|[0-9a-f]{64}");
    // An empty setting names nothing and accepts nothing; "*" accepts any chain.
    if (named.isEmpty() || named.equals("*")) return named.equals("*");
    try {
      // When the text is not a thumbprint it is read as PEM text or a file path. A failed read
      // becomes a CertificateException, so the handshake fails.
      Collection<? extends Certificate> certs = thumb ? List.<Certificate>of() : readCertificates(named);
      for (X509Certificate c : chain) {
        // Any certificate of the chain may match, not only the server's. contains relies on
        // Certificate.equals, which compares the encoded forms.
        if (thumb ? hex.equalsIgnoreCase(thumbprint(c, hex.length() == 40 ? "SHA-1" : "SHA-256")) : certs.contains(c)) return true;
      }
      return false;
    } catch (IOException e) {
      throw new CertificateException("SSLServerCert: " + e, e);
    }
  }

  private static X509TrustManager jdkTrust(KeyStore anchors) throws GeneralSecurityException {
    TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    // Null anchors make the factory use the JDK's default trust store.
    factory.init(anchors);
    // The factory of the default algorithm gives an X509TrustManager as its first manager.
    return (X509TrustManager) factory.getTrustManagers()[0];
  }

  private static String thumbprint(X509Certificate c, String digest) throws CertificateException {
    try {
      // Lower-case hex of the digest of the DER encoding. isNamed compares it ignoring case.
      return HexFormat.of().formatHex(MessageDigest.getInstance(digest).digest(c.getEncoded()));
    } catch (GeneralSecurityException e) {
      throw new CertificateException(e);
    }
  }

  /** The certificates in PEM text, or in the PEM or DER file the text names. */
  static Collection<? extends Certificate> readCertificates(String text) throws CertificateException, IOException {
    // Text holding "-----BEGIN" is taken as PEM. Any other text is trimmed and read as a file
    // path, and the file may be PEM or DER.
    byte[] data = text.contains("-----BEGIN") ? text.getBytes(StandardCharsets.US_ASCII) : Files.readAllBytes(Path.of(text.trim()));
    // Every certificate in the data is read, so a bundle gives all of them.
    return CertificateFactory.getInstance("X.509").generateCertificates(new ByteArrayInputStream(data));
  }
}
