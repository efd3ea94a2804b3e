package ObriLia;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * A record: named values, names without regard to case, each name holding one or more values.
 * "name#n" in getValue and setValue addresses the name's n-th value, counted from 1.
 */
public interface Item {
  String getName();

  void setName(String name);

  /** The first value of the name, or null when it has none. */
  String getValue(String name);

  /**
   * Here index counts from 0, unlike the n of "name#n"; null past the last value.
   */
  String getValue(String name, int index);

  /**
   * 0 when the name has no values.
   */
  int getValueCount(String name);

  /** Replaces the values of the name with this one. */
  void setValue(String name, String value);

  /** Adds a value to the name's values. */
  void add(String name, String value);

  /** Removes the name's values; "*" removes all names. */
  void clear(String name);

  /** The names in the order they were first set. */
  List<String> getNames();

  /** Name (lower case) to its position among the names. */
  HashMap getFields();

  /** The first value of each name, by position. */
  Vector getValues();

  /** In row mode the item is one row of a result: its names are the columns. */
  void setRowMode(boolean rowMode);

  /** The positions of the values setValues takes, by lower-case name (as getFields gives them). */
  void setColumnIndex(HashMap columnIndex);

  /** Sets each name of the column index to the value at its position. */
  void setValues(Vector values);

  /** Replaces this item's names and values with a copy of the other's. */
  void copyFrom(Item other);

  /** The names that match the pattern ("*" any text, "?" one character), without regard to case. */
  String[] findNames(String pattern);
}
