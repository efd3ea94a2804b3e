/*
 * Answers JDBC metadata questions for a DriverConnection: capability and limit methods return
 * fixed values, while the catalog queries build their answers from the tables and columns that the
 * connection's data provider reports. tables() and columns() fetch that data, exact() passes
 * literal names on to the provider as a server-side filter, and like() applies the JDBC name
 * patterns locally; getTables does its own listing with the same two helpers. Each query turns its
 * matches into string rows and hands them, with a column list, to result(), which builds an
 * in-memory result set bound to the connection. Catalog arguments are not used; table, column, key
 * and schema rows take their catalog from connection.getCatalog(). Some queries with nothing to
 * report return empty results with the full column set, and others throw
 * SQLFeatureNotSupportedException.
 */
package ObriLia;

import java.sql.*;

/**
 * What a JDBC program learns of the driver and of HarperDB through its connection.
 */
class DriverDatabaseMetaData implements DatabaseMetaData {
  /**
   * Source of the catalog name, the data provider, the URL, the "User" property and the read-only
   * state; every catalog query goes through it, and getConnection returns it.
   */
  private final DriverConnection connection;
  /**
   * A driver instance of its own, read only for version numbers, which serve both the driver and
   * the database version methods.
   */
  private final SqlDriver driver = new SqlDriver();

  /**
   * Column list in the "NAME" or "NAME:code" form that result() parses; the codes are
   * java.sql.Types constants, 5 being SMALLINT, so KEY_SEQ, UPDATE_RULE, DELETE_RULE and
   * DEFERRABILITY are typed as small integers and the rest as text. getImportedKeys and
   * getExportedKeys both use it, with no rows.
   */
  private static final String KEY_COLUMNS = "PKTABLE_CAT,PKTABLE_SCHEM,PKTABLE_NAME,PKCOLUMN_NAME,FKTABLE_CAT,FKTABLE_SCHEM,"
      + "FKTABLE_NAME,FKCOLUMN_NAME,KEY_SEQ:5,UPDATE_RULE:5,DELETE_RULE:5,FK_NAME,PK_NAME,DEFERRABILITY:5";

  DriverDatabaseMetaData(DriverConnection connection) {
    this.connection = connection;
  }

  /** The tables of the connection's data provider that the patterns match. */
  private java.util.List<TableInfo> tables(String schemaPattern, String tablePattern) throws SQLException {
    java.util.List<TableInfo> tables = new java.util.ArrayList<TableInfo>();
    try {
      // Example: schema "dev" with table "dog" takes this branch, but table "dog_2" does not,
      // because exact() counts the underscore as a wildcard and so sends that name through the
      // provider listing below.
      if (exact(schemaPattern) != null && exact(tablePattern) != null) {
        // One named table is asked for as it is, so that HarperDB reports it when it does not exist.
        tables.add(new TableInfo(connection.getCatalog(), schemaPattern, tablePattern, "TABLE", null, null, null));
        return tables;
      }
      // The schema goes to the provider only when it is literal; otherwise null asks for every
      // schema, and the like() checks then apply the real schema and table patterns. A null table
      // pattern matches every table.
      for (TableInfo table : connection.getProvider().getTables(null, exact(schemaPattern), null, null)) {
        if (like(table.getSchema(), schemaPattern) && like(table.getName(), tablePattern)) {
          tables.add(table);
        }
      }
    } catch (SQLException e) {
      // Provider SQLExceptions pass through unchanged; any other exception is wrapped below,
      // keeping the original as cause, so callers only ever see SQLException.
      throw e;
    } catch (Exception e) {
      throw new SQLException(PlatformUtils.getMessage(e), e);
    }
    return tables;
  }

