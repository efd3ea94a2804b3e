package ObriLia;

import java.security.Key;
import java.util.Vector;

import org.apache.xml.security.encryption.XMLCipher;

/**
 * Decrypts EncryptedData elements in place with Apache Santuario's XMLCipher: each with the key of
 * its key name (the collection's, else the resolver's); when the document holds EncryptedKey
 * elements, that key is the key-encryption key.
 */
class XmlDecryptionProcessor extends DocumentStep {
  void process(XmlDecryptor owner, Vector dataRefs, Vector keyRefs, KeyCollection keys, KeyResolver resolver) {
    // Init.init must run before XMLCipher.getInstance. Repeated calls do no further work.
    org.apache.xml.security.Init.init();
    for (int i = 0; i < dataRefs.size(); i++) {
      EncryptedElement data = (EncryptedElement) dataRefs.get(i);
      // An element without a key name of its own uses the owner's label as the key name.
      String name = data.keyName != null ? data.keyName : owner.getLabel();
      // The collection wins over the resolver. With no resolver, a name missing from the
      // collection gives no key.
      Key key = keys.containsKey(name) ? keys.get(name) : resolver == null ? null : resolver.resolveKey(name);
      if (key == null) {
        throw new CodecException(610, "No key for EncryptedData" + (name == null ? "." : " with key name " + name + "."));
      }
      try {
        XMLCipher cipher = XMLCipher.getInstance();
        // With EncryptedKey elements, init takes no key and the found key is set as the KEK to
        // unwrap the data key.
        cipher.init(XMLCipher.DECRYPT_MODE, keyRefs.isEmpty() ? key : null);
        if (!keyRefs.isEmpty()) {
          cipher.setKEK(key);
        }
        cipher.doFinal(document, data.element);
      } catch (Exception e) {
        throw new CodecException(612, "Decryption failed: " + PlatformUtils.getMessage(e), e);
      }
      // Progress climbs to 35 after the last element. With 4 elements it reports 8, 17, 26, then
      // 35.
      sink.updateProgress(35 * (i + 1) / dataRefs.size(), 0);
    }
  }
}
