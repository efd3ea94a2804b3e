/*
 * Checks AeadPacketCipher sealing and opening a hand-built binary packet with AES-GCM and with
 * ChaCha. ChaCha must be refused while LzmaDefaults.fipsMode is set. Sealing advances the caller's
 * nonce; opening returns 0 until the whole packet and tag are present, and a changed byte fails
 * with code 1015. It also checks PacketReader splitting fed bytes into packets and refusing one
 * over its size limit.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class SshPacketTest {
  /** A packet of length 32 (padding length 4, message 94, data, padding), followed by room for the tag. */
  static byte[] packet() {
    // Four length bytes, 32 packet bytes, then 16 spare bytes for the 128-bit tag: 52 in all.
    byte[] packet = new byte[4 + 32 + 16];
    // The length is big-endian, so 32 fits in the last of the four bytes.
    packet[3] = 32;
    packet[4] = 4;
    packet[5] = 94;
    // Bytes 6 to 31 hold their own index; bytes 32 to 35 stay zero as the 4 padding bytes.
    for (int i = 6; i < 32; i++) {
      packet[i] = (byte) i;
    }
    return packet;
  }

  /** Seals a packet, opens it with a fresh nonce, then refuses it with one byte changed. */
  static void sealsAndOpens(byte[] key, byte[] nonce, boolean chacha) throws Exception {
    byte[] sealed = new byte[52];
    byte[] sendNonce = nonce.clone();
    // Sealing returns 52 = 4 + 32 + 16 and advances sendNonce, a copy, so the original nonce stays
    // free for the opener.
    assertEquals(52, new AeadPacketCipher(key, nonce, 128, true, chacha).processPacket(sendNonce, packet(), 0, 52, sealed, 0));
    assertEquals(1, sendNonce[nonce.length - 1] - nonce[nonce.length - 1]);
    byte[] opened = new byte[52];
    AeadPacketCipher opener = new AeadPacketCipher(key, nonce, 128, false, chacha);
    // With 40 of 52 bytes the opener returns 0 instead of throwing; each call gets a fresh copy of
    // the starting nonce, because sealing used it once.
    assertEquals(0, opener.processPacket(nonce.clone(), sealed, 0, 40, opened, 0));
    assertEquals(52, opener.processPacket(nonce.clone(), sealed, 0, 52, opened, 0));
    // Bytes 4 to 35, the packet after its length field, must come back as built.
    assertArrayEquals(Arrays.copyOfRange(packet(), 4, 36), Arrays.copyOfRange(opened, 4, 36));
    // One flipped bit inside the sealed data must make the tag check fail.
    sealed[20] ^= 1;
    assertEquals(1015, assertThrows(CodecException.class, () -> opener.processPacket(nonce.clone(), sealed, 0, 52, opened, 0)).getCode());
  }

  @Test
  void sealsAndOpensAesGcmAndChaChaPackets() throws Exception {
    sealsAndOpens(new byte[16], new byte[12], false);
    // The ChaCha case takes a 64-byte key and an 8-byte nonce, against 16 and 12 bytes for
    // AES-GCM.
    byte[] key = new byte[64];
    key[40] = 7;
    sealsAndOpens(key, new byte[8], true);
  }

  @Test
  void chachaRefusedInFipsMode() {
    // fipsMode is a static flag shared by all tests, so the finally block restores it even when
    // the assertion fails.
    LzmaDefaults.fipsMode = true;
    try {
      assertThrows(UnsupportedAlgorithmException.class, () -> new AeadPacketCipher(new byte[64], new byte[8], 128, true, true));
    } finally {
      LzmaDefaults.fipsMode = false;
    }
  }

  @Test
  void readerSplitsBufferedDataIntoPacketsAndRefusesOversizedOnes() throws Exception {
    DataListener[] sink = new DataListener[1];
    // The channel keeps the listener the reader registers and passes any sent bytes straight to
    // it.
    PacketReader reader = new PacketReader(new DataChannel() {
      public void setListener(DataListener listener) {
        sink[0] = listener;
      }

      public void send(byte[] data, int offset, int length) {
        sink[0].onData(data, offset, length);
      }
    });
    // two holds one full 36-byte packet followed by the first 10 bytes of a second.
    byte[] two = Arrays.copyOf(packet(), 36 + 10);
    System.arraycopy(packet(), 0, two, 36, 10);
    // Only 40 bytes go in: the whole first packet plus the second one's 4 length bytes.
    reader.feed(two, 0, 40);
    RawPacket first = reader.readPacket();
    assertEquals(94, first.tag);
    // data holds all 36 bytes, the length field included.
    assertArrayEquals(Arrays.copyOf(packet(), 36), first.data);
    // The second packet is still incomplete, so null, not an exception.
    assertNull(reader.readPacket());
    reader.setSizeLimit(35);
    // Once the limit is 35, the second packet, as large as the first, is refused with code 1014
    // when read.
    reader.feed(two, 40, 6);
    assertEquals(1014, assertThrows(CodecException.class, reader::readPacket).getCode());
  }
}
