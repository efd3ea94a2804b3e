package ObriLia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What an HTTP request sends: the URL, headers, credentials, and the options that shape the
 * exchange (timeout in seconds, proxy_server and proxy_port, errormessagepath).
 */
public class HttpRequest {
  Item options;
  String url;
  String user;
  String password;
  /**
   * Basic by default; only the basic scheme builds an Authorization header from user and password.
   */
  String authScheme = "basic";
  String authorization;
  String connectionId;
  boolean allowRetry;
  boolean verbose;
  /**
   * Empty by default, so nothing is masked.
   */
  String[] maskedFields = new String[0];
  /**
   * Headers go out in the order first set; setting one again replaces its value in place.
   */
  final Map<String, String> headers = new LinkedHashMap<String, String>();

  public HttpRequest(Item options) {
    this.options = options;
  }

  public void setOptions(Item settings) {
    // The request's own settings are added over the options it was made with.
    Item merged = ItemFactory.create();
    // Copied first so that a setting of the same name replaces the option.
    merged.copyFrom(options);
    for (String name : settings.getNames()) {
      merged.setValue(name, settings.getValue(name));
    }
    this.options = merged;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setUser(String user) {
    this.user = user;
  }

  public void setPassword(String password) {
    this.password = password;
  }

  public void setAuthScheme(String scheme) {
    this.authScheme = scheme;
  }

  /** An Authorization header sent as it is, such as "Bearer token"; it takes the place of user and password. */
  public void setAuthorization(String value) {
    this.authorization = value;
  }

  public void setConnectionId(String id) {
    this.connectionId = id;
  }

  public void setContentType(String type) {
    setHeader("Content-Type", type);
  }

  public void setAccept(String type) {
    setHeader("Accept", type);
  }

  public void setHeader(String name, String value) {
    headers.put(name, value);
  }

  /** Lets the request be sent once more when the connection fails before a reply. */
  public void setAllowRetry(boolean allowRetry) {
    this.allowRetry = allowRetry;
  }

  /** Logs the reply's data too, with the request body (level 3). */
  public void setVerbose(boolean verbose) {
    this.verbose = verbose;
  }

  /** JSON fields whose values are written as **** in the log. */
  public void setMaskedFields(String fields) {
    // A null text throws; names are trimmed where they are used, so "a, b" masks both.
    this.maskedFields = fields.split(",");
  }
}
