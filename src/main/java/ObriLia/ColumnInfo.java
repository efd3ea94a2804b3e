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
  /**
   * nullable, caseSensitive and searchable start true for the three-argument constructor; the full
   * constructor sets every flag from its arguments.
   */
  private boolean nullable = true;
  private boolean key;
  private String catalog;
  private String tableAlias;
  private String baseColumn;
  private int sourceType;
  private int precision;
  private int scale;
  private boolean autoIncrement;
  private boolean readOnly;
  private boolean caseSensitive = true;
  private boolean searchable = true;
  private boolean signed;
  private String defaultValue;
  private String description;
  /**
   * getProperty lowercases the name it looks up, so only lowercase keys can be read back through
   * it.
   */
  final Hashtable<String, String> properties = new Hashtable<String, String>();

  /**
   * Starts with no alias and no base column, so getAlias and getBaseColumn fall back to the name.
   */
  public ColumnInfo(String name, int dataType, int columnSize) {
    this.name = name;
    this.dataType = dataType;
    this.columnSize = columnSize;
  }

  /**
   * A column with all it describes: where it comes from (catalog, schema, table, the table's alias
   * and the base column), its name and alias, its java.sql.Types type, the source's own type code
   * (0 for none), size, precision and scale, its flags, default, description and properties.
   */
  public ColumnInfo(String catalog, String schema, String table, String tableAlias, String baseColumn, String name,
      String alias, int dataType, int sourceType, int columnSize, int precision, int scale, boolean nullable,
      boolean key, boolean autoIncrement, boolean readOnly, boolean caseSensitive, boolean searchable,
      boolean signed, String defaultValue, String description, Hashtable<String, String> properties) {
    // Chains to the short constructor for name, type and size, then overwrites the default flags.
    this(name, dataType, columnSize);
    this.catalog = catalog;
    this.schema = schema;
    this.tableName = table;
    this.tableAlias = tableAlias;
    this.baseColumn = baseColumn;
    this.alias = alias;
    this.sourceType = sourceType;
    this.precision = precision;
    this.scale = scale;
    this.nullable = nullable;
    this.key = key;
    this.autoIncrement = autoIncrement;
    this.readOnly = readOnly;
    this.caseSensitive = caseSensitive;
    this.searchable = searchable;
    this.signed = signed;
    this.defaultValue = defaultValue;
    this.description = description;
    // A null table leaves the properties empty; a given table is copied, not shared.
    if (properties != null) {
      this.properties.putAll(properties);
    }
  }

  public String getCatalog() {
    return catalog;
  }

  public String getTableAlias() {
    return tableAlias;
  }

  /** The column of the table the value comes from. */
  public String getBaseColumn() {
    // With no base column, the column's own name is used.
    return baseColumn != null ? baseColumn : name;
  }

  public int getPrecision() {
    return precision;
  }

  public int getScale() {
    return scale;
  }

  public boolean isAutoIncrement() {
    return autoIncrement;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public boolean isCaseSensitive() {
    return caseSensitive;
  }

  public boolean isSearchable() {
    return searchable;
  }

  public boolean isSigned() {
    return signed;
  }

  public String getDefaultValue() {
    return defaultValue;
  }

  public String getDescription() {
    return description;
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

  /**
   * Sets both together; a null schema clears any earlier one.
   */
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
    // Names ignore case because both sides lowercase: "IsArray" is stored and read as "isarray".
    return properties.get(name.toLowerCase());
  }

  public void setProperty(String name, String value) {
    // A null value removes the property, so no entry holds null, which Hashtable would reject.
    if (value == null) {
      properties.remove(name.toLowerCase());
    } else {
      properties.put(name.toLowerCase(), value);
    }
  }

  /** True unless the column is a pseudo column (its IsPseudoColumn property), which a SELECT does not list. */
  public boolean isSelectable() {
    // Read through getProperty, so the property must be stored under "ispseudocolumn".
    return !PlatformUtils.toBoolean(getProperty("IsPseudoColumn"), false);
  }

  /**
   * A copy of the column as the index-th of a result (ColumnInfo keeps no position), read from
   * the table under the alias, from the base column, with the name.
   */
  public static ColumnInfo create(int index, String table, String tableAlias, String baseColumn, String name, ColumnInfo column) {
    // Table, table alias, base column and name come from the arguments; the alias, type, flags and
    // other fields come from column, whose properties are copied into a new table.
    return new ColumnInfo(column.catalog, column.schema, table, tableAlias, baseColumn, name, column.alias, column.dataType,
        column.sourceType, column.columnSize, column.precision, column.scale, column.nullable, column.key,
        column.autoIncrement, column.readOnly, column.caseSensitive, column.searchable, column.signed,
        column.defaultValue, column.description, column.properties);
  }
}
