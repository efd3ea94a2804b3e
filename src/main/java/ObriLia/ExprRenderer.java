package ObriLia;

/**
 * A hook that renders select items before the SQL writer does: it returns the item's SQL text, or
 * null or an empty string to leave the item to the writer.
 */
public interface ExprRenderer {
  /**
   * The exception passes to the caller; it gives no fallback to the writer.
   */
  String render(Expression expression) throws Exception;
}
