/*
 * Creates two uniquely named schemas, three tables and two rows once for the class. It then checks
 * what the driver reports about them through DatabaseMetaData and its sys_ tables, covering schema
 * and table filters, flattened object columns, the metadata cache, and errors. The tests share the
 * static connection that BeforeAll opens and AfterAll closes. post and rows are also used by other
 * test classes to set up data and compare results.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Schemas, tables and columns through DatabaseMetaData and the sys_* tables, against the HarperDB stand-in. */
class MetadataTest {
  /**
   * One suffix is shared by both names, so a pattern like "dev%" picks out DEV and not OTHER.
   */
  static final String SUFFIX = UUID.randomUUID().toString().substring(0, 8);
  static final String DEV = "dev" + SUFFIX;
  static final String OTHER = "other" + SUFFIX;
  /**
   * Opened in createSchemas and closed in dropSchemas, so it is open for every test in between.
   */
  static Connection connection;

  /** Posts an operation to HarperDB through the connection. */
  static void post(Connection connection, String json) throws SQLException {
    // The JSON is passed as the requestdata input of JsonRequestCommand, and nothing from the
    // reply is returned to the caller.
    ResultItemData input = new ResultItemData();
    input.setValue("requestdata", json);
    connection.unwrap(DriverConnection.class).run(new JsonRequestCommand(), input);
  }

