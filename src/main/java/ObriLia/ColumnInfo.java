package ObriLia;

import java.util.Hashtable;

/**
 * A column of a result or a table: its name, java.sql.Types type and size, where it comes from,
 * and further properties by name (such as IsArray or other:xpath).
 */
public class ColumnInfo {
  private final String name;
  private int dataType;
  private int columnSize;
  private String alias;
  private String tableName;
  private String schema;
  private boolean nullable = true;
  private boolean key;
  private final Hashtable<String, String> properties = new Hashtable<String, String>();

  public ColumnInfo(String name, int dataType, int columnSize) {
    this.name = name;
    this.dataType = dataType;
    this.columnSize = columnSize;
  }

  public String getName() {
    return name;
  }

  /** The name the result shows: the alias when there is one. */
  public String getAlias() {
    return alias != null ? alias : name;
  }

  public void setAlias(String alias) {
    this.alias = alias;
  }

  public int getDataType() {
    return dataType;
  }

  public void setDataType(int dataType) {
    this.dataType = dataType;
  }

  public int getColumnSize() {
    return columnSize;
  }

  public void setColumnSize(int columnSize) {
    this.columnSize = columnSize;
  }

  public String getTableName() {
    return tableName;
  }

  public String getSchema() {
    return schema;
  }

  public void setTable(String schema, String tableName) {
    this.schema = schema;
    this.tableName = tableName;
  }

  public boolean isNullable() {
    return nullable;
  }

  public void setNullable(boolean nullable) {
    this.nullable = nullable;
  }

  public boolean isKey() {
    return key;
  }

  public void setKey(boolean key) {
    this.key = key;
  }

  public String getProperty(String name) {
    return properties.get(name.toLowerCase());
  }

  public void setProperty(String name, String value) {
    if (value == null) {
      properties.remove(name.toLowerCase());
    } else {
      properties.put(name.toLowerCase(), value);
    }
  }
}
