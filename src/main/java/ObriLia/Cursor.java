package ObriLia;

/**
 * A statement prepared by the data provider's pipeline, ready to run: the request it was made
 * from. A stage that changes the statement prepares a new cursor for the stages behind it.
 */
public class Cursor {
  private final StatementRequest request;

  public Cursor(StatementRequest request) {
    this.request = request;
  }

  public StatementRequest getRequest() {
    return request;
  }

  /**
   * Holds nothing to release, so closing does nothing and may be repeated.
   */
  public void close() {
  }
}
