package ObriLia;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Static helpers shared by the driver's classes.
 */
public class PlatformUtils {
  private PlatformUtils() {
  }

  public static String getOsName() {
    // Empty when the property is not set.
    return System.getProperty("os.name", "");
  }

  /** True when the text holds the name, without regard to case. */
  public static boolean matches(String name, String text) {
    // Both are lower-cased with the default locale; a null name throws.
    return text != null && text.toLowerCase().contains(name.toLowerCase());
  }

  public static String getProperty(String name, String defaultValue) {
    return System.getProperty(name, defaultValue);
  }

  public static String substring(String text, int start, int end) {
    return text.substring(start, end);
  }

  public static byte[] toBytes(String text) {
    return text.getBytes(StandardCharsets.UTF_8);
  }

  public static byte[] copy(byte[] data) {
    return data == null ? null : data.clone();
  }

  public static long nextSeed() {
    return ThreadLocalRandom.current().nextLong();
  }

  public static String decodeUrl(String url) {
    try {
      // Decodes %XX escapes and turns + into a space.
      return java.net.URLDecoder.decode(url, "UTF-8");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new WrappedException(e);
    }
  }

  public static String valueOrDefault(String value, String defaultValue) {
    return value == null ? defaultValue : value;
  }

  public static boolean equalsIgnoreCase(String a, String b) {
    // Null equals only null.
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** True for "true", "yes", "on" and "1" without regard to case; the default when the text is empty. */
  public static boolean toBoolean(String text, boolean defaultValue) {
    if (isEmpty(text)) {
      return defaultValue;
    }
    String t = text.trim().toLowerCase();
    // Any other text gives false, not the default: "maybe" is false.
    return t.equals("true") || t.equals("yes") || t.equals("on") || t.equals("1");
  }

  /** The number in the text, or the default when it is empty or not a number. */
  public static int toInt(String text, int defaultValue) {
    try {
      // Blanks around the number are trimmed: " 12 " gives 12, and "1.5" gives the default.
      return isEmpty(text) ? defaultValue : Integer.parseInt(text.trim());
    } catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  public static boolean endsWith(String text, String suffix, boolean ignoreCase) {
    return text != null && text.length() >= suffix.length()
        && text.regionMatches(ignoreCase, text.length() - suffix.length(), suffix, 0, suffix.length());
  }

  /** A sorted copy of the names. */
  public static String[] sort(String[] names) {
    String[] sorted = names.clone();
    // Natural order, so upper case sorts before lower case: "Zeta" comes before "alpha".
    java.util.Arrays.sort(sorted);
    return sorted;
  }

  /** The exception's message, or its class name when it has none. */
  public static String getMessage(Throwable e) {
    // new IOException() gives "java.io.IOException".
    return e.getMessage() != null ? e.getMessage() : e.getClass().getName();
  }

  public static boolean isEmpty(String text) {
    return text == null || text.isEmpty();
  }

  /** True when the text is a decimal number, such as "12", "-1.5" or "2e3". */
  public static boolean isNumeric(String text) {
    // "+.5" and "1." match, and "0x1F" does not.
    return text != null && text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
  }

  /**
   * Resolves JSON string escapes: a backslash before " \ / b f n r t, or before u and four hex
   * digits. Quotes around the text stay.
   */
  public static String unescape(String text) {
    if (text == null || text.indexOf('\\') < 0) {
      return text;
    }
    StringBuilder out = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // A lone backslash at the end is kept as it is.
      if (c != '\\' || i + 1 >= text.length()) {
        out.append(c);
        continue;
      }
      char e = text.charAt(++i);
      // A u escape needs four characters after the u. With fewer, the u is kept as a plain letter;
      // with non-hex digits, parseInt throws.
      if (e == 'u' && i + 4 < text.length()) {
        out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
        i += 4;
      } else {
        int k = "bfnrt".indexOf(e);
        // Any other escaped character stands for itself: \" gives " and \x gives x.
        out.append(k >= 0 ? "\b\f\n\r\t".charAt(k) : e);
      }
    }
    return out.toString();
  }

  /** Copies the values of one item into another; a value already there stays unless overwrite is set. */
  public static void copySettings(Item from, Item to, boolean overwrite) {
    for (String name : from.getNames()) {
      // Without overwrite, only names whose value in the target is null are filled.
      if (overwrite || to.getValue(name) == null) {
        to.setValue(name, from.getValue(name));
      }
    }
  }

  /** A sorted copy of the names, in ascending order when the flag is set and descending otherwise. */
  public static String[] sort(String[] names, boolean ascending) {
    String[] sorted = sort(names);
    if (!ascending) {
      // The list view writes through, so reversing it reverses the array.
      java.util.Collections.reverse(java.util.Arrays.asList(sorted));
    }
    return sorted;
  }

  /** The parts of the text between the separator's occurrences (the separator is plain text). */
  public static String[] split(String text, String separator) {
    // Limit -1 keeps trailing empty parts: "a,,b," split by "," gives four parts.
    return text.split(java.util.regex.Pattern.quote(separator), -1);
  }

  /** True when the text holds the part, with or without regard to case. */
  public static boolean contains(String text, String part, boolean ignoreCase) {
    return text != null && (ignoreCase ? text.toLowerCase().contains(part.toLowerCase()) : text.contains(part));
  }

  public static boolean isNumericType(int sqlType) {
    switch (sqlType) {
      case java.sql.Types.TINYINT: case java.sql.Types.SMALLINT: case java.sql.Types.INTEGER: case java.sql.Types.BIGINT:
      case java.sql.Types.REAL: case java.sql.Types.FLOAT: case java.sql.Types.DOUBLE: case java.sql.Types.DECIMAL:
      case java.sql.Types.NUMERIC:
        return true;
      default:
        return false;
    }
  }

  public static boolean isDateTimeType(int sqlType) {
    return sqlType == java.sql.Types.DATE || sqlType == java.sql.Types.TIME || sqlType == java.sql.Types.TIMESTAMP;
  }

  /** The moment a date, time or timestamp text (or epoch milliseconds) names; a WrappedException when it names none. */
  public static java.util.Date parseDateTime(String text) {
    try {
      String t = text.trim();
      if (t.matches("\\d{1,2}:\\d{2}(:\\d{2})?")) {
        // A time with no seconds gets ":00" added, so "9:30" is read as "9:30:00".
        return java.sql.Time.valueOf(t.indexOf(':') == t.lastIndexOf(':') ? t + ":00" : t);
      }
      return DriverResultSet.timestamp(t);
    } catch (Exception e) {
      throw new WrappedException(e);
    }
  }

  /** The text's UTF-8 bytes in base64. */
  public static String base64Encode(String text) {
    return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
  }

  /** The file name of the path without its folders and without its last extension. */
  public static String getBaseName(String path) {
    String name = new java.io.File(path).getName();
    int dot = name.lastIndexOf('.');
    // A leading dot is not taken as an extension: ".profile" stays whole, and "a.tar.gz" gives
    // "a.tar".
    return dot > 0 ? name.substring(0, dot) : name;
  }

  /**
   * Waits on the lock, which the caller holds, for at most the given milliseconds. An interrupt
   * ends the wait with a ScriptException and leaves the thread's interrupt flag set.
   */
  public static void waitOn(Object lock, int millis) {
    try {
      // wait(0) waits without limit.
      lock.wait(millis);
    } catch (InterruptedException e) {
      // Setting the flag again lets callers further up still see the interrupt.
      Thread.currentThread().interrupt();
      throw new ScriptException("rsb:thread", "The wait was interrupted.", e);
    }
  }

  /** True when both texts are null or equal, ignoring case. */
  public static boolean areEqual(String a, String b) {
    return a == null ? b == null : a.equalsIgnoreCase(b);
  }

  /** The pattern with {0}, {1} ... replaced by the arguments; other text, quotes too, stays as it is. */
  public static String format(String pattern, String[] args) {
    for (int i = 0; i < args.length; i++) {
      // A null argument is written as "null".
      pattern = pattern.replace("{" + i + "}", String.valueOf(args[i]));
    }
    return pattern;
  }

  public static java.util.List<String> asList(String[] items) {
    return java.util.Arrays.asList(items);
  }

  /** Reads the stream to its end and closes it. */
  public static byte[] readAllBytes(java.io.InputStream input) {
    // try-with-resources closes the stream even when reading fails.
    try (java.io.InputStream in = input) {
      return in.readAllBytes();
    } catch (java.io.IOException e) {
      throw new WrappedException(e);
    }
  }

  /** The absolute form of a path, relative ones taken from the working directory. */
  public static String resolvePath(String path) {
    return new java.io.File(path).getAbsolutePath();
  }

  /** The files a request reads and writes: the local file system. */
  public static FileService getFileSystem(ScriptCaller request) {
    return new FileService();
  }

  // Helpers of the ops, codecs and profile archives (ModuleLister, VCardCodec, SchemaParser, JarProfile).

  /** True when the text matches the pattern ("*" any text, "?" one character), without regard to case. */
  public static boolean wildcardMatch(String text, String pattern) {
    // \Q...\E keeps all other characters literal. Each * or ? closes the quote, adds .* or ., and
    // opens it again, so "a*.txt" matches "A1.TXT".
    String regex = ("\\Q" + pattern + "\\E").replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q");
    // The whole text must match, and DOTALL lets * and ? match line breaks too.
    return text != null && java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.CASE_INSENSITIVE | java.util.regex.Pattern.DOTALL).matcher(text).matches();
  }

