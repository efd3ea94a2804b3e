package ObriLia;

import java.util.Hashtable;

/**
 * The further properties of a column (such as IsArray or other:xpath), by name.
 */
public final class ColumnAttributes {
  private ColumnAttributes() {
  }

  /** A copy of the column's properties. */
  public static Hashtable<String, String> copyOf(ColumnInfo column) {
    // Changing the returned table leaves the column's properties as they are.
    return new Hashtable<String, String>(column.properties);
  }
}
