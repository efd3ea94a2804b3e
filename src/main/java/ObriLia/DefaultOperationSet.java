package ObriLia;

import java.util.Map;

/**
 * The driver's own ops, as DialectRegistry registers them.
 */
public class DefaultOperationSet implements OperationSet {
  public static DefaultOperationSet create() {
    return new DefaultOperationSet();
  }

  @Override
  public Map<String, Class> getOperations() {
    // Returns the registry's map itself, so changes to it show through here.
    return DialectRegistry.classRegistry;
  }
}
