/*
 * Encrypts or decrypts one buffer with AES-GCM. Key, IV, associated data and tag length must be
 * set before a transform is created, and decryption needs setTag first.
 */
package ObriLia;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-GCM (javax.crypto) with a key, IV, associated data and tag length in bits; decryption checks
 * the tag given with setTag. ChaChaPolyCipher is the ChaCha20-Poly1305 one.
 */
class AeadCipher {
  protected byte[] key;
  protected byte[] iv;
  protected byte[] aad = new byte[0];
  protected byte[] tag;
  protected int tagLength = 128;

  public void setKey(byte[] key) {
    this.key = key;
  }

  public void setIv(byte[] iv) {
    this.iv = iv;
  }

  public void setAad(byte[] aad) {
    this.aad = aad;
  }

  public void setTag(byte[] tag) {
    this.tag = tag;
  }

  public void setTagLength(int tagLength) {
    this.tagLength = tagLength;
  }

  public int getTagLength() {
    return tagLength;
  }

  public AeadTransform createEncryptor() throws Exception {
    return transform(true);
  }

  public AeadTransform createDecryptor() throws Exception {
    return transform(false);
  }

  protected AeadTransform transform(boolean encrypt) throws Exception {
    Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
    cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
        new GCMParameterSpec(tagLength, iv));
    cipher.updateAAD(aad);
    // The tag is taken now, so a later setTag does not reach this decryptor.
    byte[] expected = tag;
    return new AeadTransform() {
      @Override
      public byte[] process(byte[] data, int offset, int length) throws Exception {
        if (!encrypt) {
          // GCM decryption expects the tag after the ciphertext, so the copy runs past the data to
          // leave room that the tag then fills.
          byte[] sealed = Arrays.copyOfRange(data, offset, offset + length + expected.length);
          System.arraycopy(expected, 0, sealed, length, expected.length);
          return cipher.doFinal(sealed);
        }
        byte[] sealed = cipher.doFinal(data, offset, length);
        // The output is ciphertext then tag: 20 input bytes with a 128-bit tag give 36, bytes 20
        // to 35 being the tag, kept in the transform's own tag field.
        tag = Arrays.copyOfRange(sealed, length, sealed.length);
        return Arrays.copyOf(sealed, length);
      }
    };
  }
}