  /** The columns of the connection's data provider for the table. */
  private ColumnInfo[] columns(TableInfo table) throws SQLException {
    try {
      // The TableInfo's catalog, schema and name go to the provider as they are, so an entry built
      // by the shortcut in tables() is looked up by exactly the names the caller passed. The array
      // order becomes ORDINAL_POSITION in getColumns.
      return connection.getProvider().getColumns(table.getCatalog(), table.getSchema(), table.getName());
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw new SQLException(PlatformUtils.getMessage(e), e);
    }
  }

  /** The pattern itself when it has no wildcard, so that the server can filter by it. */
  private static String exact(String pattern) {
    // The regex is true when the text holds a %, _ or backslash anywhere. Example: "orders" comes
    // back unchanged, while "ord%" and "my_table" both give null; a null pattern also gives null,
    // which lets the provider list everything.
    return pattern == null || pattern.matches(".*[%_\\\\].*") ? null : pattern;
  }

  /** Matches a JDBC pattern: % any text, _ one character, \\ escapes; a null pattern matches all. */
  static boolean like(String value, String pattern) {
    // A null pattern returns true before the value is looked at, so even a null value matches it;
    // with any non-null pattern a null value fails at the final check.
    if (pattern == null) {
      return true;
    }
    StringBuilder regex = new StringBuilder();
    for (int i = 0; i < pattern.length(); i++) {
      char c = pattern.charAt(i);
      // A backslash quotes the character after it, and ++i makes the loop skip that character; a
      // lone backslash at the very end fails the length test and falls to the else branch, where
      // it is quoted as a literal backslash.
      if (c == '\\' && i + 1 < pattern.length()) {
        regex.append(java.util.regex.Pattern.quote(String.valueOf(pattern.charAt(++i))));
      } else {
        // Every character other than % and _ is quoted, so regex metacharacters such as . or ( in
        // a name match only themselves. Example: pattern a\_b% becomes quote(a) quote(_) quote(b)
        // .*, which matches "a_bcd" but not "axbcd".
        regex.append(c == '%' ? ".*" : c == '_' ? "." : java.util.regex.Pattern.quote(String.valueOf(c)));
      }
    }
    // String.matches needs the whole value to match, so pattern "ord" does not match "orders"
    // without a trailing %; matching is case-sensitive, and an empty pattern matches only the
    // empty string.
    return value != null && value.matches(regex.toString());
  }

  /** The java.sql.Types type of a detected type name (TableMetadata's names). */
  static int sqlType(String typeName) {
    // A null type name becomes "string", and lower-casing makes "INT" and "int" the same; any name
    // not listed, "string" included, falls through to VARCHAR.
    switch (PlatformUtils.valueOrDefault(typeName, "string").toLowerCase()) {
      case "bool":
        return Types.BOOLEAN;
      case "int":
        return Types.INTEGER;
      case "long":
        return Types.BIGINT;
      // Decimal and double names both map to DOUBLE.
      case "decimal":
      case "double":
        return Types.DOUBLE;
      case "date":
        return Types.DATE;
      case "time":
        return Types.TIME;
      case "datetime":
        return Types.TIMESTAMP;
      default:
        return Types.VARCHAR;
    }
  }

  /**
   * Arrays.asList returns a fixed-size list, so it is copied into an ArrayList; callers start from
   * rows() with no arguments and then add to it.
   */
  private static java.util.List<String[]> rows(String[]... rows) {
    return new java.util.ArrayList<String[]>(java.util.Arrays.asList(rows));
  }

  /** A result over the rows; columns are "NAME" (text) or "NAME:type" with a java.sql.Types code. */
  private ResultSet result(String columns, java.util.List<String[]> rows) {
    // Each entry is split on ":"; without a code the column is VARCHAR. Example: "CARDINALITY:-5"
    // gives a BIGINT column named CARDINALITY. A code that is not a number makes parseInt throw
    // NumberFormatException.
    String[] names = columns.split(",");
    ColumnInfo[] infos = new ColumnInfo[names.length];
    for (int i = 0; i < names.length; i++) {
      String[] nameType = names[i].split(":");
      infos[i] = new ColumnInfo(nameType[0], nameType.length > 1 ? Integer.parseInt(nameType[1]) : Types.VARCHAR, 255);
    }
    // Rows are string arrays whose positions line up with the column list; the values handed in
    // are strings even where a column is declared numeric.
    RowStore store = new RowStore();
    for (String[] row : rows) {
      store.add(row);
    }
    // The row store is wrapped in a ScrollableResultSet tied to this connection and then in a
    // DriverResultSet, which is what callers receive.
    return new DriverResultSet(new ScrollableResultSet(connection, new ResultMeta(infos), store), null);
  }

