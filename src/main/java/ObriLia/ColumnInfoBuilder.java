package ObriLia;

import java.util.List;

/**
 * Makes the columns of a table from the rows the SYSTABLECOLUMNS procedure gives (ColumnName,
 * DataTypeName, IsKey and the other: properties).
 */
public class ColumnInfoBuilder {
  private final String schema;

  /** A builder for a connection's tables of the schema (null for none). */
  public ColumnInfoBuilder(DriverConnection connection, String schema) {
    this.schema = schema;
  }

  /** The table's columns, one per row in order; with properties, the rows' other: values too. */
  public ColumnInfo[] build(String table, List<Item> rows, boolean properties) {
    ColumnInfo[] columns = new ColumnInfo[rows.size()];
    for (int i = 0; i < columns.length; i++) {
      Item row = rows.get(i);
      // Every column gets size 2000 whatever the row holds; the type is derived from the
      // DataTypeName text.
      columns[i] = new ColumnInfo(row.getValue("ColumnName"), DriverDatabaseMetaData.sqlType(row.getValue("DataTypeName")), 2000);
      columns[i].setTable(schema, table);
      // Only "true", in any case, marks a key; a missing IsKey leaves it false.
      columns[i].setKey("true".equalsIgnoreCase(row.getValue("IsKey")));
      for (String name : row.getNames()) {
        // Property names keep their "other:" prefix and are lowercased by setProperty.
        if (properties && name.startsWith("other:")) {
          columns[i].setProperty(name, row.getValue(name));
        }
      }
    }
    return columns;
  }
}
