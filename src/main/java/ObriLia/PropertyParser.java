package ObriLia;

/**
 * Reads vCard-style content lines, NAME;PARAM=value;...:value, folded lines (a line break followed
 * by a space or tab) joined, and reports each property, then its parameters, to the listener. A
 * parameter without "=" (vCard 2.1's TEL;WORK) is a TYPE; quotes around parameter values are dropped.
 */
class PropertyParser {
  private final PropertyListener listener;

  PropertyParser(PropertyListener listener) {
    this.listener = listener;
  }

  public void parse(String text) {
    // Unfolding runs before splitting, so a folded line is joined with its folding space or tab
    // dropped. "NOTE:ab\r\n c" gives NOTE:abc.
    for (String line : text.replaceAll("\r?\n[ \t]", "").split("\r?\n")) {
      // The first colon ends the head, so colons in the value stay. A line with none is skipped.
      int colon = line.indexOf(':');
      if (colon < 0) {
        continue;
      }
      String[] head = line.substring(0, colon).split(";");
      listener.onProperty(head[0].trim(), line.substring(colon + 1));
      for (int i = 1; i < head.length; i++) {
        int eq = head[i].indexOf('=');
        // Without "=", eq is -1 and the whole part becomes the value, so TEL;WORK gives TYPE=WORK.
        listener.onParameter(eq < 0 ? "TYPE" : head[i].substring(0, eq), head[i].substring(eq + 1).replace("\"", ""));
      }
    }
  }
}
