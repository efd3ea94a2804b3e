package ObriLia;

import java.util.HashMap;
import java.util.Vector;

/**
 * The fields of a row item (name to position) and its values by position.
 */
public class ItemSchema {
  private final boolean caseSensitive;
  private final HashMap fields;
  private final Vector values;

  /** The last vector, of further names, is not kept. */
  public ItemSchema(boolean caseSensitive, HashMap fields, Vector values, Vector names) {
    // The fields and values are kept as given, not copied, so changes made to them show here.
    this.caseSensitive = caseSensitive;
    this.fields = fields;
    this.values = values;
  }

  public HashMap getFields() {
    return fields;
  }

  public Vector getValues() {
    return values;
  }
}
