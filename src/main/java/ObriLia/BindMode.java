package ObriLia;

/**
 * How parameter values are bound to a statement's parameters: DEFAULT binds each parameter the
 * value of its name, else the value at its position.
 */
public enum BindMode {
  /**
   * A parameter whose name matches wins over the one at the same position.
   */
  DEFAULT
}
