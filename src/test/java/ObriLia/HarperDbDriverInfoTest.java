/*
 * Checks the static answers of HarperDbDriverInfo: the licence text and serial when no licence is
 * installed, property descriptors looked up by name, and the FIPS switch it sets on
 * ConnectionBase. The only state the tests share is ConnectionBase.useFipsCompliantApi, and the
 * last test puts it back.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class HarperDbDriverInfoTest {
  @Test
  void noLicenceIsInstalledAndThereIsNoSerial() {
    assertEquals("No license installed.", HarperDbDriverInfo.getInfo("License"));
    assertNull(HarperDbDriverInfo.getInfo("SNO"));
    assertFalse(HarperDbDriverInfo.getLicense().isInstalled());
  }

  @Test
  void propertyTableIsReadEighteenFieldsAProperty() {
    // The name is given in lower case here, and the descriptor still carries a default and a
    // two-value list of allowed values.
    PropertyDescriptor auth = HarperDbDriverInfo.getProperty("authscheme");
    assertEquals("Basic", auth.getDefaultValue());
    assertArrayEquals(new String[] {"Basic", "Token"}, auth.getAllowedValues());
    assertTrue(HarperDbDriverInfo.getProperty("Server").isRequired());
    assertFalse(HarperDbDriverInfo.getProperty("RowScanDepth").isRequired());
    assertEquals("100", HarperDbDriverInfo.getProperty("RowScanDepth").getDefaultValue());
  }

  @Test
  void enableFipsComplianceSetsTheProcessWideSwitch() {
    boolean before = ConnectionBase.useFipsCompliantApi;
    try {
      HarperDbDriverInfo.enableFipsCompliance();
      assertTrue(ConnectionBase.useFipsCompliantApi);
    } finally {
      ConnectionBase.useFipsCompliantApi = before;
    }
  }
}
