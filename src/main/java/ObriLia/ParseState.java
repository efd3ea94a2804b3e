package ObriLia;

/**
 * The parse state.
 */
class ParseState extends BaseStatement {
  /**
   * Text under parse plus a count checked against a limit; setting the limit resets the count.
   */
  private String text = "";
  private int count = 0;
  private int limit = 0;

  /**
   * Ctor.
   */
  public ParseState() { }

  /**
   * Set the parse limit and reset the count.
   * @param value The limit.
   */
  public void setLimit(int value) {
    count = 0; limit = value;
  }

  /**
   * Get the parse text.
   * @return The Text.
   */
  public String getText() { return text; }

  /**
   * Set the parse text.
   * @param input The text.
   */
  public void setText(String input) {
    text = input;
  }

  /**
   * Get the parse count.
   * @return The count.
   */
  public int getCount() { return count; }

  /**
   * Set the parse count.
   * @param points The count.
   */
  public void setCount(int points) {
    count = points;
  }
}
