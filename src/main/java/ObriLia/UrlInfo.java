package ObriLia;

import java.net.URI;

/**
 * A URL, and the name of the file its path ends in.
 */
class UrlInfo {
  private String url;

  public void setUrl(String url) {
    this.url = url;
  }

  /** The last part of the URL's path: "p.jar" for http://host/files/p.jar?v=1. */
  public String getFileName() {
    String path = URI.create(url).getPath();
    // A path that ends in '/' gives an empty name. getPath never includes the query.
    return path.substring(path.lastIndexOf('/') + 1);
  }
}
