package ObriLia;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The data behind an item: a name and named values, kept in the order the names were first set;
 * names are matched without regard to case.
 */
public class ResultItemData {
  public String name;
  boolean rowMode;
  /**
   * Both maps are keyed by the lower-cased name. names keeps the spelling last given to setValue.
   * A put on a key already present keeps its place, so the order stays that of first setting.
   */
  private final LinkedHashMap<String, String> names = new LinkedHashMap<String, String>();
  private final LinkedHashMap<String, List<String>> values = new LinkedHashMap<String, List<String>>();

  public ResultItemData() {
    this("item");
  }

  public ResultItemData(String name) {
    this.name = name;
  }

  /** An item whose fields and their values by position come from the schema. */
  public ResultItemData(String name, ItemSchema schema) {
    this(name);
    for (Object field : schema.getFields().keySet()) {
      // A field's value is the schema value at its position, or null past the end of the list:
      // position 3 with 2 values gives null.
      int position = (Integer) schema.getFields().get(field);
      Object value = position < schema.getValues().size() ? schema.getValues().get(position) : null;
      setValue((String) field, value == null ? null : value.toString());
    }
  }

  private static String key(String name) {
    return name.toLowerCase();
  }

  public List<String> getNames() {
    return new ArrayList<String>(names.values());
  }

  public List<String> getValues(String name) {
    List<String> list = values.get(key(name));
    // A name never set gives a new empty list each time. A set name gives the live list, so adding
    // to it changes the record.
    return list == null ? new ArrayList<String>() : list;
  }

  public String getValue(String name) {
    List<String> list = values.get(key(name));
    // Null both for a name never set and for one whose first value is null.
    return list == null || list.isEmpty() ? null : list.get(0);
  }

  public void setValue(String name, String value) {
    // Replaces every value held under the name with this one.
    List<String> list = new ArrayList<String>();
    list.add(value);
    names.put(key(name), name);
    values.put(key(name), list);
  }

  /**
   * The first value for a name sets it and its spelling; later ones are appended and leave the
   * spelling as it was.
   */
  public void add(String name, String value) {
    if (!values.containsKey(key(name))) {
      setValue(name, value);
    } else {
      values.get(key(name)).add(value);
    }
  }

  public void clear(String name) {
    // "*" clears every name; any other name clears only that one, with its values.
    if ("*".equals(name)) {
      names.clear();
      values.clear();
    } else {
      names.remove(key(name));
      values.remove(key(name));
    }
  }

  /** Copies the other's name and values into this one, replacing what it held when replace is set. */
  public void assign(ResultItemData other, boolean replace) {
    // Without replace, the other's values overwrite those under the same names and the rest stay;
    // name and rowMode stay this record's.
    if (replace) {
      clear("*");
      name = other.name;
      rowMode = other.rowMode;
    }
    for (Map.Entry<String, List<String>> e : other.values.entrySet()) {
      names.put(e.getKey(), other.names.get(e.getKey()));
      // Lists are copied, so a later add on either record does not reach the other.
      values.put(e.getKey(), new ArrayList<String>(e.getValue()));
    }
  }

  public static ResultItemData copy(ResultItemData data, boolean withName) {
    ResultItemData copy = new ResultItemData(withName ? data.name : "item");
    copy.assign(data, false);
    // rowMode carries over even without withName; assign with replace off does not copy it.
    copy.rowMode = data.rowMode;
    return copy;
  }

  /** A standalone copy of the data, as it is handed to a callback. */
  public static ResultItemData normalize(ResultItemData data, boolean withName) {
    return copy(data, withName);
  }

  /**
   * A copy of the values named by the selector: "*" for all, or names separated by commas. The
   * copy has this record's name when withName is set.
   */
  public ResultItemData select(String selector, boolean withName) {
    ResultItemData copy = new ResultItemData(withName ? name : "item");
    copy.rowMode = rowMode;
    // The selector and each name in it are trimmed: "a, B" picks a and b, and names not held are
    // skipped.
    if ("*".equals(selector.trim())) {
      copy.assign(this, false);
      return copy;
    }
    for (String part : selector.split(",")) {
      String k = key(part.trim());
      if (values.containsKey(k)) {
        copy.names.put(k, names.get(k));
        copy.values.put(k, new ArrayList<String>(values.get(k)));
      }
    }
    return copy;
  }

  /**
   * A record that takes over the data's value lists without copying them, so clearing the data
   * afterwards leaves the detached record intact.
   */
  public static ResultItemData detach(ResultItemData data, boolean withName) {
    ResultItemData detached = new ResultItemData(withName ? data.name : "item");
    detached.rowMode = data.rowMode;
    detached.names.putAll(data.names);
    // The same lists go across: a later add on data also shows here. Only clearing data's names
    // leaves this record intact.
    detached.values.putAll(data.values);
    return detached;
  }
}
