/*
 * Builds sys_tablecolumns by listing every table the session knows and adding one row per column
 * of each, in the order the session gives them.
 */
package ObriLia;

/**
 * The system table sys_tablecolumns: the columns of every table.
 */
class TableColumnsTable extends SystemTable {
  @Override
  protected String getColumnSpec() {
    // Codes 4 and 16 are java.sql.Types INTEGER and BOOLEAN; unmarked columns are VARCHAR.
    return "CatalogName,SchemaName,TableName,ColumnName,DataTypeName,DataType:4,Length:4,NumericPrecision:4,NumericScale:4,IsNullable:16,Description,Ordinal:4,IsAutoIncrement:16,IsGeneratedColumn:16,IsKey:16";
  }

  @Override
  protected void load() throws Exception {
    for (TableInfo table : session.getTables(null, null, null, new MetadataOptions())) {
      ColumnInfo[] columns = session.getColumns(table.getCatalog(), table.getSchema(), table.getName(), new ColumnOptions());
      for (int i = 0; i < columns.length; i++) {
        ColumnInfo c = columns[i];
        // Ordinal counts from 1, so a table's third column gets 3; IsGeneratedColumn is always
        // false.
        add(table.getCatalog(), table.getSchema(), table.getName(), c.getName(), java.sql.JDBCType.valueOf(c.getDataType()).getName(), c.getDataType(),
            c.getColumnSize(), c.getPrecision(), c.getScale(), c.isNullable(), c.getDescription(), i + 1, c.isAutoIncrement(), false, c.isKey());
      }
    }
  }
}
