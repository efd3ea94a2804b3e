package ObriLia;

/**
 * Turns a meta query (a SELECT of sys_* tables) into the query that runs.
 */
public interface MetaQueryProcessor {
  /**
   * Returns the text of the query that actually runs.
   */
  String process(String query) throws Exception;
}
