/*
 * Checks SqlDriver through DriverManager against a HarperDB server whose port comes from HDB_PORT,
 * defaulting to 9925. Pairs from the connection string and from Properties are merged, looked up
 * without regard to case, and validated. A bad enumerated value, a missing required key or an
 * unclosed quote fails with SQLException. It also checks that ConnectionStringBuilder output
 * parses back unchanged and that getPropertyInfo follows HarperDbDriverInfo's property table.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.jupiter.api.Test;

class SqlDriverTest {
  /**
   * Semicolon-separated Key=value pairs follow the jdbc:harperdb: prefix.
   */
  static final String URL = "jdbc:harperdb:Server=127.0.0.1;Port=" + System.getenv().getOrDefault("HDB_PORT", "9925");

  @Test
  void connectsThroughDriverManagerWithCheckedProperties() throws SQLException {
    Properties info = new Properties();
    info.setProperty("user", "admin");
    // The password is double-quoted so its semicolon stays in the value, and the user comes from
    // Properties, so both sources must merge.
    try (Connection c = DriverManager.getConnection(URL + ";Password=\"p;w\"", info)) {
      DriverConnection dc = c.unwrap(DriverConnection.class);
      // Read back as User and password after being set as user and Password: property names ignore
      // case.
      assertEquals("admin", dc.getProperty("User"));
      assertEquals("p;w", dc.getProperty("password"));
      // AuthScheme is never given, so this is its default.
      assertEquals("Basic", dc.getProperty("AuthScheme"));
      assertEquals("HarperDB", c.getCatalog());
      DatabaseMetaData meta = c.getMetaData();
      assertEquals("HarperDB", meta.getDatabaseProductName());
      assertEquals(HarperDbDriverInfo.getInfo("Version"), meta.getDriverVersion());
      assertEquals("`", meta.getIdentifierQuoteString());
    }
  }

  @Test
  void refusesBadValuesAndMissingRequiredProperties() {
    SQLException bad = assertThrows(SQLException.class,
        () -> DriverManager.getConnection(URL + ";User=admin;Password=x;AuthScheme=Foo"));
    assertTrue(bad.getMessage().contains("AuthScheme"), bad.getMessage());
    SQLException missing = assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + ";User=admin"));
    assertTrue(missing.getMessage().contains("Password"), missing.getMessage());
    // An unclosed single quote makes the string unparsable.
    assertThrows(SQLException.class, () -> DriverManager.getConnection(URL + ";User='admin"));
  }

  @Test
  void readsPairsWrittenByConnectionStringBuilder() throws SQLException {
    ConnectionStringBuilder b = new ConnectionStringBuilder();
    b.put("a=b", "");
    b.put("Say", "say \"hi\"");
    b.put("Both", "it's \"x\"");
    // A key containing '=' and an empty value must survive quoting; the lookups by SAY and both
    // show parsed keys ignore case.
    assertEquals("", DriverBase.parseConnectionString(b.build()).get("a=b"));
    assertEquals("say \"hi\"", DriverBase.parseConnectionString(b.build()).get("SAY"));
    assertEquals("it's \"x\"", DriverBase.parseConnectionString(b.build()).get("both"));
  }

  @Test
  void propertyInfoComesFromTheDriverInfoTable() throws SQLException {
    SqlDriver driver = new SqlDriver();
    // connect returns null for another driver's URL, so DriverManager can try the next driver.
    assertNull(driver.connect("jdbc:other:x", new Properties()));
    DriverPropertyInfo[] info = driver.getPropertyInfo(URL + ";AuthScheme=Token", new Properties());
    // The first entry takes its value from the URL and its choices from the table.
    DriverPropertyInfo auth = info[0];
    assertEquals("AuthScheme", auth.name);
    assertEquals("Token", auth.value);
    assertArrayEquals(new String[] {"Basic", "Token"}, auth.choices);
    // There is one entry per descriptor in the table.
    assertEquals(info.length, HarperDbDriverInfo.getConnectionProperties().getDescriptors().size());
    assertTrue(driver.getMajorVersion() > 0);
  }
}
