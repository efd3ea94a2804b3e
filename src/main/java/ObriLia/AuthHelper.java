package ObriLia;

import java.util.Vector;

/**
 * The connection's HTTP settings (timeout, proxy) as request options, and the
 * operation token of AuthScheme=Token: refreshed with the refresh token, or fetched anew with the
 * user and password, through JsonRequestCommand.
 */
class AuthHelper {
  private static final String[][] SETTINGS = {{"Timeout", "timeout"}, {"ProxyServer", "proxy_server"},
      {"ProxyPort", "proxy_port"}, {"ProxyUser", "proxy_user"}, {"ProxyPassword", "proxy_password"}};

  private AuthHelper() {
  }

  /**
   * Only properties that have a value are copied; the other options stay as they are.
   */
  public static void applyAuthSettings(Item options, DriverConnection props) {
    for (String[] s : SETTINGS) {
      if (!PlatformUtils.isEmpty(props.getProperty(s[0]))) {
        options.setValue(s[1], props.getProperty(s[0]));
      }
    }
  }

  /**
   * Gets a new operation token: with the refresh token when there is one, otherwise (or when the
   * refresh is refused) with the user and password. The tokens are kept as connection properties.
   */
  static void renewToken(ExecutionContext engine, DriverConnection connection) throws ScriptException {
    Item options = engine.getOptions();
    String refreshToken = options.getValue("refreshtoken");
    ScriptException refused = null;
    if (!PlatformUtils.isEmpty(refreshToken)) {
      try {
        // The refresh request is authorized by the refresh token itself, and the finally removes
        // it again.
        options.setValue("tokenAuthBearer", refreshToken);
        ResultItemData reply = request(engine, "refresh_operation_token", "refresh_token", refreshToken);
        keep(connection, "OperationToken", "_operation_token", reply.getValue("operation_token"));
        return;
      } catch (ScriptException e) {
        // Kept, unwrapped from its cause, to be reported if the user and password fail as well.
        refused = e.getCause() instanceof ScriptException ? (ScriptException) e.getCause() : e;
      } finally {
        options.clear("tokenAuthBearer");
      }
    }
    if (PlatformUtils.isEmpty(options.getValue("user"))) {
      throw refused != null ? refused : new TokenAuthException("HarperDBTokenAuth",
          "The operation token was refused, and there is neither a refresh token nor a user and password to get a new one.");
    }
    // The operation token is set aside so it is not sent with the user and password, and put back
    // afterwards.
    String token = options.getValue("operationtoken");
    try {
      options.clear("operationtoken");
      // Set only for this request and cleared again in the finally.
      options.setValue("fetchnew", "true");
      ResultItemData reply = request(engine, "create_authentication_tokens",
          "username", options.getValue("user"), "password", options.getValue("password"));
      keep(connection, "OperationToken", "_operation_token", reply.getValue("operation_token"));
      // The refresh token is kept as well, for the next renewal.
      keep(connection, "RefreshToken", "_refresh_token", reply.getValue("refresh_token"));
    } catch (ScriptException e) {
      // When the refresh token was refused too, that is the error to report.
      throw refused != null ? refused : e.getCause() instanceof ScriptException ? (ScriptException) e.getCause() : e;
    } finally {
      options.clear("fetchnew");
      options.setValue("operationtoken", token);
    }
  }

  /** Posts the operation with the fields (name, value, ...) and returns the reply. */
  private static ResultItemData request(ExecutionContext engine, String operation, String... fields) throws ScriptException {
    JsonBuilder body = new JsonBuilder();
    body.set("/json/operation", operation, JsonTypes.STRING);
    for (int i = 0; i < fields.length; i += 2) {
      body.set("/json/" + fields[i], fields[i + 1], JsonTypes.STRING);
    }
    ResultItemData input = new ResultItemData();
    input.setValue("requestdata", body.toString());
    Vector replies = engine.execute(new CallRequest(engine, null, new JsonRequestCommand()), input, null, null);
    // An empty reply list is an error, not a null token.
    if (replies.isEmpty()) {
      throw new ScriptException("HarperDBTokenAuth", "HarperDB sent no token.");
    }
    return (ResultItemData) replies.get(0);
  }

  /** The token goes where the user gave one, otherwise under the driver's own name. */
  private static void keep(DriverConnection connection, String property, String own, String token) {
    // An empty token is an error, so an empty value is never stored.
    if (PlatformUtils.isEmpty(token)) {
      throw new TokenAuthException("HarperDBTokenAuth", "HarperDB sent no " + property + ".");
    }
    connection.setProperty(PlatformUtils.isEmpty(connection.getProperty(property)) ? own : property, token);
  }
}
