package ObriLia;

/**
 * The columns of a table as the driver knows them, with their properties (such as other:attrName,
 * other:xpath, other:isflattened); names match without regard to case.
 */
public class TableSchema {
  private final ColumnInfo[] columns;

  public TableSchema(ColumnInfo[] columns) {
    // A null array becomes empty: the count is 0 and every name lookup fails.
    this.columns = columns == null ? new ColumnInfo[0] : columns;
  }

  public int getColumnCount() {
    return columns.length;
  }

  public ColumnInfo getColumn(int index) {
    // Index-based getters throw ArrayIndexOutOfBoundsException outside 0 to count-1.
    return columns[index];
  }

  /** The named column; a ScriptException "Invalid column name" when the table has none. */
  public ColumnInfo getColumn(String name) {
    int index = attributeIndex(name);
    if (index < 0) {
      // An unknown name throws rather than giving null. hasColumn and attributeIndex test a name
      // without throwing.
      throw new ScriptException("InvalidColumn", "Invalid column name: " + name + ".");
    }
    return columns[index];
  }

  public boolean hasColumn(String name) {
    return attributeIndex(name) >= 0;
  }

  /** The position of the named column, or -1. */
  public int attributeIndex(String name) {
    for (int i = 0; i < columns.length; i++) {
      // When two names differ only in case, the first match wins.
      if (columns[i].getName().equalsIgnoreCase(name)) {
        return i;
      }
    }
    return -1;
  }

  public String getColumnName(int index) {
    return columns[index].getName();
  }

  /** The column's name as the table spells it. */
  public String getColumnName(String name) {
    // Gives the stored spelling: asking for "NAME" on a column named "name" gives "name".
    return getColumn(name).getName();
  }

  /** The column's java.sql.Types type. */
  public int getColumnType(String name) {
    return getColumn(name).getDataType();
  }

  /** True for the table's hash attribute (its primary key). */
  public boolean isHashColumn(int index) {
    return columns[index].isKey();
  }

  public boolean isHashColumn(String name) {
    int index = attributeIndex(name);
    // An unknown name gives false here rather than an exception.
    return index >= 0 && columns[index].isKey();
  }

  public String getCatalogName(int index) {
    return columns[index].getCatalog();
  }

  public String getSchemaName(int index) {
    return columns[index].getSchema();
  }

  public String getTableName(int index) {
    return columns[index].getTableName();
  }

  /** The column's java.sql.Types type. */
  public int getDataType(int index) {
    return columns[index].getDataType();
  }

  /** The column's position in the table, from 1. */
  public int getOrdinal(int index) {
    // Index 0 is ordinal 1.
    return index + 1;
  }

  public boolean isNullable(int index) {
    return columns[index].isNullable();
  }

  public boolean isAutoIncrement(int index) {
    return columns[index].isAutoIncrement();
  }

  /** HarperDB has no foreign keys. */
  public boolean isForeignKey(int index) {
    return false;
  }

  /** The hash attribute's values are unique. */
  public boolean isUnique(int index) {
    return columns[index].isKey();
  }
}
