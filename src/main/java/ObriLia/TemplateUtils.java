package ObriLia;

import java.io.File;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The helpers of rsb:render: template paths, lists of item names, and the templates it has read.
 */
public final class TemplateUtils {
  /** The templates read so far by file, each with the time its file was last changed. */
  private static final ConcurrentHashMap<String, Object[]> cache = new ConcurrentHashMap<String, Object[]>();

  private TemplateUtils() {
  }

  /** The file's path: as it is when absolute (or no folder is given), else in the folder. */
  public static String resolvePath(ExecutionContext context, String folder, String file) {
    // A null folder leaves the path as given. With folder "/t", "a.rsb" gives "/t/a.rsb" and
    // "/x/a.rsb" stays as it is.
    return folder == null || new File(file).isAbsolute() ? file : new File(folder, file).getPath();
  }

  /** A path that begins with "~", taken from the user's home folder. */
  public static String resolveHomePath(ExecutionContext context, String path) {
    // Only a leading "~" is replaced: "~/x" becomes the home folder followed by "/x".
    return path.startsWith("~") ? System.getProperty("user.home") + path.substring(1) : path;
  }

  public static String getDirectory(String path) {
    return new File(path).getParent();
  }

  /** The names of a list separated by the separator characters (commas when null), blanks cut. */
  public static Vector<String> splitList(String list, String separators) {
    Vector<String> names = new Vector<String>();
    // The separators form a character class, so each character splits on its own: ";|" splits at
    // either. Empty names are dropped, so "a,,b" gives [a, b].
    for (String name : list.split("[" + Pattern.quote(separators == null ? "," : separators) + "]")) {
      if (!name.trim().isEmpty()) {
        names.add(name.trim());
      }
    }
    return names;
  }

  /** The text with each [name] replaced by the item's value of that name ("" when it has none). */
  public static String expandItems(String text, ResultItemData item) {
    if (text == null) {
      return null;
    }
    // A name runs to the first "]", so "[a]" takes a. A "[]" has nothing inside and is left as
    // text.
    Matcher m = Pattern.compile("\\[([^\\]]+)\\]").matcher(text);
    StringBuffer sb = new StringBuffer();
    while (m.find()) {
      // quoteReplacement keeps "$" and "\" in a value literal instead of reading them as group
      // references.
      m.appendReplacement(sb, Matcher.quoteReplacement(PlatformUtils.toText(item.getValue(m.group(1).trim()))));
    }
    return m.appendTail(sb).toString();
  }

  /**
   * A template compiled to a class for the file; the driver compiles none (scripts are run as they
   * are read), so there is none to load.
   */
  public static Template loadGenerated(ExecutionContext context, String file, String folder) {
    // Always null: callers fall back to reading the file.
    return null;
  }

  /**
   * The template of the file as read before, or read now and kept under the key; read again when
   * the file has changed. Null when there is no such file.
   */
  public static Template loadCached(ExecutionContext context, String file, String folder, String key) throws ScriptException {
    File f = new File(file);
    // A missing file or a folder gives null, and nothing is cached for it.
    if (!f.isFile()) {
      return null;
    }
    Object[] cached = cache.get(key);
    // The file is read again whenever its change time differs, in either direction, not only when
    // it is newer.
    if (cached == null || (Long) cached[0] != f.lastModified()) {
      ParsedTemplate template = new ParsedTemplate(file, folder);
      template.parse();
      cached = new Object[] {f.lastModified(), template};
      // Two callers can both parse the same file at once; the later put wins.
      cache.put(key, cached);
    }
    return (Template) cached[1];
  }
}
