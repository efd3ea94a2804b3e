/*
 * Wraps and unwraps key material with AES key wrap. It uses either a six-pass loop over 64-bit
 * blocks written here or, when LzmaDefaults.legacyWrap is set, a JCE "AESKW" cipher from the
 * "BCFIPS" provider. wrapKey puts an 8-byte register holding the IV in front of the input and runs
 * every block through the AES encryptor six times. unwrapKey runs the same steps in reverse order
 * and compares the recovered register with the IV. A null or empty IV falls back to DEFAULT_IV on
 * both paths, and the cipher field is the only state kept between calls.
 */
package ObriLia;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/// <exclude/>
/**
 * Implements AES Key Wrap, as described in RFC3394.
 */
public class AesKeyWrap
{
    /**
     * Register value used when the caller passes no IV; unwrapKey compares the recovered register
     * against it, and doCipher treats it as equal to passing no IV.
     */
    private static final byte[] DEFAULT_IV = new byte[] {(byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6, (byte) 0xa6};
    /**
     * Created on the first legacy call, then reused and re-initialized by each later call.
     */
    private Cipher cipher;
    
    /**
     * Writes l big-endian into buf[offset..offset+7]; e.g. 258 gives six zero bytes followed by 1
     * and 2.
     */
    @SuppressWarnings("squid:S56")
    private static void writeLong(long l, byte[] buf, int offset)
    {
        // Filling from index 7 downward while shifting right by 8 leaves the most significant byte
        // first.
        for (int i = 7; i >= 0; i--)
        {
            buf[offset + i] = (byte) (l & 0xff);
            l >>>= 8;
        }
    }

    /**
     * Same as the five-argument form with iv null, so DEFAULT_IV is used.
     */
    public byte[] wrapKey(byte[] key, byte[] provider, int inOffset, int inLength) throws Exception
    {
        return wrapKey(key, null, provider, inOffset, inLength);
    }

    /**
     * Returns inLength + 8 bytes: the final register followed by the wrapped blocks; on the legacy
     * path the length checks below are skipped.
     */
    public byte[] wrapKey(byte[] key, byte[] iv, byte[] provider, int inOffset, int inLength) throws Exception
    {
        if (LzmaDefaults.legacyWrap)
        {
            return doCipher(key, iv, provider, inOffset, inLength, true);
        }

        if (iv == null || iv.length == 0)
        {
            iv = DEFAULT_IV;
        }

        // The input must be whole 8-byte blocks and at least two of them; e.g. 16 and 24 pass, 8
        // and 20 throw.
        if (inLength < 16 || inLength % 8 != 0 || iv.length != 8)
        {
            throw new CodecException("Invalid length.");
        }

        // Build cipher
        CipherBuilder cipherBuilder = new CipherBuilder();
        cipherBuilder.setMode(1);
        cipherBuilder.setPadding(2);
        cipherBuilder.setKey(key);

        BlockTransform encryptor = cipherBuilder.buildEncryptor();

        // payload[0..7] is the register and payload[8..] holds the m blocks, so the result is
        // built in place and returned as is.
        byte[] payload = new byte[inLength + 8];
        // Register plus one block makes exactly one 16-byte AES block, encrypted in place.
        byte[] B = new byte[16];
        int m = inLength / 8;

        System.arraycopy(iv, 0, payload, 0, 8);
        System.arraycopy(provider, inOffset, payload, 8, inLength);

        // Six passes over all m blocks, so 6 * m encryptions in total.
        for (int j = 0; j <= 5; j++)
        {
            for (int i = 1; i <= m; i++)
            {
                System.arraycopy(payload, 0, B, 0, 8);
                System.arraycopy(payload, i * 8, B, 8, 8);
                encryptor.process(B, 0, B.length, B, 0);

                // The counter t = i + m * j starts at 1 and rises by one per step; e.g. with m = 2
                // it runs 1, 2, 3 up to 12. It is written into the register and then XORed with
                // the high half of B, giving MSB(B) XOR t.
                writeLong((long) i + ((long) m * (long) j), payload, 0);

                for (int ii = 0; ii < 8; ii++)
                {
                    payload[ii] ^= B[ii];
                }

                // The block takes the low half of the encrypted B.
                System.arraycopy(B, 8, payload, i * 8, 8);
            }
        }

        return payload;
    }

    /**
     * Same as the five-argument form with iv null, so the result is checked against DEFAULT_IV.
     */
    public byte[] unwrapKey(byte[] key, byte[] provider, int inOffset, int inLength) throws Exception
    {
        return unwrapKey(key, null, provider, inOffset, inLength);
    }

    /**
     * Returns inLength - 8 bytes of key data, or throws CodecException when the recovered register
     * differs from iv.
     */
    public byte[] unwrapKey(byte[] key, byte[] iv, byte[] provider, int inOffset, int inLength) throws Exception
    {
        if (LzmaDefaults.legacyWrap)
        {
            return doCipher(key, iv, provider, inOffset, inLength, false);
        }

        if (iv == null || iv.length == 0)
        {
            iv = DEFAULT_IV;
        }

        // The input here includes the 8-byte register, so it needs 24 bytes or more and n =
        // inLength/8 - 1.
        if (inLength < 24 || inLength % 8 != 0 || iv.length != 8)
        {
            throw new CodecException("Invalid length.");
        }

        CipherBuilder cipherBuilder = new CipherBuilder();
        cipherBuilder.setMode(1);
        cipherBuilder.setPadding(2);
        cipherBuilder.setKey(key);

        BlockTransform decryptor = cipherBuilder.buildDecryptor();
        // The first 8 input bytes are the register; the rest are the n wrapped blocks, copied so
        // they can be decrypted in place.
        byte[] payload = new byte[inLength - 8];
        byte[] A = new byte[8];
        byte[] B = new byte[16];
        // n counts key blocks only; e.g. 40 input bytes give n = 4.
        int n = inLength / 8 - 1;

        System.arraycopy(provider, inOffset, A, 0, 8);
        System.arraycopy(provider, inOffset + 8, payload, 0, payload.length);

        // Both loops run downward, so t goes from 6n down to 1 and undoes wrapKey's steps in
        // reverse order.
        for (int j = 5; j >= 0; j--)
        {
            for (int i = n; i > 0; i--)
            {
                long t = (long) i + ((long) n * (long) j);
                // B's high half becomes t XOR register, built by writing t first and XORing the
                // register over it.
                writeLong(t, B, 0);

                for (int ii = 0; ii < 8; ii++)
                {
                    B[ii] ^= A[ii];
                }

                System.arraycopy(payload, (i - 1) * 8, B, 8, 8);
                decryptor.process(B, 0, B.length, B, 0);

                // After decryption the high half is the earlier register value and the low half is
                // the recovered block.
                System.arraycopy(B, 0, A, 0, 8);
                System.arraycopy(B, 8, payload, (i - 1) * 8, 8);
            }
        }

        // Compare the recovered IV
        for (int i = 0; i < 8; i++)
        {
            // A mismatch in any byte means the key or the wrapped data doesn't match, and no key
            // bytes are returned.
            if (iv[i] != A[i])
            {
                throw new CodecException("Integrity check failed.");
            }
        }

        return payload;
    }
    
    /**
     * Rejects any IV other than null, empty or DEFAULT_IV, because the IV isn't passed to the JCE
     * cipher.
     */
    private byte[] doCipher(byte[] key, byte[] iv, byte[] buffer, int offset, int length, boolean encrypt) throws CodecException
    {
        if (iv != null && iv.length != 0 && !Arrays.equals(DEFAULT_IV, iv))
        {
            throw new CodecException("IV cannot be used for AES key wrap.");
        }

        try
        {
            if (cipher == null)
            {
                // getInstance throws when the named provider isn't registered; that error reaches
                // the caller as a CodecException.
                cipher = Cipher.getInstance("AESKW", "BCFIPS");
            }

            SecretKeySpec ksKey = new SecretKeySpec(key, "aes");

            if (encrypt)
            {
                // When wrapping, the input slice itself becomes the key being wrapped, with key as
                // the wrapping key.
                SecretKeySpec kekKey = new SecretKeySpec(buffer, offset, length, "aes");
                cipher.init(Cipher.WRAP_MODE, ksKey);
                return cipher.wrap(kekKey);
            }

            byte[] keyData = buffer;

            // A copy is made only when the slice isn't the whole buffer.
            if (offset != 0 || buffer.length != length)
            {
                keyData = new byte[length];
                System.arraycopy(buffer, offset, keyData, 0, length);
            }

            cipher.init(Cipher.UNWRAP_MODE, ksKey);
            return cipher.unwrap(keyData, "aes", Cipher.SECRET_KEY).getEncoded();
        }
        catch (Exception e)
        {
            // Every failure, including a failed integrity check inside unwrap, is rethrown as a
            // CodecException that carries only the original message.
            throw new CodecException(e.getMessage());
        }
    }
}
