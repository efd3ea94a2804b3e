package ObriLia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Writes messages to a log file, one line each; with no file named nothing is written.
 */
public class LogManager {
  private final String file;

  /**
   * A null or empty file name turns logging off.
   */
  private LogManager(String file) {
    this.file = file;
  }

  public static LogManager getLogger(String file) {
    return new LogManager(file);
  }

  /** Appends the message with its level; the log is best effort, so a write failure is ignored. */
  public void log(int level, String message) {
    if (PlatformUtils.isEmpty(file)) {
      return;
    }
    // Opened in append mode and closed after each message, so no file handle stays open between
    // calls.
    try (Writer out = new FileWriter(file, true)) {
      out.write("[" + level + "] " + message + System.lineSeparator());
    } catch (IOException e) {
      // Nothing to do: logging must not fail the op.
    }
  }
}
