package ObriLia;

/**
 * A mutable holder for one string.
 */
public class StringHolder {
  private String value;

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  /**
   * After clearing, the holder reads as a new one: its value is null.
   */
  public void clear() {
    value = null;
  }
}