  @Override
  public boolean allProceduresAreCallable() throws SQLException {
    return false;
  }

  @Override
  public boolean allTablesAreSelectable() throws SQLException {
    return true;
  }

  @Override
  public boolean autoCommitFailureClosesAllResultSets() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionCausesTransactionCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean dataDefinitionIgnoredInTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean deletesAreDetected(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean doesMaxRowSizeIncludeBlobs() throws SQLException {
    return false;
  }

  @Override
  public boolean generatedKeyAlwaysReturned() throws SQLException {
    return false;
  }

  @Override
  public ResultSet getAttributes(String a0, String a1, String a2, String a3) throws SQLException {
    // Catalog queries that are not offered throw SQLFeatureNotSupportedException with the method
    // name as message rather than returning an empty result.
    throw new SQLFeatureNotSupportedException("getAttributes");
  }

  @Override
  public ResultSet getBestRowIdentifier(String a0, String a1, String a2, int a3, boolean a4) throws SQLException {
    throw new SQLFeatureNotSupportedException("getBestRowIdentifier");
  }

  @Override
  public String getCatalogSeparator() throws SQLException {
    return ".";
  }

  @Override
  public String getCatalogTerm() throws SQLException {
    return "catalog";
  }

  @Override
  public ResultSet getCatalogs() throws SQLException {
    // One row holding the connection's catalog, the same value every table, column, key and schema
    // row in this class carries.
    return result("TABLE_CAT", rows(new String[] {connection.getCatalog()}));
  }

  @Override
  public ResultSet getClientInfoProperties() throws SQLException {
    throw new SQLFeatureNotSupportedException("getClientInfoProperties");
  }

  @Override
  public ResultSet getColumnPrivileges(String a0, String a1, String a2, String a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("getColumnPrivileges");
  }

  @Override
  public ResultSet getColumns(String a0, String a1, String a2, String a3) throws SQLException {
    // a0, the catalog, is not used; a1 and a2 are the schema and table patterns handed to
    // tables(), and a3 is the column pattern matched below with like().
    java.util.List<String[]> rows = rows();
    for (TableInfo table : tables(a1, a2)) {
      // position counts every column of the table, matched or not, so ORDINAL_POSITION is the
      // place in the table: with columns id, name and age and pattern "a%" the one row has
      // position 3.
      int position = 0;
      for (ColumnInfo column : columns(table)) {
        String name = column.getName();
        position++;
        if (like(name, a3)) {
          int type = column.getDataType();
          // Key columns are reported as not nullable, NULLABLE "0" and IS_NULLABLE "NO"; other
          // columns get "1" and "YES". COLUMN_SIZE is "2000" and NUM_PREC_RADIX "10" for every
          // type.
          boolean key = column.isKey();
          // The 24 values line up by position with the 24 names in the column list below.
          // TYPE_NAME is the JDBCType name of the code, so 12 gives VARCHAR; JDBCType.valueOf
          // throws IllegalArgumentException for a code it does not know.
          rows.add(new String[] {connection.getCatalog(), table.getSchema(), table.getName(), name, String.valueOf(type),
              JDBCType.valueOf(type).getName(), "2000", null, null, "10", key ? "0" : "1", column.getDescription(),
              null, null, null, null, String.valueOf(position), key ? "NO" : "YES", null, null, null, null, "NO", "NO"});
        }
      }
    }
    // Numeric columns are declared with code 4, INTEGER, and SOURCE_DATA_TYPE with 5, SMALLINT;
    // their values are still the strings built above.
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,DATA_TYPE:4,TYPE_NAME,COLUMN_SIZE:4,BUFFER_LENGTH:4,"
        + "DECIMAL_DIGITS:4,NUM_PREC_RADIX:4,NULLABLE:4,REMARKS,COLUMN_DEF,SQL_DATA_TYPE:4,SQL_DATETIME_SUB:4,CHAR_OCTET_LENGTH:4,"
        + "ORDINAL_POSITION:4,IS_NULLABLE,SCOPE_CATALOG,SCOPE_SCHEMA,SCOPE_TABLE,SOURCE_DATA_TYPE:5,IS_AUTOINCREMENT,IS_GENERATEDCOLUMN", rows);
  }

