package ObriLia;

/**
 * The kind of a JSON container.
 */
public enum ContainerType {
  /**
   * Array holds ordered values and Object holds named members, as in JSON.
   */
  Array,
  Object
}
