package ObriLia;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps the headers of a storage service's reply; names ignore case.
 */
public class HeaderHandler {
  private final Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public void onHeader(String name, String value) {
    // A header given again replaces the earlier value; only the last one is kept.
    headers.put(name, value);
  }

  public String getHeader(String name) {
    return headers.get(name);
  }
}
