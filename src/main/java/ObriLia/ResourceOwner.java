package ObriLia;

/**
 * Holds resources that close lets go of.
 */
public interface ResourceOwner {
  /**
   * Lets go of the resources; a failure reaches the caller as any Exception.
   */
  void close() throws Exception;
}
