package ObriLia;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * A template named as compiled (template:// names, .xlsx and .xltx files): taken whole from the
 * stream the context opens for it, or else from its file, without the template cache.
 */
public class CompiledTemplate extends ParsedTemplate {
  public CompiledTemplate(String file, String directory) {
    super(file, directory);
  }

  public void load() throws ScriptException {
    // A missing file fails with rsb:parse before any parsing.
    if (!exists()) {
      throw new ScriptException("rsb:parse", "The file '" + file + "' does not exist.");
    }
    parse();
  }

  public void loadFrom(InputStream stream) throws ScriptException {
    // The stream is read whole and decoded as UTF-8, whatever encoding the file itself uses.
    init(directory, file, new String(PlatformUtils.readAllBytes(stream), StandardCharsets.UTF_8), null, null);
  }
}
