/*
 * Checks that EngineAdapter forwards every call to the default engine while LzmaDefaults.fipsMode
 * is off. Under FIPS mode it rejects update, digest and isVerified with
 * UnsupportedAlgorithmException. setPadding then does not reach the engine, and isReady answers
 * false without reaching it; doFinal (forwarded with two arguments) and getStrength are the calls
 * the log shows.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class EngineAdapterTest {
  /** An engine of both kinds that records each call as name/argument count and answers defaults. */
  static CryptoEngine recorder(List<String> calls) {
    // One proxy implements both engine interfaces, so the adapter gets a single object for either
    // path, and the log shows which calls reached it.
    return (CryptoEngine) Proxy.newProxyInstance(EngineAdapterTest.class.getClassLoader(),
        new Class<?>[] {DefaultCryptoEngine.class, FipsCryptoEngine.class}, (proxy, method, args) -> {
          calls.add(method.getName() + "/" + (args == null ? 0 : args.length));
          // boolean methods answer true and int methods 7, so a true isReady or a strength of 7
          // proves the call reached the engine; every other method gets null.
          return method.getReturnType() == boolean.class ? Boolean.TRUE : method.getReturnType() == int.class ? 7 : null;
        });
  }

  @Test
  void routesToTheDefaultEngineUntilFipsModeIsOn() {
    List<String> calls = new ArrayList<>();
    EngineAdapter adapter = new EngineAdapter(recorder(calls));
    adapter.update(new byte[1]);
    adapter.setPadding(true);
    adapter.doFinal(new byte[1]);
    assertTrue(adapter.isReady());
    assertEquals(List.of("update/1", "setPadding/1", "doFinal/1", "isReady/0"), calls);
    calls.clear();
    // The flag is static and shared, so it is reset in finally.
    LzmaDefaults.fipsMode = true;
    try {
      assertThrows(UnsupportedAlgorithmException.class, () -> adapter.update(new byte[1]));
      assertThrows(UnsupportedAlgorithmException.class, () -> adapter.digest(new byte[1]));
      assertThrows(UnsupportedAlgorithmException.class, adapter::isVerified);
      adapter.setPadding(true);
      assertFalse(adapter.isReady());
      // In FIPS mode doFinal reaches the engine with two arguments, as the log shows.
      adapter.doFinal(new byte[1]);
      assertEquals(7, adapter.getStrength());
      assertEquals(List.of("doFinal/2", "getStrength/0"), calls);
    } finally {
      LzmaDefaults.fipsMode = false;
    }
  }
}
