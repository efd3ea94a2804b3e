/*
 * Checks that SymmetricKeySessionPacket reads a symmetric-key session packet produced by GnuPG and
 * exposes its version, cipher algorithm and S2K specifier. It must write that packet back
 * unchanged, and re-encode it after its algorithm is changed. The S2K object the packet returns is
 * then used on its own to derive key bytes from a passphrase. Malformed bodies are accepted by
 * load and refused only when a field is first read.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class SessionKeyPacketTest {
  /** The tag-3 packet GnuPG writes for "gpg --symmetric --cipher-algo CAST5 --s2k-digest-algo SHA1". */
  static final byte[] GPG = HexFormat.of().parseHex("8c0d04030302a5e840be56634df8ff");

  @Test
  void parsesAndWritesBackGnupgPacket() throws Exception {
    SymmetricKeySessionPacket packet = new SymmetricKeySessionPacket();
    packet.load(GPG);
    assertEquals(4, packet.getVersion());
    assertEquals(3, packet.getAlgorithm());
    S2k s2k = packet.getS2kSpec();
    // The fields are joined into one string so that a single assertion compares the S2K type, hash
    // algorithm, hex salt and count together.
    assertEquals("3 2 a5e840be56634df8 255", s2k.type + " " + s2k.hashAlgorithm + " "
        + HexFormat.of().formatHex(s2k.salt) + " " + s2k.count);
    // A zero length means the packet ends after the S2K specifier, which is why the S2K output
    // alone serves as the session key below.
    assertEquals(0, packet.getEncryptedSessionKeyLength());
    // Unmodified, toBytes must reproduce the loaded bytes exactly.
    assertArrayEquals(GPG, packet.toBytes());
    packet.setAlgorithm((byte) 7);
    // Both the first byte and the algorithm byte differ from the loaded packet, so toBytes
    // re-encodes the header rather than copying what was loaded.
    assertArrayEquals(HexFormat.of().parseHex("c30d04070302a5e840be56634df8ff"), packet.toBytes());
    // With no encrypted session key the S2K key is the session key GnuPG shows for the passphrase "secret".
    PacketBuffer key = new PacketBuffer();
    // Asks for 16 key bytes, written into the empty buffer.
    s2k.writeTo(key, "secret", 16);
    assertEquals("4de6e1c7fba11cfef491ce05a00061aa", HexFormat.of().formatHex(key.getBytes()));
  }

  @Test
  void algorithmIsTheLoadedPacketsOne() {
    // gpg --symmetric --cipher-algo 3DES --s2k-digest-algo SHA1
    SymmetricKeySessionPacket des = new SymmetricKeySessionPacket();
    des.load(HexFormat.of().parseHex("8c0d040203021fbc0269011d97eeff"));
    assertEquals(2, des.getAlgorithm());
    SymmetricKeySessionPacket cast5 = new SymmetricKeySessionPacket();
    cast5.load(GPG);
    // A second instance is loaded separately and gives the same bytes as the first test, so the
    // 3DES packet loaded just before leaves nothing behind in it.
    cast5.setAlgorithm((byte) 7);
    assertArrayEquals(HexFormat.of().parseHex("c30d04070302a5e840be56634df8ff"), cast5.toBytes());
  }

  @Test
  void refusesOtherVersionsAndShortBodies() {
    SymmetricKeySessionPacket v5 = new SymmetricKeySessionPacket();
    v5.load(HexFormat.of().parseHex("c30d05030302a5e840be56634df8ff"));
    // load accepts this body; the refusal, code 108, comes only when getVersion reads it.
    assertEquals(108, assertThrows(CodecException.class, v5::getVersion).getCode());
    SymmetricKeySessionPacket cut = new SymmetricKeySessionPacket();
    cut.load(HexFormat.of().parseHex("c30604030302a5e8"));
    // A body too short for its fields is likewise refused on first read, here with code 102.
    assertEquals(102, assertThrows(CodecException.class, cut::getVersion).getCode());
  }
}
