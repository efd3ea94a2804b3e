package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Copy and rename of objects against the Wasabi stand-in (stubs/wasabi). */
class WasabiStorageTransferTest {
  @Test
  void anObjectIsCopiedThenRenamedAndARenameOntoAnExistingKeyNeedsOverwriteOnRename() {
    WasabiStorageTransfer wasabi = new WasabiStorageTransfer(null, new Object());
    wasabi.getProperty("URL=http://127.0.0.1:" + System.getenv().getOrDefault("WASABI_PORT", "9930"));
    // A random prefix gives every run its own keys, so objects left by earlier runs do not clash.
    String b = "b" + UUID.randomUUID() + "/";
    wasabi.sendRequest(b + "a", 1, "hello");
    wasabi.addHeader("x-amz-copy-source", "/" + b + "a");
    wasabi.sendRequest(b + "copy", 1, "");
    // The target is given without the prefix and lands beside the source; reading the old key
    // afterwards gives 404, so the rename removes the source.
    wasabi.copyObject(b + "copy", "renamed");
    wasabi.resetHeaders();
    assertEquals("hello", wasabi.sendRequest(b + "renamed", 0, ""));
    assertEquals(404, assertThrows(CodecException.class, () -> wasabi.sendRequest(b + "copy", 0, "")).getCode());

    // Once this is off, the rename onto the existing key "a" must fail with 412
    // PreconditionFailed.
    wasabi.getProperty("OverwriteOnRename=false");
    CodecException refused = assertThrows(CodecException.class, () -> wasabi.copyObject(b + "renamed", "a"));
    assertEquals(412, refused.getCode());
    assertTrue(refused.getMessage().contains("PreconditionFailed"), refused.getMessage());
    // After reset the same rename succeeds, so reset clears the OverwriteOnRename=false that was
    // set above.
    wasabi.reset();
    wasabi.copyObject(b + "renamed", "a");
    wasabi.resetHeaders();
    wasabi.sendRequest(b + "a", 3, "");
    assertEquals(202, assertThrows(CodecException.class, () -> wasabi.getProperty("StorageClass")).getCode());
  }
}
