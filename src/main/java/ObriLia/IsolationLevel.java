package ObriLia;

/**
 * The isolation level of a connection's reads; HarperDB reads each request's committed data, so
 * there is one level, whose values reach the caller as text.
 */
public enum IsolationLevel {
  DEFAULT;

  public Object convert(Object value) {
    // Any value other than null becomes its toString text; null stays null.
    return value == null ? null : value.toString();
  }
}
