/*
 * Tests XmlDecryptor on a document that Apache Santuario has encrypted in the test itself. The
 * helper encrypts the card element and names its key in KeyInfo, and the decryptor finds the key
 * by passing that name to the resolver set on it. Input and output go through setInputText,
 * decryptXml and getOutputText. Two failures carry their own codes: a document without
 * EncryptedData, and EncryptedData whose key cannot be found.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.apache.xml.security.encryption.XMLCipher;
import org.apache.xml.security.keys.KeyInfo;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class XmlDecryptorTest {
  static final SecretKey KEY = new SecretKeySpec(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16}, "AES");

  /** An order whose card element Santuario encrypted with AES-128-CBC, its KeyInfo naming the key "k1". */
  static String encryptedOrder() throws Exception {
    // Santuario's algorithms and resolvers have to be registered before XMLCipher.getInstance can
    // be used.
    org.apache.xml.security.Init.init();
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // EncryptedData and KeyInfo live in XML namespaces, so the parser has to keep namespace
    // information.
    factory.setNamespaceAware(true);
    Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
        "<order><card type=\"visa\">4111 1111</card></order>")));
    XMLCipher cipher = XMLCipher.getInstance(XMLCipher.AES_128);
    cipher.init(XMLCipher.ENCRYPT_MODE, KEY);
    KeyInfo info = new KeyInfo(doc);
    info.addKeyName("k1");
    cipher.getEncryptedData().setKeyInfo(info);
    // With false, the whole card element, its attribute included, is replaced by EncryptedData
    // instead of only its text.
    cipher.doFinal(doc, (Element) doc.getDocumentElement().getFirstChild(), false);
    StringWriter text = new StringWriter();
    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(text));
    return text.toString();
  }

  @Test
  void decryptsEncryptedDataWithTheKeyOfItsName() throws Exception {
    String xml = encryptedOrder();
    assertFalse(xml.contains("4111"));
    XmlDecryptor decryptor = new XmlDecryptor(null, null);
    // The resolver returns KEY only for the name "k1" and null for any other name.
    decryptor.setKeyResolver(name -> "k1".equals(name) ? KEY : null);
    decryptor.setInputText(xml);
    decryptor.decryptXml();
    // The original element comes back with its attribute, and the output has no XML declaration.
    assertEquals("<order><card type=\"visa\">4111 1111</card></order>", decryptor.getOutputText());
  }

  @Test
  void refusesDocumentWithoutEncryptedDataAndDataWithoutKey() throws Exception {
    XmlDecryptor decryptor = new XmlDecryptor(null, null);
    decryptor.setInputText("<order><card>4111</card></order>");
    // The document contains no EncryptedData, so decryption fails with 609.
    assertEquals(609, assertThrows(CodecException.class, decryptor::decryptXml).getCode());
    decryptor.setInputText(encryptedOrder());
    // No resolver has been set, so the key named k1 cannot be found and decryption fails with 610.
    assertEquals(610, assertThrows(CodecException.class, decryptor::decryptXml).getCode());
    // Even after a failed decryption, the output text holds the document with its EncryptedData
    // still encrypted.
    assertTrue(decryptor.getOutputText().contains("EncryptedData"));
  }
}
