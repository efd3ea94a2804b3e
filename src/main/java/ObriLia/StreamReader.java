package ObriLia;

import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * A streaming JSON tokenizer that reports the document to its ParseEvents as XML-like elements.
 * The document is the element "json" (stack position 0); each object member is an element named
 * by its key; scalar values are text as written (strings keep their quotes and escapes); a scalar
 * element of an array is closed by an end element with an empty name while its "[" is on top of
 * the stack. Text may come in chunks cut anywhere: a token that is not complete yet waits for the
 * next chunk. Options (setOption("Name=Value")):
 * FireEventsOnBrackets: containers are elements "{" and "[", closed by "}" and "]";
 * FireEndElementBeforeStackUpdate: an element is still on the stack while its end is reported;
 * TrackNameStackIndexes: the index of a "[" on the stack is the position of its current element.
 */
public class StreamReader {
  private static final Pattern LITERAL = Pattern.compile("true|false|null|-?\\d+(\\.\\d+)?([eE][-+]?\\d+)?");
  /**
   * VALUE expects a value. VALUE_OR_CLOSE and KEY_OR_CLOSE follow "[" and "{". KEY follows "," in
   * an object and COLON follows a key. NEXT follows a value inside a container. DONE follows the
   * end of the document.
   */
  private static final int VALUE = 0, VALUE_OR_CLOSE = 1, KEY = 2, KEY_OR_CLOSE = 3, COLON = 4, NEXT = 5, DONE = 6;

  /** An element on the stack: its name, its kind ('j' document, 'n' member, '{' or '['), its index. */
  private static class Entry {
    final String name;
    final char kind;
    /**
     * Counts the elements of an array from 0. For [1,2,3] the index is 0, 1 and then 2.
     */
    int index;

    Entry(String name, char kind) {
      this.name = name;
      this.kind = kind;
    }
  }

  private final ParseEvents events;
  private final StringBuilder buffer = new StringBuilder();
  private final ArrayList<Entry> stack = new ArrayList<Entry>();
  private int state = VALUE;
  private boolean fireOnBrackets;
  private boolean endBeforeUpdate;
  private boolean trackIndexes;

  public StreamReader(ParseEvents events) {
    this.events = events;
  }

  /**
   * Only the text not parsed yet is ever held, so False, which callers set, is the only
   * behaviour.
   */
  public void setCacheContent(boolean cacheContent) {
  }

  /** Sets an option given as "Name=Value"; names ignore case and unknown ones are ignored. */
  public void setOption(String option) {
    int eq = option.indexOf('=');
    // Without "=" the name is "", so the option matches nothing.
    String name = option.substring(0, Math.max(eq, 0)).trim();
    // Any value other than "true" (in any case) turns the option off.
    boolean on = option.substring(eq + 1).trim().equalsIgnoreCase("true");
    if (name.equalsIgnoreCase("FireEventsOnBrackets")) {
      fireOnBrackets = on;
    } else if (name.equalsIgnoreCase("FireEndElementBeforeStackUpdate")) {
      endBeforeUpdate = on;
    } else if (name.equalsIgnoreCase("TrackNameStackIndexes")) {
      trackIndexes = on;
    }
  }

  public int getStackDepth() {
    return stack.size();
  }

  /** The name of the element at the stack position, or "" outside the stack. */
  public String getStackName(int i) {
    return i >= 0 && i < stack.size() ? stack.get(i).name : "";
  }

  public int getStackIndex(int i) {
    // Always 0 unless TrackNameStackIndexes is on.
    return trackIndexes && i >= 0 && i < stack.size() ? stack.get(i).index : 0;
  }

  /** Adds text and reports the events of the tokens it completes. */
  public void feed(String text) throws ScriptException {
    buffer.append(text);
    parse();
  }

  /** Reports the events of the complete tokens buffered; the document stays open for more text. */
  public void finish() throws ScriptException {
    parse();
  }