  /** The named columns of each row, joined with ".". */
  static List<String> rows(ResultSet rs, String... names) throws SQLException {
    // Reads to the end of the result set. With names "A" and "B", a row holding x and y becomes
    // "x.y", and a null column is appended as "null".
    List<String> rows = new ArrayList<>();
    while (rs.next()) {
      StringBuilder row = new StringBuilder();
      for (String name : names) {
        row.append(row.length() > 0 ? "." : "").append(rs.getString(name));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  @BeforeAll
  static void createSchemas() throws SQLException {
    connection = DriverManager.getConnection(DriverConnectionTest.BASIC);
    post(connection, "{\"operation\":\"create_schema\",\"schema\":\"" + DEV + "\"}");
    post(connection, "{\"operation\":\"create_schema\",\"schema\":\"" + OTHER + "\"}");
    // Each entry holds the schema name followed by the opening of the table field, so the template
    // below closes a complete object. For example, DEV plus the "dog" entry gives schema DEV,
    // table dog and hash_attribute id.
    for (String table : new String[] {DEV + "\",\"table\":\"dog", DEV + "\",\"table\":\"cat", OTHER + "\",\"table\":\"bird"}) {
      post(connection, "{\"operation\":\"create_table\",\"schema\":\"" + table + "\",\"hash_attribute\":\"id\"}");
    }
    // owner is a nested object, which shows up as one VARCHAR column when unflattened and as
    // owner.city and owner.zip when FlattenObjects is set.
    post(connection, "{\"operation\":\"insert\",\"schema\":\"" + DEV + "\",\"table\":\"dog\",\"records\":["
        + "{\"id\":1,\"name\":\"Penny\",\"age\":5,\"owner\":{\"city\":\"Denver\",\"zip\":\"80202\"}},"
        + "{\"id\":2,\"name\":\"Kato\",\"age\":3,\"owner\":{\"city\":\"Boulder\",\"zip\":\"80301\"}}]}");
  }

  @AfterAll
  static void dropSchemas() throws SQLException {
    // Both drops sit in the try block, so the shared connection closes even if a drop fails.
    try {
      post(connection, "{\"operation\":\"drop_schema\",\"schema\":\"" + DEV + "\"}");
      post(connection, "{\"operation\":\"drop_schema\",\"schema\":\"" + OTHER + "\"}");
    } finally {
      connection.close();
    }
  }

  @Test
  void listsSchemasAndTablesWithTheirFilters() throws SQLException {
    DatabaseMetaData meta = connection.getMetaData();
    List<String> schemas = rows(meta.getSchemas(), "TABLE_SCHEM");
    assertTrue(schemas.contains(DEV) && schemas.contains(OTHER), schemas.toString());
    // containsAll is used because the server may also hold schemas from elsewhere.
    List<String> all = rows(meta.getTables(null, null, "%", new String[] {"TABLE"}), "TABLE_SCHEM", "TABLE_NAME", "TABLE_TYPE");
    assertTrue(all.containsAll(List.of(DEV + ".dog.TABLE", DEV + ".cat.TABLE", OTHER + ".bird.TABLE")), all.toString());
    // A null table pattern lists every table of DEV, and dog is expected before cat.
    assertEquals(List.of(DEV + ".dog", DEV + ".cat"), rows(meta.getTables(null, DEV, null, null), "TABLE_SCHEM", "TABLE_NAME"));
    // "dev%" and "c_t" are LIKE patterns, where % matches any run of characters and _ matches
    // exactly one, so only cat in DEV matches.
    assertEquals(List.of(DEV + ".cat"), rows(meta.getTables("HarperDB", "dev%", "c_t", null), "TABLE_SCHEM", "TABLE_NAME"));
  }

  @Test
  void columnsCarryScannedTypesKeysAndFlattenedObjects() throws SQLException {
    DatabaseMetaData meta = connection.getMetaData();
    // Columns come sorted by name: the two system time columns as BIGINT, numbers as INTEGER, and
    // the nested owner object as one VARCHAR.
    assertEquals(List.of("__createdtime__." + Types.BIGINT, "__updatedtime__." + Types.BIGINT, "age." + Types.INTEGER,
        "id." + Types.INTEGER, "name." + Types.VARCHAR, "owner." + Types.VARCHAR),
        rows(meta.getColumns(null, DEV, "dog", null), "COLUMN_NAME", "DATA_TYPE"));
    assertEquals(List.of("id"), rows(meta.getPrimaryKeys(null, DEV, "dog"), "COLUMN_NAME"));
    try (Connection flat = DriverManager.getConnection(DriverConnectionTest.BASIC + ";FlattenObjects=true")) {
      // When flattened, zip values written as digit strings are reported as INTEGER, while city
      // stays VARCHAR.
      assertEquals(List.of("owner.city.VARCHAR", "owner.zip.INTEGER"),
          rows(flat.getMetaData().getColumns(null, DEV, "dog", "owner%"), "COLUMN_NAME", "TYPE_NAME"));
    }
  }

  @Test
  void anUnknownTableIsReportedWithTheServersMessage() {
    SQLException e = assertThrows(SQLException.class, () -> connection.getMetaData().getColumns(null, DEV, "nope", null));
    assertTrue(e.getMessage().contains("Table '" + DEV + ".nope' does not exist"), e.getMessage());
  }

  static List<String> query(Connection c, String sql) throws SQLException {
    try (java.sql.Statement s = c.createStatement()) {
      // StatementTest.rows joins a row's columns with "|", as the expected values in these tests
      // show.
      return StatementTest.rows(s.executeQuery(sql));
    }
  }

  @Test
  void systemTablesGiveTheServersTablesAndColumns() throws SQLException {
    assertTrue(query(connection, "SELECT SchemaName FROM sys_schemas").containsAll(List.of(DEV, OTHER)));
    assertEquals(List.of("cat", "dog"), query(connection, "SELECT TableName FROM sys_tables WHERE SchemaName = '" + DEV + "' ORDER BY TableName"));
    // The time and owner columns are excluded so the list stays fixed; 4 is INTEGER and 12 is
    // VARCHAR.
    assertEquals(List.of("age|4", "id|4", "name|12"),
        query(connection, "SELECT ColumnName, DataType FROM sys_tablecolumns WHERE SchemaName = '" + DEV + "' AND TableName = 'dog' AND ColumnName NOT LIKE '%time%' AND ColumnName <> 'owner' ORDER BY ColumnName"));
    assertEquals(List.of(DEV + "|dog|id"), query(connection, "SELECT SchemaName, TableName, ColumnName FROM sys_primarykeys WHERE SchemaName = '" + DEV + "' AND TableName = 'dog'"));
    // System tables are named without case.
    assertEquals(List.of("cat", "dog"), query(connection, "SELECT TableName FROM SYS_TABLES WHERE SchemaName = '" + DEV + "' ORDER BY TableName"));
    assertEquals(List.of("TABLE"), query(connection, "SELECT * FROM sys_tabletypes"));
  }

  @Test
  void systemTablesGiveTheDriversProceduresPropertiesAndInformation() throws SQLException {
    assertEquals(List.of("SchemaName|1", "TableName|2", "PrimaryKey|3", "Residence|4"),
        query(connection, "SELECT ColumnName, Ordinal FROM sys_procedureparameters WHERE ProcedureName = 'CreateTable' ORDER BY Ordinal"));
    assertEquals(List.of("CreateSchema|Creates a schema file for the specified table."),
        query(connection, "SELECT ProcedureName, Description FROM sys_procedures WHERE ProcedureName = 'CreateSchema'"));
    // Sorted by name, AuthScheme comes before Password, and the password's value is masked.
    assertEquals(List.of("Basic", "*****"), query(connection, "SELECT Value FROM sys_connection_props WHERE Name IN ('AuthScheme', 'Password') ORDER BY Name"));
    assertEquals(List.of(HarperDbDriverInfo.getInfo("Version")), query(connection, "SELECT Version FROM sys_information"));
    assertTrue(query(connection, "SELECT VALUE FROM sys_sqlinfo WHERE NAME = 'LocalFunctions'").get(0).contains("ASIN"));
    assertEquals("The table [sys_nope] does not exist.", assertThrows(SQLException.class, () -> query(connection, "SELECT * FROM sys_nope")).getMessage());
  }

  @Test
  void filtersRestrictTheTablesAndTheMetadataCacheAnswersOnceRead() throws SQLException {
    // Tables and BrowsableSchemas each narrow what is listed, through both DatabaseMetaData and
    // sys_tables.
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";Tables=dog;BrowsableSchemas=" + DEV)) {
      assertEquals(List.of(DEV + ".dog"), rows(c.getMetaData().getTables(null, null, "%", null), "TABLE_SCHEM", "TABLE_NAME"));
      assertEquals(List.of("dog"), query(c, "SELECT TableName FROM sys_tables"));
      assertEquals(List.of(DEV), rows(c.getMetaData().getSchemas(), "TABLE_SCHEM"));
    }
    try (Connection c = DriverManager.getConnection(DriverConnectionTest.BASIC + ";CacheMetadata=true")) {
      List<String> columns = rows(c.getMetaData().getColumns(null, OTHER, "bird", null), "COLUMN_NAME");
      // The insert adds a wings column to bird after the cached connection has read its columns,
      // and it goes through the shared connection.
      post(connection, "{\"operation\":\"insert\",\"schema\":\"" + OTHER + "\",\"table\":\"bird\",\"records\":[{\"id\":1,\"wings\":2}]}");
      // With CacheMetadata set, the second lookup repeats the first answer instead of seeing the
      // new column.
      assertEquals(columns, rows(c.getMetaData().getColumns(null, OTHER, "bird", null), "COLUMN_NAME"));
      assertTrue(!columns.contains("wings"));
    }
    // The shared connection, which has no cache, does see the new column.
    assertTrue(rows(connection.getMetaData().getColumns(null, OTHER, "bird", null), "COLUMN_NAME").contains("wings"));
  }
}
