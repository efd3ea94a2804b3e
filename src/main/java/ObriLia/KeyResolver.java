package ObriLia;

import java.security.Key;

/**
 * Gives the key for a key name of XML Encryption (the KeyName in the KeyInfo, or the one set on the
 * component); the key decrypts the data, or the EncryptedKey in it when the document holds keys.
 */
public interface KeyResolver {
  Key resolveKey(String keyName);
}
