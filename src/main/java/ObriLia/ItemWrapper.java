package ObriLia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Item over a ResultItemData. A read-only item may not be handed to another op as its output;
 * the error flag marks an item delivered for a failed record.
 */
public class ItemWrapper implements Item {
  /**
   * Matches "name#n"; the name part is greedy, so "a#1#2" is the name "a#1" and n = 2.
   */
  private static final Pattern INDEXED = Pattern.compile("(.+)#(\\d+)");
  private final ResultItemData data;
  private boolean readOnly;
  private boolean error;
  /** The positions of the values setValues takes, by name. */
  private HashMap columnIndex;

  public ItemWrapper(ResultItemData data) {
    this(data, false);
  }

  public ItemWrapper(ResultItemData data, boolean readOnly) {
    this.data = data;
    this.readOnly = readOnly;
  }

  public ResultItemData getData() {
    return data;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public boolean isWritable() {
    return !readOnly;
  }

  public void setError(boolean error) {
    this.error = error;
  }

  @Override
  public String getName() {
    return data.name;
  }

  @Override
  public void setName(String name) {
    data.name = name;
  }

  @Override
  public String getValue(String name) {
    Matcher indexed = INDEXED.matcher(name);
    // n counts from 1: "x#2" reads index 1; an n beyond int range throws NumberFormatException.
    return indexed.matches() ? getValue(indexed.group(1), Integer.parseInt(indexed.group(2)) - 1) : data.getValue(name);
  }

  @Override
  public String getValue(String name, int index) {
    List<String> values = data.getValues(name);
    // An index past the last value gives null.
    return index < values.size() ? values.get(index) : null;
  }

  @Override
  public int getValueCount(String name) {
    return data.getValues(name).size();
  }

  /** Sets the name's only value; "name#n" sets its n-th value, or adds a value when it has fewer. */
  @Override
  public void setValue(String name, String value) {
    Matcher indexed = INDEXED.matcher(name);
    if (!indexed.matches()) {
      data.setValue(name, value);
      return;
    }
    List<String> values = data.getValues(indexed.group(1));
    int index = Integer.parseInt(indexed.group(2)) - 1;
    // A position past the end appends one value: "x#5" on a name with two values adds a third.
    if (index < values.size()) {
      values.set(index, value);
    } else {
      data.add(indexed.group(1), value);
    }
  }

  @Override
  public void add(String name, String value) {
    data.add(name, value);
  }

  @Override
  public void clear(String name) {
    data.clear(name);
  }

  @Override
  public List<String> getNames() {
    return data.getNames();
  }

  @Override
  public HashMap getFields() {
    HashMap<String, Integer> fields = new HashMap<String, Integer>();
    for (String name : data.getNames()) {
      // Positions follow getNames' order, the first name at 0.
      fields.put(name.toLowerCase(), fields.size());
    }
    return fields;
  }

  @Override
  public Vector getValues() {
    Vector<String> values = new Vector<String>();
    for (String name : data.getNames()) {
      // Only each name's first value; its other values are left out.
      values.add(data.getValue(name));
    }
    return values;
  }

  @Override
  public void setRowMode(boolean rowMode) {
    data.rowMode = rowMode;
  }

  @Override
  public void setColumnIndex(HashMap columnIndex) {
    this.columnIndex = columnIndex;
  }

  @Override
  public void setValues(Vector values) {
    // setColumnIndex must come first; every position it holds must lie within the vector.
    for (Object name : columnIndex.keySet()) {
      data.setValue((String) name, (String) values.get((Integer) columnIndex.get(name)));
    }
  }

  @Override
  public void copyFrom(Item other) {
    // Cleared first, so names the other item lacks are dropped; every value of every name is
    // copied.
    data.clear("*");
    for (String name : other.getNames()) {
      for (int i = 0; i < other.getValueCount(name); i++) {
        data.add(name, other.getValue(name, i));
      }
    }
  }

  @Override
  public String[] findNames(String pattern) {
    List<String> found = new ArrayList<String>();
    for (String name : data.getNames()) {
      if (PlatformUtils.wildcardMatch(name, pattern)) {
        found.add(name);
      }
    }
    return found.toArray(new String[0]);
  }

  /** Sets a property of the item itself, kept as the value of "@" + name. */
  public void setItemProperty(String name, String value) {
    // The "@" prefix keeps the item's own properties apart from its values.
    data.setValue("@" + name, value);
  }

  public void clearProperty(String name) {
    // The name is cleared as given, so a property needs its "@" here.
    data.clear(name);
  }

  /** The value of the selector, or "" when it has none and the option is not 0. */
  public String getStringValue(String selector, int option) {
    String value = data.getValue(selector);
    // Option 0 keeps null for a missing value.
    return value == null && option != 0 ? "" : value;
  }

  public int getIntValue(String selector) {
    String value = data.getValue(selector);
    try {
      // A missing value counts as 0; spaces around the number are ignored, " 12 " gives 12.
      return value == null ? 0 : Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      throw new ScriptException("rsb:item", "The value of " + selector + " is not an integer: " + value);
    }
  }

  /** Sets the value and records its java.sql.Types code as the value of selector + "#type". */
  public void setValueWithType(String selector, String value, int columnType) {
    data.setValue(selector, value);
    // getValue reads selector + "#type" as a plain name, since "type" is not digits.
    data.setValue(selector + "#type", String.valueOf(columnType));
  }
}
