package ObriLia;

import java.util.Map;

/**
 * The ops the scripts of a script engine may call: names ("PREFIX.NAME") to their classes.
 */
public interface OperationSet {
  /**
   * Keys of the form PREFIX.NAME; values are the op classes.
   */
  Map<String, Class> getOperations();
}
