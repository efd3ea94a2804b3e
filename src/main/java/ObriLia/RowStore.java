package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows held in memory, each a value per column (null for a missing value).
 */
public class RowStore {
  private final List<String[]> rows = new ArrayList<String[]>();

  public void add(String[] row) {
    rows.add(row);
  }

  public int size() {
    return rows.size();
  }

  public String getValue(int row, int column) {
    String[] values = rows.get(row);
    // Columns beyond the row's length give null; a row index out of range throws.
    return column < values.length ? values[column] : null;
  }
}
