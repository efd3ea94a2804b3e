package ObriLia;

/**
 * A node that writes its own SQL text.
 */
public interface SqlWritable {
  /**
   * Appends the node's SQL to the builder and returns a builder, so writes can be chained.
   */
  StringBuilder write(StringBuilder builder) throws Exception;
}
