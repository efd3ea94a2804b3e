package ObriLia;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;

/**
 * A client certificate with its private key (the SSLCert property): PEM text, or a PEM file, with
 * the certificate chain and one PKCS#8 PRIVATE KEY block, as the key managers of a TLS context.
 */
public class KeyStoreHolder {
  private final KeyManager[] keyManagers;

  public KeyStoreHolder(String pem) {
    try {
      String text = pem.contains("-----BEGIN") ? pem : Files.readString(Path.of(pem.trim()));
      Matcher key = Pattern.compile("-----BEGIN PRIVATE KEY-----([^-]*)-----END PRIVATE KEY-----").matcher(text);
      if (!key.find()) {
        throw new CodecException(202, "The client certificate has no PRIVATE KEY block.");
      }
      Certificate[] chain = SslPortFilter.readCertificates(text.replace(key.group(), "")).toArray(new Certificate[0]);
      KeyStore store = KeyStore.getInstance("PKCS12");
      store.load(null, null);
      store.setKeyEntry("client", KeyFactory.getInstance(chain[0].getPublicKey().getAlgorithm())
          .generatePrivate(new PKCS8EncodedKeySpec(Base64.getMimeDecoder().decode(key.group(1)))), new char[0], chain);
      KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      factory.init(store, new char[0]);
      keyManagers = factory.getKeyManagers();
    } catch (GeneralSecurityException | IOException e) {
      throw new CodecException(e);
    }
  }

  KeyManager[] getKeyManagers() {
    return keyManagers;
  }
}
