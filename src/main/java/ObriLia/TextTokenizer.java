package ObriLia;

/**
 * Splits a text into tokens at a delimiter that may change between tokens: each token runs to the
 * next delimiter, and remainder() is the text after the tokens taken so far.
 */
class TextTokenizer {
  private String text = "";
  private char delimiter = ',';
  private int position;

  public void setText(String text) {
    this.text = text;
    position = 0;
  }

  public void setDelimiter(char delimiter) {
    this.delimiter = delimiter;
  }

  public boolean hasMoreTokens() {
    return position < text.length();
  }

  /** The next token, or null when none is left. */
  public String nextToken() {
    if (!hasMoreTokens()) {
      return null;
    }
    // The delimiter is read on each call, so setDelimiter between tokens takes effect on the next
    // token.
    int end = text.indexOf(delimiter, position);
    end = end < 0 ? text.length() : end;
    String token = text.substring(position, end);
    // Skips the delimiter. "a,,b" gives a, "", b, while "a," gives only a, because position then
    // equals the length.
    position = end + 1;
    return token;
  }

  public String remainder() {
    return hasMoreTokens() ? text.substring(position) : "";
  }
}
