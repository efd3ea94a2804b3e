package ObriLia;

/**
 * Base of the driver's value objects: each can be cloned.
 */
public class BaseStatement implements Cloneable {
  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone makes a shallow copy, so fields that refer to objects are shared with the
    // clone. Cloneable is implemented, so this does not throw here.
    return super.clone();
  }
}
