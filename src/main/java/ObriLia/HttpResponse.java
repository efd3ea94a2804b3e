package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/**
 * Sends an HttpRequest as a POST over java.net.HttpURLConnection and fires the exchange's events
 * to its handler: the status, the headers, and the response body in chunks (direction 1). A reply
 * with an error status becomes a ScriptException with the status and the server's error text,
 * read from the JSON field that the errormessagepath option names. The exchange goes to the
 * handler's onLog: the request line and the status at level 2, the bodies at level 3.
 */
public class HttpResponse {
  private final HttpRequest request;
  private ConnectionListener handler;
  private String body;
  private int statusCode;
  private HttpURLConnection connection;

  public HttpResponse(HttpRequest request) {
    this.request = request;
  }

  public void setHandler(ConnectionListener handler) {
    this.handler = handler;
  }

  public int getStatusCode() {
    return statusCode;
  }

  /** Sets the body that finish sends. */
  public void write(String text) {
    // Text written in several calls is joined; with no write, finish sends no body, just as send
    // does.
    this.body = body == null ? text : body + text;
  }

  /** Sends the request with the body written so far. */
  public void finish() throws ScriptException {
    exchange(body);
  }

  /** Sends the request with no body. */
  public void send() throws ScriptException {
    exchange(null);
  }

  public void close() {
    if (connection != null) {
      connection.disconnect();
      // Cleared so that a second close does nothing.
      connection = null;
    }
  }

  private void exchange(String data) throws ScriptException {
    try {
      try {
        open(data);
      } catch (IOException e) {
        // Retried once, only when allowed and no status code was read, so a request the server
        // already answered is not sent twice.
        if (!request.allowRetry || statusCode != 0) {
          throw e;
        }
        // The failed connection is dropped before a new one is opened.
        close();
        open(data);
      }
    } catch (IOException e) {
      if (handler != null) {
        // The handler hears of the failure before the exception is raised.
        handler.onError(statusCode, PlatformUtils.getMessage(e));
      }
      throw new ScriptException("HTTP", "Error connecting to " + request.url + ": " + PlatformUtils.getMessage(e), e);
    }
  }

