package ObriLia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The columns of the tables a statement names, with their java.sql.Types types, and a current
 * position among them.
 */
public class ParseContext {
  private final List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
  private int index = -1;

  public ParseContext(Hashtable<String, TableSchema> tables) {
    // Columns are listed table by table, each in its table's order. The order of the tables is the
    // Hashtable's, which is not defined.
    for (TableSchema table : tables.values()) {
      for (int i = 0; i < table.getColumnCount(); i++) {
        columns.add(table.getColumn(i));
      }
    }
  }

  public boolean contains(String name) {
    return indexOf(name) >= 0;
  }

  /** The position of the named column (names ignore case), or -1. */
  public int indexOf(String name) {
    // The first column with the name wins, so a name that two tables share finds only one of them.
    for (int i = 0; i < columns.size(); i++) {
      if (columns.get(i).getName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  public void setIndex(int index) {
    this.index = index;
  }


  /**
   * Throws IndexOutOfBoundsException for -1 or for a position past the last column.
   */
  public int typeAt(int index) {
    return columns.get(index).getDataType();
  }
}
