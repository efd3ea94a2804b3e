package ObriLia;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appends a connection's log lines to its log file. A line's level is 1 for the most important;
 * lines above the verbosity are left out.
 */
public class Logger {
  private final String file;
  private final int verbosity;

  public Logger(String file, int verbosity) {
    this.file = file;
    this.verbosity = verbosity;
  }

  public void log(int level, String id, String message) {
    if (level > verbosity) {
      return;
    }
    try (Writer out = new FileWriter(file, true)) {
      out.write(new java.util.Date() + " " + level + " " + id + message + System.lineSeparator());
    } catch (IOException e) {
      // The log is best effort: an unwritable log file does not fail the call.
    }
  }
}
