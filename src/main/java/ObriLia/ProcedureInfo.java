package ObriLia;

/**
 * A stored procedure of a DatabaseSchema.
 */
class ProcedureInfo extends SchemaObjectInfo {
  /**
   * Adds no state of its own to SchemaObjectInfo; the name is all it is given.
   */
  ProcedureInfo(String name) {
    super(name);
  }
}
