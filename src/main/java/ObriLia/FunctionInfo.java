package ObriLia;

/**
 * A function of a DatabaseSchema.
 */
class FunctionInfo extends SchemaObjectInfo {
  /**
   * The function is known by its name alone.
   */
  FunctionInfo(String name) {
    super(name);
  }
}
