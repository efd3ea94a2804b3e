package ObriLia;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest.BodyPublishers;
import java.net.http.HttpResponse.BodyHandlers;
import java.util.Vector;

/**
 * The base of an S3-style storage client: sends a request for a bucket or an object (bucket/key) to
 * the service at the URL setting, with the headers added since the last resetHeaders, through the
 * JDK's HTTP client; the reply goes through the subclass's handlers (headers, data, status).
 */
public abstract class BaseStorageClient extends ConnectionBase {
  /** The HTTP methods by the numbers sendRequest takes: 8 is MOVE, which renames an object. */
  static final String[] METHODS = {"GET", "PUT", "POST", "DELETE", "HEAD", "OPTIONS", "PATCH", "COPY", "MOVE"};

  /**
   * One HTTP client is shared by every storage client.
   */
  private static final HttpClient CLIENT = HttpClient.newHttpClient();

  /** The service's URL and the request's headers. */
  protected final HttpRequest connection = new HttpRequest(null);

  /**
   * @param listener the subclass's listener, which it keeps itself
   * @param service the storage service's number (3 for Wasabi); one S3-style protocol serves all
   */
  protected BaseStorageClient(Object listener, Object parent, int service) {
    super(parent);
  }

  /** The lists the client keeps; a reset empties them. */
  protected abstract Vector getFirstList();

  protected abstract Vector getSecondList();

  protected abstract Vector getThirdList();

  protected abstract HeaderHandler createHeaderHandler();

  protected abstract ResponseHandler createResponseHandler();

  protected abstract DataHandler createDataHandler();

  public abstract void reportProgress(int direction, int percentDone, boolean[] cancel);

  public abstract void reportEvent(int code, String name, String key, long size, String modified, String etag, String owner);

  public void reset() throws CodecException {
    // The headers are cleared before the three lists.
    resetHeaders();
    getFirstList().clear();
    getSecondList().clear();
    getThirdList().clear();
  }

  /** URL: the service's URL, such as https://s3.wasabisys.com. */
  @Override
  protected String getConfigValue(ConfigProperty property) throws CodecException {
    if (!property.isNamed("URL")) {
      return super.getConfigValue(property);
    }
    // A query returns the URL, or empty when none is set; a set stores it and returns empty.
    if (property.isQuery()) {
      return PlatformUtils.valueOrDefault(connection.getUrl(), "");
    }
    connection.setUrl(property.getStringValue());
    return "";
  }

  protected void resetHeaders() {
    connection.headers.clear();
  }

  protected void addHeader(String name, String value) {
    connection.setHeader(name, value);
  }

  /** Puts the object's bucket/key into the holder: the path without the service's URL and leading slashes. */
  protected void getBucketAndKey(String url, String path, StringHolder bucketAndKey) {
    String rest = url != null && path.startsWith(url) ? path.substring(url.length()) : path;
    bucketAndKey.setValue(rest.replaceFirst("^/+", ""));
  }

  /** Sends the request for the resource with the method of that number; returns the reply's data as text. */
  protected String sendRequest(String resource, int method, String body) throws CodecException {
    String url = PlatformUtils.valueOrDefault(connection.getUrl(), "").replaceFirst("/*$", "/");
    java.net.http.HttpRequest.Builder request = java.net.http.HttpRequest.newBuilder(URI.create(url + resource))
        .method(METHODS[method], PlatformUtils.isEmpty(body) ? BodyPublishers.noBody() : BodyPublishers.ofString(body));
    // Sends the headers added since the last resetHeaders; a header name is added, never replaced,
    // on the builder.
    connection.headers.forEach(request::header);
    try {
      // The whole reply is read into memory. An error status does not throw here; it reaches the
      // response handler.
      java.net.http.HttpResponse<byte[]> reply = CLIENT.send(request.build(), BodyHandlers.ofByteArray());
      HeaderHandler headers = createHeaderHandler();
      // Each value of a repeated header reaches the handler separately. The header and data
      // handlers are filled before the response handler gets them.
      reply.headers().map().forEach((name, values) -> values.forEach(value -> headers.onHeader(name, value)));
      DataHandler data = createDataHandler();
      data.onData(reply.body());
      createResponseHandler().onResponse(reply.statusCode(), headers, data);
      return data.getText();
    } catch (IOException e) {
      throw new CodecException(e);
    } catch (InterruptedException e) {
      // The interrupt status is restored before the exception is wrapped.
      Thread.currentThread().interrupt();
      throw new CodecException(e);
    }
  }
}