  private void open(String data) throws IOException, ScriptException {
    Item options = request.options;
    String proxyServer = options == null ? null : options.getValue("proxy_server");
    // With no proxy_server the connection is direct; the proxy port defaults to 80.
    Proxy proxy = PlatformUtils.isEmpty(proxyServer) ? Proxy.NO_PROXY
        : new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyServer, PlatformUtils.toInt(options.getValue("proxy_port"), 80)));
    connection = (HttpURLConnection) new URL(request.url).openConnection(proxy);
    // Only HTTPS connections get the TLS settings.
    if (connection instanceof javax.net.ssl.HttpsURLConnection) {
      startSsl(options);
    }
    // The timeout is in seconds, 60 by default, and serves both connecting and reading: e.g. 30
    // gives 30000 ms.
    int timeout = 1000 * PlatformUtils.toInt(options == null ? null : options.getValue("timeout"), 60);
    connection.setConnectTimeout(timeout);
    connection.setReadTimeout(timeout);
    connection.setRequestMethod("POST");
    // Request headers are set first, so an Authorization among them is replaced by the one below.
    for (Map.Entry<String, String> h : request.headers.entrySet()) {
      connection.setRequestProperty(h.getKey(), h.getValue());
    }
    // A set authorization wins over user and password; a scheme other than basic sends no
    // credentials.
    if (request.authorization != null) {
      connection.setRequestProperty("Authorization", request.authorization);
    } else if (request.user != null && "basic".equalsIgnoreCase(request.authScheme)) {
      // A null password is sent as empty: user "a" gives "Basic YTo=".
      String credentials = request.user + ":" + PlatformUtils.valueOrDefault(request.password, "");
      connection.setRequestProperty("Authorization",
          "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    log(2, "Reqst ", "POST " + request.url);
    if (data != null) {
      log(3, "Reqst ", data);
      connection.setDoOutput(true);
      // The output stream is closed before the response code is read.
      try (OutputStream out = connection.getOutputStream()) {
        out.write(data.getBytes(StandardCharsets.UTF_8));
      }
    }
    // getResponseCode sends the request and waits for the reply's status line.
    statusCode = connection.getResponseCode();
    String reason = PlatformUtils.valueOrDefault(connection.getResponseMessage(), "");
    log(2, "Respns", "HTTP " + statusCode + " " + reason);
    if (handler != null) {
      handler.onConnected(0, "Connected");
      handler.onStatus("HTTP/1.1", statusCode, reason);
      // A header given several times is reported once per value; the null key, which holds the
      // status line, is skipped.
      for (Map.Entry<String, List<String>> h : connection.getHeaderFields().entrySet()) {
        for (String value : h.getValue()) {
          if (h.getKey() != null) {
            handler.onHeader(h.getKey(), value);
          }
        }
      }
    }
    // Status 400 and above is read from the error stream, which may be null.
    InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
    if (statusCode >= 400) {
      String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
      log(3, "Respns", text);
      String error = errorText(text, options == null ? null : options.getValue("errormessagepath"));
      // The error is raised after the status and headers reached the handler, before any transfer
      // event.
      throw new ScriptException("HTTP", "HTTP " + statusCode + " " + reason + (error.isEmpty() ? "" : ": " + error));
    }
    if (handler != null) {
      handler.onStartTransfer(1);
    }
    long total = 0;
    byte[] chunk = new byte[8192];
    for (int n; in != null && (n = in.read(chunk)) > 0; ) {
      total += n;
      // Each chunk is copied, so the handler may keep it while the buffer is reused; total counts
      // the bytes so far.
      byte[] text = java.util.Arrays.copyOf(chunk, n);
      if (request.verbose) {
        log(3, "Respns", new String(text, StandardCharsets.UTF_8));
      }
      if (handler != null) {
        handler.onTransfer(1, total, 0, text);
      }
    }
    if (handler != null) {
      handler.onEndTransfer(1);
      handler.onDisconnected(0, "Disconnected");
    }
  }

  /** Puts the TLS settings on the HTTPS connection through an SslConfig: SSLServerCert, SSLCert. */
  private void startSsl(Item options) throws IOException {
    // A CodecException from the TLS setup becomes an IOException, so exchange reports it as a
    // connection error.
    try {
      SslConfig ssl = new SslConfig(null, connection);
      // getProperty("Name=value") sets a setting, as ConnectionBase.getConfigValue reads it.
      ssl.getProperty("SSLServerCACerts=" + PlatformUtils.valueOrDefault(options == null ? null : options.getValue("sslservercert"), ""));
      String cert = options == null ? null : options.getValue("sslcert");
      if (!PlatformUtils.isEmpty(cert)) {
        ssl.setKeyStore(new KeyStoreHolder(cert));
      }
      ssl.connect();
    } catch (CodecException e) {
      throw new IOException(e.getMessage(), e);
    }
  }

  /** The string at the path (such as /json/error) of a JSON reply, or the reply itself when it has none. */
  static String errorText(String reply, String path) {
    // Only paths under /json/ are looked up; any other path gives the trimmed reply. E.g.
    // "/json/error" on {"error":"bad"} gives bad.
    if (path != null && path.startsWith("/json/")) {
      String name = "\"" + path.substring("/json/".length()) + "\"";
      int at = reply.indexOf(name);
      int colon = at < 0 ? -1 : reply.indexOf(':', at + name.length());
      // The field is found by its quoted name in the text, not by parsing; the value is the first
      // string after the next colon.
      int start = colon < 0 ? -1 : reply.indexOf('"', colon);
      if (start >= 0) {
        StringBuilder text = new StringBuilder();
        // A string with no closing quote runs to the end of the reply.
        for (int i = start + 1; i < reply.length() && reply.charAt(i) != '"'; i++) {
          // A backslash takes the next character as it is, so \" does not end the text and \n
          // gives n.
          text.append(reply.charAt(i) == '\\' && i + 1 < reply.length() ? reply.charAt(++i) : reply.charAt(i));
        }
        return text.toString();
      }
    }
    return reply.trim();
  }

  /** Hands a line of the exchange to the handler's log, with the masked fields' values as ****. */
  private void log(int level, String tag, String text) {
    // With no handler nothing is logged, so masking is skipped too.
    if (handler == null) {
      return;
    }
    for (String field : request.maskedFields) {
      // Only string values are masked: "pw": "x" becomes "pw": "****"; a number stays. The quoted
      // name matches literally.
      text = text.replaceAll("(\"" + java.util.regex.Pattern.quote(field.trim()) + "\"\\s*:\\s*)\"[^\"]*\"", "$1\"****\"");
    }
    handler.onLog(level, text, tag);
  }
}