  /** The object as text; "" for null. */
  public static String toText(Object value) {
    return value == null ? "" : value.toString();
  }

  /** The error to throw for a fault in the input a component reads. */
  public static ScriptException error(String message) {
    return new ScriptException("Core", message);
  }

  public static String toLower(String text) {
    return text == null ? null : text.toLowerCase();
  }

  /** The number in decimal, padded on the left with the character to the width. */
  public static String padLeft(int value, char pad, int width) {
    // A number wider than the width is not cut: (7, '0', 3) gives "007", and (12345, '0', 3) gives
    // "12345".
    StringBuilder text = new StringBuilder(String.valueOf(value));
    while (text.length() < width) {
      text.insert(0, pad);
    }
    return text.toString();
  }

  public static boolean startsWith(String text, String prefix, boolean ignoreCase) {
    // A prefix longer than the text gives false.
    return text != null && text.regionMatches(ignoreCase, 0, prefix, 0, prefix.length());
  }

  public static String getString(byte[] data, String charset) {
    // An unknown charset name throws.
    return new String(data, java.nio.charset.Charset.forName(charset));
  }

  /** The bytes in base64. */
  public static String encodeBytes(byte[] data) {
    return java.util.Base64.getEncoder().encodeToString(data);
  }

  /** The bytes of base64 text. */
  public static byte[] decodeBytes(String text) {
    // The MIME decoder skips line breaks and other characters outside the base64 alphabet.
    return java.util.Base64.getMimeDecoder().decode(text);
  }

