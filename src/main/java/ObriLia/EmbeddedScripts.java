package ObriLia;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The scripts built into the driver: class path resources under ObriLia/scripts/ (the driver
 * ships none).
 */
public final class EmbeddedScripts {
  private static final String FOLDER = "ObriLia/scripts/";

  private EmbeddedScripts() {
  }

  public static String readScript(String name) throws ScriptException {
    String text = find(name);
    if (text == null) {
      // The error code is rsb:parse, the same one a script that fails to read would get.
      throw new ScriptException("rsb:parse", "The script " + name + " is not embedded.");
    }
    return text;
  }

  /** The text of the embedded script (name, or folder/name), or null when there is none. */
  static String find(String name) {
    InputStream in = EmbeddedScripts.class.getClassLoader().getResourceAsStream(FOLDER + name);
    // The script is read as UTF-8. A missing resource gives null, not an error.
    return in == null ? null : new String(PlatformUtils.readAllBytes(in), StandardCharsets.UTF_8);
  }

  /** The names of the embedded scripts of a folder, when the class path holds it as a folder on disk. */
  static String[] list(String folder) {
    URL url = EmbeddedScripts.class.getClassLoader().getResource(FOLDER + folder);
    try {
      // Only a file: URL can be listed. A folder any other way, such as inside a jar, lists as
      // empty.
      String[] names = url == null || !"file".equals(url.getProtocol()) ? null : new File(url.toURI()).list();
      return names == null ? new String[0] : names;
    } catch (java.net.URISyntaxException e) {
      return new String[0];
    }
  }
}
