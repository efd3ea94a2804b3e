package ObriLia;

import java.util.HashMap;
import java.util.Vector;

/**
 * The fields of a row item (name to position) and its values by position.
 */
public class ItemSchema {
  private final boolean caseSensitive;
  private final HashMap fields;
  private final Vector names;
  private final Vector values;

  public ItemSchema(boolean caseSensitive, HashMap fields, Vector names, Vector values) {
    this.caseSensitive = caseSensitive;
    this.fields = fields;
    this.names = names;
    this.values = values;
  }

  public HashMap getFields() {
    return fields;
  }

  public Vector getNames() {
    return names;
  }

  public Vector getValues() {
    return values;
  }
}
