package ObriLia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A connection's log, open for the connection's life: appends each line whose level is within the
 * verbosity (1 is the most important) and whose module the filter names (every module when the
 * filter is empty) to the log file that the title names. When a line would take the file past
 * its maximum size, the file is renamed to the first free numbered name (log.txt.1, log.txt.2, ...)
 * and a new one is started. ConsoleLogSession writes the lines to standard output instead.
 */
public class LogSession {
  /**
   * Shared with subclasses so that their writes and close are serialized with these.
   */
  protected final Object lock = new Object();
  private final String title;
  private final String[] modules;
  /**
   * Only level 1 lines are written until open sets the verbosity.
   */
  private int verbosity = 1;
  /**
   * 0 means the file is never rotated.
   */
  private long maxSize;
  private Writer out;
  private long size;
  private boolean closed;

  /** The title is the log file; the filter lists modules, separated by ; or , (dirtyStates is not used). */
  public LogSession(String title, String filter, Vector dirtyStates) {
    this.title = title;
    // "Query;Exec" gives ["Query", "Exec"]; spaces around names are trimmed when compared.
    this.modules = PlatformUtils.isEmpty(filter) ? new String[0] : filter.split("[;,]");
  }

  /**
   * The log that a Logfile value names: standard output for STDOUT, else the file; maxSize is a
   * size such as "100MB", "10 KB" or "5000" (bytes), no limit when it is not one.
   */
  static LogSession open(String logfile, String modules, int verbosity, String maxSize) {
    LogSession session = "STDOUT".equalsIgnoreCase(logfile) ? new ConsoleLogSession(logfile, modules, null)
        : new LogSession(logfile, modules, null);
    session.verbosity = verbosity;
    // "10 KB" gives 10 << 10 = 10240; "100MB" gives 100 << 20; "5000" gives 5000, as indexOf("")
    // is 0.
    Matcher size = Pattern.compile("(\\d+)\\s*([KMG]?)B?", Pattern.CASE_INSENSITIVE).matcher(PlatformUtils.valueOrDefault(maxSize, "").trim());
    // No unit is bytes; K, M and G are powers of 1024.
    session.maxSize = size.matches() ? Long.parseLong(size.group(1)) << (10 * " KMG".indexOf(size.group(2).toUpperCase())) : 0;
    return session;
  }

  public void log(int level, String id, String message) {
    log(level, id, message, null, null);
  }

  /** Writes the line when its level and module are logged; the id (such as "[EXEC|Query ] ", naming module and tag) starts it. */
  public void log(int level, String id, String message, String module, String tag) {
    synchronized (lock) {
      // Checked under the lock, so no line is written after close has run.
      if (closed || level > verbosity || !logsModule(module)) {
        return;
      }
      try {
        writeLog(level, "[" + java.time.LocalDateTime.now() + "] [" + level + "] " + id + message, true);
      } catch (Exception e) {
        // The log is best effort: a line that cannot be written does not fail the call.
      }
    }
  }

  private boolean logsModule(String module) {
    for (String name : modules) {
      // A line that names no module passes any filter.
      if (module == null || name.trim().equalsIgnoreCase(module.trim())) {
        return true;
      }
    }
    // An empty filter logs every module.
    return modules.length == 0;
  }

  /** Ends the log: later lines are dropped. */
  public void close() {
    synchronized (lock) {
      // Set first so that calls waiting on the lock return without writing.
      closed = true;
      try {
        flushLog();
        closeLog();
      } catch (Exception e) {
        // Nothing more can be logged.
      }
    }
  }

  /** Writes a line of the level; flag flushes it to the file at once. */
  protected void writeLog(int logType, String message, boolean flag) throws Exception {
    synchronized (lock) {
      String line = message + System.lineSeparator();
      long length = line.getBytes(StandardCharsets.UTF_8).length;
      if (out == null) {
        // The file is appended to, so its size on disk counts toward the limit on the first write
        // and after each reopen.
        size = new File(title).length();
      }
      // size > 0 means an empty file is never rotated: a single line larger than the limit is
      // still written.
      if (maxSize > 0 && size > 0 && size + length > maxSize) {
        // Closed before the rename so that the renamed file is not still held open.
        closeLog();
        int n = 1;
        // Existing numbered files are never shifted; the first missing number is taken.
        while (new File(title + "." + n).exists()) {
          n++;
        }
        new File(title).renameTo(new File(title + "." + n));
        // out is null now, so the next step opens a fresh file at the title.
        size = 0;
      }
      if (out == null) {
        out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(title, true), StandardCharsets.UTF_8));
      }
      out.write(line);
      size += length;
      if (flag) {
        out.flush();
      }
    }
  }

  protected void flushLog() throws Exception {
    if (out != null) {
      out.flush();
    }
  }

  protected void closeLog() throws Exception {
    if (out != null) {
      out.close();
      // Cleared so that the next write opens the file again.
      out = null;
    }
  }
}
