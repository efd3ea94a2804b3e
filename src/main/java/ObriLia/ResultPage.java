package ObriLia;

import java.util.List;

/**
 * A page of a paged result: its rows as items, its columns, and the continuations (rows@next
 * tokens) of the pages after it.
 */
public class ResultPage {
  private final List<Item> rows;
  private final ColumnInfo[] columns;
  private final List<String> continuations;

  public ResultPage(List<Item> rows, ColumnInfo[] columns, List<String> continuations) {
    this.rows = rows;
    this.columns = columns;
    this.continuations = continuations;
  }

  public List<Item> getRows() {
    return rows;
  }

  /**
   * Counts the rows of this page only, not those of the pages after it.
   */
  public int getRowCount() {
    return rows.size();
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public List<String> getContinuations() {
    return continuations;
  }
}