  @Override
  public Connection getConnection() throws SQLException {
    return connection;
  }

  @Override
  public ResultSet getCrossReference(String a0, String a1, String a2, String a3, String a4, String a5) throws SQLException {
    throw new SQLFeatureNotSupportedException("getCrossReference");
  }

  @Override
  public int getDatabaseMajorVersion() throws SQLException {
    // Database version numbers come from the driver, so these return the same values as
    // getDriverMajorVersion and getDriverMinorVersion.
    return driver.getMajorVersion();
  }

  @Override
  public int getDatabaseMinorVersion() throws SQLException {
    return driver.getMinorVersion();
  }

  @Override
  public String getDatabaseProductName() throws SQLException {
    // Product name, driver name and both version strings are looked up by key in
    // HarperDbDriverInfo; the database and the driver version strings share the "Version" key.
    return HarperDbDriverInfo.getInfo("Datasource");
  }

  @Override
  public String getDatabaseProductVersion() throws SQLException {
    return HarperDbDriverInfo.getInfo("Version");
  }

  @Override
  public int getDefaultTransactionIsolation() throws SQLException {
    // TRANSACTION_NONE agrees with supportsTransactions() returning false and
    // supportsTransactionIsolationLevel accepting only this level.
    return Connection.TRANSACTION_NONE;
  }

  @Override
  public int getDriverMajorVersion() {
    return driver.getMajorVersion();
  }

  @Override
  public int getDriverMinorVersion() {
    return driver.getMinorVersion();
  }

  @Override
  public String getDriverName() throws SQLException {
    return HarperDbDriverInfo.getInfo("Product");
  }

  @Override
  public String getDriverVersion() throws SQLException {
    return HarperDbDriverInfo.getInfo("Version");
  }

  @Override
  public ResultSet getExportedKeys(String a0, String a1, String a2) throws SQLException {
    // No rows, but the full key column set, so a caller can still read the column names and types
    // of the empty result instead of getting an exception.
    return result(KEY_COLUMNS, rows());
  }

  @Override
  public String getExtraNameCharacters() throws SQLException {
    return "";
  }

  @Override
  public ResultSet getFunctionColumns(String a0, String a1, String a2, String a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("getFunctionColumns");
  }

  @Override
  public ResultSet getFunctions(String a0, String a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("getFunctions");
  }

  @Override
  public String getIdentifierQuoteString() throws SQLException {
    // Identifiers are quoted with backticks.
    return "`";
  }

  @Override
  public ResultSet getImportedKeys(String a0, String a1, String a2) throws SQLException {
    return result(KEY_COLUMNS, rows());
  }

  @Override
  public ResultSet getIndexInfo(String a0, String a1, String a2, boolean a3, boolean a4) throws SQLException {
    // Codes 16, 5 and -5 declare BOOLEAN, SMALLINT and BIGINT columns; this result never has rows.
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,NON_UNIQUE:16,INDEX_QUALIFIER,INDEX_NAME,TYPE:5,ORDINAL_POSITION:5,COLUMN_NAME,ASC_OR_DESC,CARDINALITY:-5,PAGES:-5,FILTER_CONDITION", rows());
  }

