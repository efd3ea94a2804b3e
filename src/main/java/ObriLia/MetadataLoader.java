package ObriLia;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Loads the columns of a table from the server through the SYSTABLECOLUMNS procedure.
 */
final class MetadataLoader {
  private MetadataLoader() {
  }

  /** The columns of the schema's table (HarperDB has no catalogs), with their other: properties. */
  static ColumnList loadColumns(DriverConnection connection, String catalog, String schema, String table) throws ScriptException {
    ResultItemData input = new ResultItemData();
    input.setValue("schema", schema);
    input.setValue("tablename", table);
    Vector items;
    try {
      items = connection.run(new SysTableColumnsProcedure(), input);
    } catch (SQLException e) {
      throw new ScriptException("HarperDBTableColumns", e.getMessage(), e);
    }
    List<Item> rows = new ArrayList<Item>();
    for (Object item : items) {
      rows.add(new ItemWrapper((ResultItemData) item));
    }
    ColumnList columns = new ColumnList();
    columns.addAll(java.util.Arrays.asList(new ColumnInfoBuilder(connection, schema).build(table, rows, true)));
    return columns;
  }
}
