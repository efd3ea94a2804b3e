package ObriLia;

import java.sql.Types;

/**
 * How the rows of a cached query come from the rows read: the query's select list, the flattened
 * select list that was read, the query's result columns (as text when not resolved) and the columns
 * of the rows read.
 */
public class ResultMapping {
  private final ColumnInfo[] columns;
  private final ColumnInfo[] read;

  public ResultMapping(ExprList<NamedItem> items, ExprList<NamedItem> flattened, ColumnInfo[] columns, ColumnInfo[] read) {
    // Columns missing, or not matching the select list in number, become VARCHAR of size 2000
    // named by each item's alias.
    if (columns == null || columns.length != items.size()) {
      columns = new ColumnInfo[items.size()];
      for (int i = 0; i < columns.length; i++) {
        columns[i] = new ColumnInfo(items.get(i).getAliasName(), Types.VARCHAR, 2000);
      }
    }
    this.columns = columns;
    this.read = read;
  }

  public ColumnInfo[] getColumns() {
    return columns;
  }

  public ColumnInfo[] getReadColumns() {
    return read;
  }
}
