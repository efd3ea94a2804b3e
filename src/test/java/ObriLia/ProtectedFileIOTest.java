/*
 * Checks ProtectedFileIO: round trips of protected files and byte arrays, plain files read as they
 * are, refusals in public mode and on append, and that a failure on the last write reaches the
 * caller. ON has protection enabled and two keys, and DATA is the plain content used throughout.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProtectedFileIOTest {
  static final ProtectionSettings ON = new ProtectionSettings(true, "first key", "second key");
  static final byte[] DATA = "<rsb:script>secret</rsb:script>".getBytes(StandardCharsets.UTF_8);

  @Test
  void writesProtectedFileAndReadsItBack(@TempDir Path dir) throws Exception {
    String file = dir.resolve("a.rsb").toString();
    ProtectedFileIO.writeBytes(ON, DATA, file, ProtectedFileIO.PROTECTION_PRIMARY);
    byte[] stored = Files.readAllBytes(Path.of(file));
    // A protected file begins with the 8-byte PROTECTED_HEADER, and isProtectedFile recognises the
    // file by it.
    assertArrayEquals(ProtectedFileIO.PROTECTED_HEADER, Arrays.copyOf(stored, 8));
    assertFalse(new String(stored, StandardCharsets.UTF_8).contains("secret"));
    assertTrue(ProtectedFileIO.isProtectedFile(file));
    assertArrayEquals(DATA, ProtectedFileIO.readBytes(ON, file, ProtectedFileIO.PROTECTION_PRIMARY));
    // Reading with the secondary level instead of the primary one used for writing does not give
    // back the original text.
    assertNotEquals(new String(DATA, StandardCharsets.UTF_8),
        ProtectedFileIO.readTextUtf8(ON, file, ProtectedFileIO.PROTECTION_SECONDARY));
    // protectBytes and unprotectBytes do the same round trip in memory, here at the secondary
    // level.
    byte[] bytes = ProtectedFileIO.protectBytes(ON, DATA, ProtectedFileIO.PROTECTION_SECONDARY);
    assertArrayEquals(DATA, ProtectedFileIO.unprotectBytes(ON, bytes, ProtectedFileIO.PROTECTION_SECONDARY));
  }

  @Test
  void readsPlainFileAsPlainAndRefusesProtectedOnesInPublicMode(@TempDir Path dir) throws Exception {
    String plain = dir.resolve("p.rsb").toString();
    Files.write(Path.of(plain), DATA);
    assertFalse(ProtectedFileIO.isProtectedFile(plain));
    // A file without the header is returned unchanged even when the settings have protection on.
    assertArrayEquals(DATA, ProtectedFileIO.readBytes(ON, plain, ProtectedFileIO.PROTECTION_PRIMARY));
    String file = dir.resolve("a.rsb").toString();
    ProtectedFileIO.writeBytes(ON, DATA, file, ProtectedFileIO.PROTECTION_PRIMARY);
    ProtectionSettings off = new ProtectionSettings(false, null, null);
    assertEquals("Cannot read protected file in public mode",
        assertThrows(ScriptException.class, () -> ProtectedFileIO.readBytes(off, file, 0)).getMessage());
    assertEquals("Cannot append to protected files", assertThrows(ScriptException.class,
        () -> ProtectedFileIO.writeBytes(ON, DATA, file, ProtectedFileIO.PROTECTION_PRIMARY, true)).getMessage());
  }

  @Test
  void aFailureWhenTheLastBytesAreWrittenReachesTheCaller() {
    // Writing to /dev/full fails with "No space left on device", so this test needs a system that
    // has that device; the error must not be swallowed when the last bytes are written.
    assertEquals("No space left on device", assertThrows(ScriptException.class,
        () -> ProtectedFileIO.writeBytes(ON, DATA, "/dev/full", ProtectedFileIO.PROTECTION_NONE)).getMessage());
    assertEquals("No space left on device", assertThrows(ScriptException.class,
        () -> ProtectedFileIO.writeText(ON, "secret", "/dev/full", ProtectedFileIO.PROTECTION_NONE, false)).getMessage());
  }
}
