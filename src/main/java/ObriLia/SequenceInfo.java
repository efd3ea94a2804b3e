package ObriLia;

/**
 * A sequence of a DatabaseSchema.
 */
class SequenceInfo extends SchemaObjectInfo {
  SequenceInfo(String name) {
    // Adds nothing to SchemaObjectInfo except its own type.
    super(name);
  }
}
