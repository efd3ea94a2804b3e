/*
 * Checks that sprintf is a local function of type VARCHAR taking 2 to 20 arguments and absent from
 * the server-side list. UPPER has no local entry and is in that list. Arrays.asList(...).contains
 * compares names exactly, including case.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

class DialectRegistryTest {
  @Test
  void constantValueFunctionsAreLocalAndTheOthersGoToTheServer() {
    String[] serverSide = (String[]) DialectRegistry.options.get(DialectOption.ServerSideFunctions);
    ConstantValue sprintf = LocalFunctionRegistry.get("sprintf");
    assertNotNull(sprintf);
    assertEquals(java.sql.Types.VARCHAR, sprintf.getSqlType());
    assertEquals(2, sprintf.getMinArgs());
    assertEquals(20, sprintf.getMaxArgs());
    assertNull(LocalFunctionRegistry.get("UPPER"));
    assertTrue(Arrays.asList(serverSide).contains("UPPER"));
    assertTrue(!Arrays.asList(serverSide).contains("SPRINTF"));
  }
}
