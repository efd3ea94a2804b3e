package ObriLia;

/**
 * A column or parameter definition as the MySQL protocol describes a field of a prepared statement:
 * schema, table, original table, name, original name, character set, length, field type (253 is
 * VAR_STRING), flags (128 is BINARY) and decimals. The name, length and field type are kept.
 */
final class ColumnDef {
  private final String name;
  private final int length;
  private final int type;

  /**
   * The arguments follow the field order of a column definition; seven of the ten are not stored.
   */
  ColumnDef(String schema, String table, String orgTable, String name, String orgName, int charset, int length, int type,
      int flags, int decimals) {
    this.name = name;
    this.length = length;
    this.type = type;
  }

  public String getName() {
    return name;
  }

  public int getType() {
    return type;
  }

  public int getLength() {
    return length;
  }
}