  public static boolean fileExists(String path) {
    return new java.io.File(path).exists();
  }

  public static void deleteFile(String path) {
    // The result of delete is ignored, so a file that cannot be deleted stays without an error.
    new java.io.File(path).delete();
  }

  public static String combinePath(String folder, String name) {
    return new java.io.File(folder, name).getPath();
  }

  /** The folders of a path (separated by "/" or "\\") without its file name; "" when it has none. */
  public static String getParentPath(String path) {
    // A path with no separator gives "": "a/b/c.txt" gives "a/b", and "/x" gives "".
    return path.substring(0, Math.max(0, Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))));
  }

  /**
   * A formatter's name: the one its info's title gives (NAME(...) or [... | name(...)]), else its
   * class's name less a Function, Formatter or Converter ending, in lower case.
   */
  public static String getClassName(ScalarFunction2 formatter) {
    // Takes the word before the first "(" after title=', skipping a "[...|" prefix: title='[x |
    // upper(s)]' gives "upper", with its case kept.
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("title='(?:\\[[^|]*\\|\\s*)?(\\w+)\\s*\\(").matcher(formatter.getInfo());
    return m.find() ? m.group(1) : getFormatterName(formatter);
  }

  /** The error with its stack trace, as text. */
  public static String stackTraceOf(Throwable e) {
    java.io.StringWriter text = new java.io.StringWriter();
    e.printStackTrace(new java.io.PrintWriter(text));
    return text.toString();
  }

  public static String formatInt(int value) {
    return Integer.toString(value);
  }

  /** True when the values hold the value. */
  public static boolean contains(String[] values, String value) {
    // Case matters here, and a null value matches a null entry.
    return java.util.Arrays.asList(values).contains(value);
  }

  // Helpers of the script engine, the formatters and MetadataCatalog (script files in Location).

  /** A formatter's name from its class alone: the class's name less a Function, Formatter or Converter ending, in lower case. */
  public static String getFormatterName(ScalarFunction2 formatter) {
    // DateFormatter gives "date"; only an ending at the very end is dropped.
    return formatter.getClass().getSimpleName().replaceAll("(Function|Formatter|Converter)$", "").toLowerCase();
  }

  /** The text with every occurrence of the old text replaced. */
  public static String replace(String text, String oldText, String newText) {
    return text.replace(oldText, newText);
  }

  public static String formatDecimal(long value) {
    return Long.toString(value);
  }

  /** A list of names separated by commas or semicolons, as names separated by commas without blanks. */
  public static String normalizeList(String list) {
    // A null list gives "", and "a; b ,c" gives "a,b,c".
    return list == null ? "" : String.join(",", list.trim().split("\\s*[,;]\\s*"));
  }

  public static boolean isDirectory(String path) {
    return new java.io.File(path).isDirectory();
  }

  /** True when the path names a jar or zip archive, or a file inside one. */
  public static boolean isArchive(String path) {
    // The .jar or .zip must end the path or be followed by /, \ or !, so "lib/x.jar!/a.class"
    // counts as an archive.
    return path != null && path.toLowerCase().matches(".*\\.(jar|zip)([/\\\\!].*)?");
  }

  /** The names of the entries of an archive. */
  public static String[] listFiles(String archive) throws java.io.IOException {
    try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(archive)) {
      // Folder entries are left out.
      return zip.stream().filter(e -> !e.isDirectory()).map(java.util.zip.ZipEntry::getName).toArray(String[]::new);
    }
  }

  /** The paths of the files in the folder whose names match the pattern ("*" any text, "?" one character). */
  public static String[] listFiles(String folder, String pattern) {
    java.io.File[] files = new java.io.File(folder).listFiles((dir, name) -> wildcardMatch(name, pattern));
    // A missing folder, or one that cannot be listed, gives an empty array.
    return files == null ? new String[0] : java.util.Arrays.stream(files).map(java.io.File::getPath).toArray(String[]::new);
  }

  /** The absolute, normalized form of a path, %NAME% replaced by the environment variable's value; null or "" as it is. */
  public static String normalizePath(String path) {
    if (isEmpty(path)) {
      return path;
    }
    java.util.regex.Matcher m = java.util.regex.Pattern.compile("%(\\w+)%").matcher(path);
    StringBuilder sb = new StringBuilder();
    while (m.find()) {
      String value = System.getenv(m.group(1));
      // An unset variable leaves %NAME% as written. quoteReplacement keeps $ and \ in values
      // literal.
      m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(value != null ? value : m.group()));
    }
    m.appendTail(sb);
    // Relative paths resolve from the working directory, and . and .. steps are removed.
    return java.nio.file.Paths.get(sb.toString()).toAbsolutePath().normalize().toString();
  }

  /** The folder's normalized path, the folder made first when create is set. */
  public static String resolveDir(String folder, boolean create) {
    String path = normalizePath(folder);
    if (create && !isEmpty(path)) {
      // mkdirs also makes missing parent folders, and a failure is not reported.
      new java.io.File(path).mkdirs();
    }
    return path;
  }

  /** The name of a file inside an archive: the part after its last "/", "\\" or "!". */
  public static String extractName(String path) {
    // ! is a separator too, so "a.jar!inner.txt" gives "inner.txt".
    return path.substring(Math.max(path.lastIndexOf('!'), Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'))) + 1);
  }

  /** The file name as the file system spells it. */
  public static String toPlatformName(String name) throws java.io.IOException {
    // The file need not exist for its canonical form to be taken.
    return new java.io.File(name).getCanonicalFile().getName();
  }

  /** The schema a connection's statements use when they name none. */
  public static String getSchemaName(DriverConnection connection) {
    try {
      return connection.getSchema();
    } catch (java.sql.SQLException e) {
      return null;
    }
  }

  /** True when the text holds the part, ignoring case. */
  public static boolean containsIgnoreCase(String text, String part) {
    // Unlike contains, this throws on a null text.
    return text.toLowerCase().contains(part.toLowerCase());
  }
}
