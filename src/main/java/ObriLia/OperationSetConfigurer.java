package ObriLia;

/**
 * An OperationSet that is set up for the connection whose scripts call its ops.
 */
public interface OperationSetConfigurer {
  /**
   * Throws ScriptException when the set cannot be set up for this connection.
   */
  void configure(DriverConnection connection) throws ScriptException;
}