  @Override
  public int getJDBCMajorVersion() throws SQLException {
    return 4;
  }

  @Override
  public int getJDBCMinorVersion() throws SQLException {
    return 2;
  }

  /**
   * In JDBC a zero from these limit methods means the limit is unknown or absent; every getMax
   * method in this class returns zero.
   */
  @Override
  public int getMaxBinaryLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCatalogNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCharLiteralLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInGroupBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInIndex() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInOrderBy() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxColumnsInTable() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxConnections() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxCursorNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxIndexLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxProcedureNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxRowSize() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxSchemaNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxStatementLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxStatements() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTableNameLength() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxTablesInSelect() throws SQLException {
    return 0;
  }

  @Override
  public int getMaxUserNameLength() throws SQLException {
    return 0;
  }

  @Override
  public String getNumericFunctions() throws SQLException {
    return "";
  }

  @Override
  public ResultSet getPrimaryKeys(String a0, String a1, String a2) throws SQLException {
    java.util.List<String[]> rows = rows();
    // Escapes each %, _ and backslash in the table name so that like() matches it literally:
    // "my_table" becomes my\_table, which matches only "my_table". exact() then returns null for
    // the escaped name, so such names go through the provider listing, while a plain name like
    // "dog" with a literal schema still takes the single-table shortcut. The schema a1 stays a
    // pattern, and a null name stays null to match every table.
    for (TableInfo table : tables(a1, a2 == null ? null : a2.replaceAll("([%_\\\\])", "\\\\$1"))) {
      for (ColumnInfo column : columns(table)) {
        if (column.isKey()) {
          // Each key column gets KEY_SEQ "1" and a null PK_NAME, so a table with two key columns
          // yields two rows both numbered 1.
          rows.add(new String[] {connection.getCatalog(), table.getSchema(), table.getName(), column.getName(), "1", null});
        }
      }
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,COLUMN_NAME,KEY_SEQ:5,PK_NAME", rows);
  }


  @Override
  public ResultSet getProcedureColumns(String a0, String a1, String a2, String a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("getProcedureColumns");
  }

  @Override
  public String getProcedureTerm() throws SQLException {
    return "procedure";
  }

  @Override
  public ResultSet getProcedures(String a0, String a1, String a2) throws SQLException {
    // No rows, in line with supportsStoredProcedures() returning false.
    return result("PROCEDURE_CAT,PROCEDURE_SCHEM,PROCEDURE_NAME,RESERVED1,RESERVED2,RESERVED3,REMARKS,PROCEDURE_TYPE:4,SPECIFIC_NAME", rows());
  }

  @Override
  public ResultSet getPseudoColumns(String a0, String a1, String a2, String a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("getPseudoColumns");
  }

  @Override
  public int getResultSetHoldability() throws SQLException {
    // Agrees with supportsResultSetHoldability, which accepts only this value.
    return ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public RowIdLifetime getRowIdLifetime() throws SQLException {
    return RowIdLifetime.ROWID_UNSUPPORTED;
  }

  @Override
  public String getSQLKeywords() throws SQLException {
    return "";
  }

  @Override
  public int getSQLStateType() throws SQLException {
    return sqlStateSQL;
  }

  @Override
  public String getSchemaTerm() throws SQLException {
    return "schema";
  }

  @Override
  public ResultSet getSchemas() throws SQLException {
    // Null arguments, which like() treats as matching every schema.
    return getSchemas(null, null);
  }

  @Override
  public ResultSet getSchemas(String a0, String a1) throws SQLException {
    java.util.List<String[]> rows = rows();
    // Schema names come from a new SessionContext over this connection on each call; a0, the
    // catalog, is not used, and a1 is matched locally with like().
    for (String schema : new SessionContext(connection).getSchemas()) {
      if (like(schema, a1)) {
        // Values go schema first, catalog second, in the order of the column list below.
        rows.add(new String[] {schema, connection.getCatalog()});
      }
    }
    return result("TABLE_SCHEM,TABLE_CATALOG", rows);
  }

  @Override
  public String getSearchStringEscape() throws SQLException {
    // The backslash reported here is the escape that like() and exact() honour.
    return "\\";
  }

  @Override
  public String getStringFunctions() throws SQLException {
    return "";
  }

  @Override
  public ResultSet getSuperTables(String a0, String a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSuperTables");
  }

  @Override
  public ResultSet getSuperTypes(String a0, String a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("getSuperTypes");
  }

  @Override
  public String getSystemFunctions() throws SQLException {
    return "";
  }

  @Override
  public ResultSet getTablePrivileges(String a0, String a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("getTablePrivileges");
  }

  @Override
  public ResultSet getTableTypes() throws SQLException {
    // The only table type, the same one that tables() gives its shortcut entries.
    return result("TABLE_TYPE", rows(new String[] {"TABLE"}));
  }

  @Override
  public ResultSet getTables(String a0, String a1, String a2, String[] a3) throws SQLException {
    // Reads the provider directly rather than through tables(), so it never takes the single-table
    // shortcut; a3, the table types, goes to the provider as given, and a0 is not used.
    java.util.List<String[]> rows = rows();
    try {
      for (TableInfo table : connection.getProvider().getTables(null, exact(a1), null, a3)) {
        if (like(table.getSchema(), a1) && like(table.getName(), a2)) {
          // TABLE_TYPE comes from the provider's TableInfo; REMARKS and the type and
          // self-reference columns are always null.
          rows.add(new String[] {connection.getCatalog(), table.getSchema(), table.getName(), table.getType(), null, null, null, null, null, null});
        }
      }
    } catch (Exception e) {
      // Every exception, an SQLException from the provider included, is wrapped in a new
      // SQLException with the original as cause.
      throw new SQLException(PlatformUtils.getMessage(e), e);
    }
    return result("TABLE_CAT,TABLE_SCHEM,TABLE_NAME,TABLE_TYPE,REMARKS,TYPE_CAT,TYPE_SCHEM,TYPE_NAME,SELF_REFERENCING_COL_NAME,REF_GENERATION", rows);
  }

  @Override
  public String getTimeDateFunctions() throws SQLException {
    return "";
  }

  @Override
  public ResultSet getTypeInfo() throws SQLException {
    throw new SQLFeatureNotSupportedException("getTypeInfo");
  }

  @Override
  public ResultSet getUDTs(String a0, String a1, String a2, int[] a3) throws SQLException {
    throw new SQLFeatureNotSupportedException("getUDTs");
  }

  @Override
  public String getURL() throws SQLException {
    return connection.getUrl();
  }

  @Override
  public String getUserName() throws SQLException {
    // The user name is the connection's "User" property.
    return connection.getProperty("User");
  }

  @Override
  public ResultSet getVersionColumns(String a0, String a1, String a2) throws SQLException {
    throw new SQLFeatureNotSupportedException("getVersionColumns");
  }

  @Override
  public boolean insertsAreDetected(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean isCatalogAtStart() throws SQLException {
    return false;
  }

  @Override
  public boolean isReadOnly() throws SQLException {
    // Reads the connection's read-only state on each call.
    return connection.isReadOnly();
  }

  @Override
  public boolean isWrapperFor(Class<?> a0) throws SQLException {
    // Only this object itself counts; there is no inner object to look through.
    return a0.isInstance(this);
  }

  @Override
  public boolean locatorsUpdateCopy() throws SQLException {
    return false;
  }

  @Override
  public boolean nullPlusNonNullIsNull() throws SQLException {
    // Nulls sort low, with the start, end and high variants all false.
    return true;
  }

  @Override
  public boolean nullsAreSortedAtEnd() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedAtStart() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedHigh() throws SQLException {
    return false;
  }

  @Override
  public boolean nullsAreSortedLow() throws SQLException {
    return true;
  }

  @Override
  public boolean othersDeletesAreVisible(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean othersInsertsAreVisible(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean othersUpdatesAreVisible(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean ownDeletesAreVisible(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean ownInsertsAreVisible(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean ownUpdatesAreVisible(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesLowerCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesMixedCaseIdentifiers() throws SQLException {
    // Quoted and unquoted identifiers are both reported as stored in mixed case, with the upper-
    // and lower-case variants false.
    return true;
  }

  @Override
  public boolean storesMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean storesUpperCaseIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean storesUpperCaseQuotedIdentifiers() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92EntryLevelSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92FullSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsANSI92IntermediateSQL() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsAlterTableWithAddColumn() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsAlterTableWithDropColumn() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsBatchUpdates() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsCatalogsInDataManipulation() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInProcedureCalls() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCatalogsInTableDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsColumnAliasing() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsConvert() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsConvert(int a0, int a1) throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCoreSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsCorrelatedSubqueries() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsDataDefinitionAndDataManipulationTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsDataManipulationTransactionsOnly() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsDifferentTableCorrelationNames() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExpressionsInOrderBy() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsExtendedSQLGrammar() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsFullOuterJoins() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsGetGeneratedKeys() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupBy() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsGroupByBeyondSelect() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsGroupByUnrelated() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsIntegrityEnhancementFacility() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsLikeEscapeClause() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsLimitedOuterJoins() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMinimumSQLGrammar() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMixedCaseIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMixedCaseQuotedIdentifiers() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsMultipleOpenResults() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleResultSets() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsMultipleTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNamedParameters() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsNonNullableColumns() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenCursorsAcrossCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenCursorsAcrossRollback() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossCommit() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOpenStatementsAcrossRollback() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsOrderByUnrelated() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsOuterJoins() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsPositionedDelete() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsPositionedUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsResultSetConcurrency(int a0, int a1) throws SQLException {
    // Only the forward-only, read-only pair returns true, and supportsResultSetType likewise
    // accepts only TYPE_FORWARD_ONLY.
    return a0 == ResultSet.TYPE_FORWARD_ONLY && a1 == ResultSet.CONCUR_READ_ONLY;
  }

  @Override
  public boolean supportsResultSetHoldability(int a0) throws SQLException {
    return a0 == ResultSet.HOLD_CURSORS_OVER_COMMIT;
  }

  @Override
  public boolean supportsResultSetType(int a0) throws SQLException {
    return a0 == ResultSet.TYPE_FORWARD_ONLY;
  }

  @Override
  public boolean supportsSavepoints() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInDataManipulation() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSchemasInIndexDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInPrivilegeDefinitions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInProcedureCalls() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSchemasInTableDefinitions() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsSelectForUpdate() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStatementPooling() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredFunctionsUsingCallSyntax() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsStoredProcedures() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInComparisons() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInExists() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInIns() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsSubqueriesInQuantifieds() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsTableCorrelationNames() throws SQLException {
    return true;
  }

  @Override
  public boolean supportsTransactionIsolationLevel(int a0) throws SQLException {
    // Only TRANSACTION_NONE, the level getDefaultTransactionIsolation reports.
    return a0 == Connection.TRANSACTION_NONE;
  }

  @Override
  public boolean supportsTransactions() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsUnion() throws SQLException {
    return false;
  }

  @Override
  public boolean supportsUnionAll() throws SQLException {
    return false;
  }

  @Override
  public <T> T unwrap(Class<T> a0) throws SQLException {
    // Any class this object is not an instance of throws, with the class name in the message.
    if (!a0.isInstance(this)) {
      throw new SQLException("Not a wrapper for " + a0.getName());
    }
    return a0.cast(this);
  }

  @Override
  public boolean updatesAreDetected(int a0) throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFilePerTable() throws SQLException {
    return false;
  }

  @Override
  public boolean usesLocalFiles() throws SQLException {
    return false;
  }
}
