package ObriLia;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;

/**
 * A table as the metadata lists it: catalog, schema, name, type (TABLE) and remarks, with the
 * other values the listing gave for it (properties) and settings of the table (options); the names
 * of both ignore case.
 */
public class TableInfo {
  private final String catalog;
  private final String schema;
  private final String name;
  private final String type;
  private final String remarks;
  /**
   * Case-insensitive keys: a get of "Foo" finds a key stored as "foo". Of two keys that differ
   * only in case, the later put wins.
   */
  private final Map<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
  private final Map<String, String> options = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

  public TableInfo(String catalog, String schema, String name, String type, String remarks,
      Map<String, String> properties, Map<String, String> options) {
    this.catalog = catalog;
    this.schema = schema;
    this.name = name;
    this.type = type;
    this.remarks = remarks;
    // Null maps leave the table with empty properties and options. The entries are copied into
    // this table's own maps, so later changes to the given maps do not reach it.
    if (properties != null) {
      this.properties.putAll(properties);
    }
    if (options != null) {
      this.options.putAll(options);
    }
  }

  /** A table like the given one (which may be null) with these values, such as another name. */
  public static TableInfo create(TableInfo table, String catalog, String schema, String name, String type,
      String remarks, Map<String, String> properties, Map<String, String> options) {
    // The given table is not read: every value comes from the other arguments.
    return new TableInfo(catalog, schema, name, type, remarks, properties, options);
  }

  public String getCatalog() {
    return catalog;
  }

  public String getSchema() {
    return schema;
  }

  public String getName() {
    return name;
  }

  public String getType() {
    return type;
  }

  public String getRemarks() {
    return remarks;
  }

  public Map<String, String> getProperties() {
    // Callers get a read-only view; a change through it throws UnsupportedOperationException.
    return Collections.unmodifiableMap(properties);
  }

  public Map<String, String> getOptions() {
    return Collections.unmodifiableMap(options);
  }
}
