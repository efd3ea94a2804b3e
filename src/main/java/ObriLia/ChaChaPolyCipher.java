package ObriLia;

import java.security.MessageDigest;
import java.util.Arrays;

import org.bouncycastle.crypto.macs.Poly1305;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * ChaCha20-Poly1305 in OpenSSH's format (chacha20-poly1305@openssh.com): ChaCha20 with the 8-byte
 * IV, the Poly1305 key from keystream block 0, the data from block 1 on, and the tag over the
 * associated data and the ciphertext (BouncyCastle's engines).
 */
class ChaChaPolyCipher extends AeadCipher {
  private boolean openSshFormat;

  public void setOpenSshFormat(boolean openSshFormat) {
    this.openSshFormat = openSshFormat;
  }

  @Override
  protected AeadTransform transform(boolean encrypt) throws Exception {
    if (!openSshFormat) {
      throw new CodecException(1016, "Only the OpenSSH format of ChaCha20-Poly1305 is supported.");
    }
    ChaChaEngine stream = new ChaChaEngine();
    stream.init(key, iv, 0L);
    // Reading all of keystream block 0 makes the data start at block 1. Only the first 32 bytes
    // key Poly1305.
    byte[] polyKey = new byte[64];
    stream.process(polyKey);
    // The tag given for decryption, saved before process overwrites the field.
    byte[] expected = tag;
    return new AeadTransform() {
      @Override
      public byte[] process(byte[] data, int offset, int length) throws Exception {
        byte[] text = Arrays.copyOfRange(data, offset, offset + length);
        // Encrypting before the MAC and decrypting after the check keeps the tag over the
        // ciphertext both ways.
        if (encrypt) {
          stream.process(text);
        }
        Poly1305 mac = new Poly1305();
        mac.init(new KeyParameter(polyKey, 0, 32));
        mac.update(aad, 0, aad.length);
        mac.update(text, 0, length);
        tag = new byte[16];
        mac.doFinal(tag, 0);
        // MessageDigest.isEqual does not stop at the first differing byte.
        if (!encrypt && !MessageDigest.isEqual(tag, expected)) {
          throw new CodecException(1017, "The tag does not match.");
        }
        // Nothing is decrypted when the tag does not match.
        if (!encrypt) {
          stream.process(text);
        }
        return text;
      }
    };
  }
}
