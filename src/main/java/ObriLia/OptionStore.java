package ObriLia;

/**
 * Charset options of a connection; a read-only store keeps its defaults.
 */
public class OptionStore {
  private final boolean readOnly;
  private int charsetMode = 0;
  private String charset = "UTF-8";

  public OptionStore(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public int getCharsetMode() {
    return charsetMode;
  }

  public void setCharsetMode(int value) {
    // On a read-only store the setters do nothing, so the getters keep giving the defaults.
    if (!readOnly) charsetMode = value;
  }

  public String getCharset() {
    return charset;
  }

  public void setCharset(String value) {
    if (!readOnly) charset = value;
  }

  /** Puts the defaults back. */
  public void reset() {
    // Puts the defaults back even on a read-only store; they must match the field initializers.
    charsetMode = 0;
    charset = "UTF-8";
  }
}
