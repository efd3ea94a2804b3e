package ObriLia;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Opens a URL for reading with the JDK's URL handlers (http, https, file ...).
 */
class UrlStreamOpener {
  /** Opens the URL for reading; the mode ("r") and flag are the caller's and need nothing here. */
  public InputStream openUrl(String url, String mode, boolean flag) throws IOException {
    // URI.create throws IllegalArgumentException on a malformed URL, and toURL throws when the URL
    // is not absolute.
    return URI.create(url).toURL().openStream();
  }
}
