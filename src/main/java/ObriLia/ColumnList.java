package ObriLia;

import java.util.ArrayList;

/**
 * The columns a query part gives, in order.
 */
public class ColumnList extends ArrayList<ColumnInfo> {
  /**
   * The position of the column named expr, or when expr is null of the column shown as alias
   * (names ignore case); -1 when there is none.
   */
  public int indexOf(String expr, String alias) {
    for (int i = 0; i < size(); i++) {
      // With expr given, only the name is matched and the alias is ignored; with expr null,
      // getAlias falls back to the name, and a null alias matches nothing.
      if (expr != null ? expr.equalsIgnoreCase(get(i).getName()) : get(i).getAlias().equalsIgnoreCase(alias)) {
        return i;
      }
    }
    return -1;
  }

  /** The named column; a ScriptException "Invalid column name" when there is none. */
  public ColumnInfo getColumnInfo(String name) {
    // Looks up by name only, never by alias.
    int index = indexOf(name, null);
    if (index < 0) {
      throw new ScriptException("InvalidColumn", "Invalid column name: " + name + ".");
    }
    return get(index);
  }

  public String getName(int index) {
    return get(index).getName();
  }

  public String getTableName(int index) {
    return get(index).getTableName();
  }

  /** True when a SELECT may list the column. */
  public boolean isSelected(int index) {
    return get(index).isSelectable();
  }
}
