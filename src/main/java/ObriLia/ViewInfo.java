package ObriLia;

/**
 * A view of a DatabaseSchema.
 */
class ViewInfo extends SchemaObjectInfo {
  /**
   * A view is known by its name alone.
   */
  ViewInfo(String name) {
    super(name);
  }
}