  private void parse() throws ScriptException {
    // pos counts the characters consumed. The finally drops them even when an exception is thrown,
    // so text before an error is not parsed again.
    int pos = 0;
    try {
      while (pos < buffer.length()) {
        char c = buffer.charAt(pos);
        // Whitespace, including a byte order mark, is skipped between any two tokens.
        if (c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == '\uFEFF') {
          pos++;
        } else if (state == NEXT) {
          // The stack is never empty here: NEXT is set only while a container or member is open.
          Entry top = stack.get(stack.size() - 1);
          if (c == ',') {
            top.index += top.kind == '[' ? 1 : 0;
            // After "," a key or value must follow, so a trailing comma before "}" or "]" is
            // refused.
            state = top.kind == '[' ? VALUE : KEY;
          } else if (c != (top.kind == '[' ? ']' : '}')) {
            throw unexpected(c, pos);
          } else {
            close(c);
          }
          pos++;
        } else if (state == COLON) {
          if (c != ':') {
            throw unexpected(c, pos);
          }
          state = VALUE;
          pos++;
        } else if ((state == KEY_OR_CLOSE && c == '}') || (state == VALUE_OR_CLOSE && c == ']')) {
          close(c);
          pos++;
        } else if (state == KEY || state == KEY_OR_CLOSE) {
          if (c != '"') {
            throw unexpected(c, pos);
          }
          // An unfinished string stops the parse; it stays buffered until the next chunk completes
          // it.
          int end = scanString(pos);
          if (end < 0) {
            break;
          }
          String key = PlatformUtils.unescape(buffer.substring(pos, end));
          push(key.substring(1, key.length() - 1), 'n');
          state = COLON;
          pos = end;
        } else if (state == DONE) {
          throw unexpected(c, pos);
        } else {
          // The first value starts the document, and the "json" element is pushed before it.
          if (stack.isEmpty()) {
            events.onStartDocument();
            push("json", 'j');
          }
          if (c == '{' || c == '[') {
            push(String.valueOf(c), c);
            state = c == '{' ? KEY_OR_CLOSE : VALUE_OR_CLOSE;
            pos++;
            // A container does not end its value here; that happens only at its closing bracket.
            continue;
          }
          // A literal ends only at a delimiter. One that reaches the end of the buffer waits,
          // since more digits may follow.
          int end = c == '"' ? scanString(pos) : scanLiteral(pos);
          if (end < 0) {
            break;
          }
          events.onText(buffer.substring(pos, end));
          pos = end;
          endValue(true);
        }
      }
    } finally {
      buffer.delete(0, pos);
    }
  }

  private ScriptException unexpected(char c, int pos) {
    // Quotes up to 20 characters from the error onward.
    return new ScriptException("JSON", "Malformed JSON: unexpected '" + c + "' before \""
        + buffer.substring(pos, Math.min(buffer.length(), pos + 20)) + "\".");
  }

  /** The end of the string token that starts at pos, or -1 when it is not complete yet. */
  private int scanString(int pos) {
    for (int i = pos + 1; i < buffer.length(); i++) {
      if (buffer.charAt(i) == '\\') {
        // An escaped character is skipped, so \" does not end the string. A backslash at the end
        // of the buffer leaves the string waiting.
        i++;
      } else if (buffer.charAt(i) == '"') {
        return i + 1;
      }
    }
    return -1;
  }

  /** The end of the number, true, false or null that starts at pos, or -1 when more may follow. */
  private int scanLiteral(int pos) {
    int i = pos;
    while (i < buffer.length() && ",:]} \t\r\n".indexOf(buffer.charAt(i)) < 0) {
      i++;
    }
    if (i == buffer.length()) {
      return -1;
    }
    // For example, 1.5e3 passes, while tru followed by a delimiter is refused.
    if (!LITERAL.matcher(buffer.subSequence(pos, i)).matches()) {
      throw unexpected(buffer.charAt(pos), pos);
    }
    return i;
  }

  private void push(String name, char kind) {
    stack.add(new Entry(name, kind));
    // Members and the document are always reported; brackets only with FireEventsOnBrackets.
    if (kind != '{' && kind != '[' || fireOnBrackets) {
      events.onStartElement(name);
    }
  }

  /** Reports the end of the top element and takes it off the stack. */
  private void pop(String name) {
    boolean fire = !name.equals("}") && !name.equals("]") || fireOnBrackets;
    // With this option the ending element is still on the stack, and counted in getStackDepth,
    // while its end is reported.
    if (fire && endBeforeUpdate) {
      events.onEndElement(name);
    }
    stack.remove(stack.size() - 1);
    if (fire && !endBeforeUpdate) {
      events.onEndElement(name);
    }
  }

  private void close(char bracket) {
    pop(String.valueOf(bracket));
    // A closing bracket also ends the value the container was: a member, an array element or the
    // document.
    endValue(false);
  }

  /** A value is complete: its member, its array element or the document ends with it. */
  private void endValue(boolean scalar) {
    // Never empty, because "json" is pushed before any value.
    Entry top = stack.get(stack.size() - 1);
    if (top.kind == '[') {
      if (scalar) {
        // Only a scalar array element gets the end element with an empty name. A container element
        // ends with its bracket event, or with none.
        events.onEndElement("");
      }
      state = NEXT;
    } else if (top.kind == 'n') {
      pop(top.name);
      state = NEXT;
    } else {
      // The top here is the "json" document element.
      pop(top.name);
      events.onEndDocument();
      // After the document ends, any character other than whitespace throws.
      state = DONE;
    }
  }
}
