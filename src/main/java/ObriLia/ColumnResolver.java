package ObriLia;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The result columns of a SELECT, named as the result shows them: a column of its table with the
 * type the connection's data provider gives it, any other item as text.
 */
public class ColumnResolver {
  private final DriverConnection connection;
  private final QueryNode select;

  public ColumnResolver(DriverConnection connection, QueryNode select) {
    this.connection = connection;
    this.select = select;
  }

  public List<ColumnInfo> resolve() throws Exception {
    QueryMetadata table = select.getTableRef();
    // With no table, no column is known, so every item becomes VARCHAR of size 2000.
    ColumnInfo[] known = table == null ? new ColumnInfo[0]
        : connection.getProvider().getColumns(table.getCatalog(), table.getSchema(), table.getName());
    List<ColumnInfo> columns = new ArrayList<ColumnInfo>();
    for (NamedItem item : select.getColumns()) {
      // Named by its alias name so the result shows the name the SELECT gives it.
      ColumnInfo column = new ColumnInfo(item.getAliasName(), Types.VARCHAR, 2000);
      // Only plain column references take a known type; names ignore case, and the last matching
      // column wins.
      for (ColumnInfo info : known) {
        if (item instanceof ColumnRef && info.getName().equalsIgnoreCase(item.getName())) {
          column = new ColumnInfo(item.getAliasName(), info.getDataType(), info.getColumnSize());
        }
      }
      columns.add(column);
    }
    return columns;
  }
}
