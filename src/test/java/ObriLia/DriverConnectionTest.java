/*
 * Sends requests through JDBC connections to the server at SqlDriverTest.URL. With ConnectOnOpen
 * the login is tried at open, and a bad password fails there. A JsonRequestCommand posts a raw
 * JSON body and gets the reply back as items. With the Token scheme the connection keeps a refresh
 * token and uses it to replace a refused operation token. The user and password come from the
 * environment, with fixed fallbacks.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Vector;
import org.junit.jupiter.api.Test;

/** Requests to the HarperDB stand-in through the connection's op engine. */
class DriverConnectionTest {
  /**
   * HDB_USER and HDB_PASSWORD override the fallbacks, for a server set up with other credentials.
   */
  static final String USER = System.getenv().getOrDefault("HDB_USER", "admin");
  static final String PASSWORD = System.getenv().getOrDefault("HDB_PASSWORD", "password");
  static final String BASIC = SqlDriverTest.URL + ";User=" + USER + ";Password=" + PASSWORD;

  @Test
  void connectOnOpenTestsTheConnectionAndReportsTheServersRefusal() throws SQLException {
    try (Connection c = DriverManager.getConnection(BASIC + ";ConnectOnOpen=true")) {
      assertTrue(c.isValid(5));
    }
    // A server written with its scheme and a trailing slash still takes the port.
    try (Connection c = DriverManager.getConnection(BASIC.replace("Server=127.0.0.1", "Server=http://127.0.0.1/") + ";ConnectOnOpen=true")) {
      assertTrue(c.isValid(5));
    }
    SQLException e = assertThrows(SQLException.class,
        () -> DriverManager.getConnection(SqlDriverTest.URL + ";User=" + USER + ";Password=wrong;ConnectOnOpen=true"));
    assertTrue(e.getMessage().contains("Login failed"), e.getMessage());
  }

  @Test
  void jsonRequestCommandPostsItsBodyAndPushesTheReplyAsItems() throws SQLException {
    try (Connection c = DriverManager.getConnection(BASIC)) {
      ResultItemData input = new ResultItemData();
      input.setValue("requestdata", "{\"operation\":\"create_authentication_tokens\",\"username\":\"" + USER
          + "\",\"password\":\"" + PASSWORD + "\"}");
      // run executes the command on the input item, and the login reply comes back as one item
      // with a non-empty operation_token.
      Vector items = c.unwrap(DriverConnection.class).run(new JsonRequestCommand(), input);
      assertEquals(1, items.size());
      assertFalse(((ResultItemData) items.get(0)).getValue("operation_token").isEmpty());
    }
  }

  @Test
  void tokenSchemeFetchesTokensAndRefreshesARefusedOne() throws SQLException {
    String refresh;
    try (Connection c = DriverManager.getConnection(BASIC + ";AuthScheme=Token;ConnectOnOpen=true")) {
      // The refresh token got by a Token-scheme login is kept to seed the next connection.
      refresh = c.unwrap(DriverConnection.class).getProperty("_refresh_token");
    }
    // A wrong password and a stale operation token leave only the refresh token appended after
    // RefreshToken= able to obtain a working token.
    String stale = SqlDriverTest.URL + ";User=" + USER + ";Password=wrong;AuthScheme=Token;OperationToken=stale;RefreshToken=";
    try (Connection t = DriverManager.getConnection(stale + refresh)) {
      assertTrue(t.isValid(5));
      // The refused token in OperationToken has been replaced by a refreshed one.
      assertNotEquals("stale", t.unwrap(DriverConnection.class).getProperty("OperationToken"));
    }
    // When the refresh token is stale too, the open fails with the server's invalid token message.
    SQLException e = assertThrows(SQLException.class, () -> DriverManager.getConnection(stale + "stale;ConnectOnOpen=true"));
    assertTrue(e.getMessage().contains("invalid token"), e.getMessage());
  }
}
