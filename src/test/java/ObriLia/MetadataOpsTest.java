package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The SYSSCHEMAS, SYSTABLES and SYSTABLECOLUMNS procedures against the HarperDB stand-in. */
class MetadataOpsTest {
  static final String URL = "jdbc:harperdb:Server=127.0.0.1;Port=" + System.getenv().getOrDefault("HDB_PORT", "9925")
      + ";User=" + System.getenv().getOrDefault("HDB_USER", "admin")
      + ";Password=" + System.getenv().getOrDefault("HDB_PASSWORD", "password");
  static final String SUFFIX = UUID.randomUUID().toString().substring(0, 8);
  static final String DEV = "dev_" + SUFFIX;
  static final String OTHER = "other_" + SUFFIX;
  static Connection connection;

  /** Runs the op with the inputs (name, value, name, value ...) and returns the items it pushed. */
  static Vector run(ItemKey op, String... inputs) throws SQLException {
    ResultItemData input = new ResultItemData();
    for (int i = 0; i < inputs.length; i += 2) {
      input.setValue(inputs[i], inputs[i + 1]);
    }
    return connection.unwrap(DriverConnection.class).run(op, input);
  }

  static void post(String json) throws SQLException {
    run(new JsonRequestCommand(), "requestdata", json);
  }

  /** The values of the names in each pushed item, joined with ".". */
  static List<String> values(Vector items, String... names) {
    List<String> rows = new ArrayList<>();
    for (Object item : items) {
      StringBuilder row = new StringBuilder();
      for (String name : names) {
        row.append(row.length() > 0 ? "." : "").append(((ResultItemData) item).getValue(name));
      }
      rows.add(row.toString());
    }
    return rows;
  }

  @BeforeAll
  static void createSchemas() throws SQLException {
    connection = DriverManager.getConnection(URL);
    post("{\"operation\":\"create_schema\",\"schema\":\"" + DEV + "\"}");
    post("{\"operation\":\"create_schema\",\"schema\":\"" + OTHER + "\"}");
    for (String table : new String[] {DEV + "\",\"table\":\"dog", DEV + "\",\"table\":\"cat", OTHER + "\",\"table\":\"bird"}) {
      post("{\"operation\":\"create_table\",\"schema\":\"" + table + "\",\"hash_attribute\":\"id\"}");
    }
    post("{\"operation\":\"insert\",\"schema\":\"" + DEV + "\",\"table\":\"dog\",\"records\":["
        + "{\"id\":1,\"name\":\"Penny\",\"age\":5,\"owner\":{\"city\":\"Denver\",\"zip\":\"80202\"}},"
        + "{\"id\":2,\"name\":\"Kato\",\"age\":3,\"owner\":{\"city\":\"Boulder\",\"zip\":\"80301\"}}]}");
  }

  @AfterAll
  static void dropSchemas() throws SQLException {
    try {
      post("{\"operation\":\"drop_schema\",\"schema\":\"" + DEV + "\"}");
      post("{\"operation\":\"drop_schema\",\"schema\":\"" + OTHER + "\"}");
    } finally {
      connection.close();
    }
  }

  @Test
  void sysSchemasPushesOneItemPerSchema() throws SQLException {
    List<String> schemas = values(run(new SysSchemasProcedure()), "BaseSchemaName");
    assertTrue(schemas.contains(DEV) && schemas.contains(OTHER), schemas.toString());
  }

  @Test
  void sysTablesPushesSchemaAndTablePairsOfAllSchemasOrOfOne() throws SQLException {
    List<String> all = values(run(new SysTablesProcedure()), "schemaname", "tablename");
    assertTrue(all.containsAll(List.of(DEV + ".dog", DEV + ".cat", OTHER + ".bird")), all.toString());
    assertEquals(List.of(DEV + ".dog", DEV + ".cat"), values(run(new SysTablesProcedure(), "schema", DEV), "schemaname", "tablename"));
  }

  @Test
  void sysTableColumnsPushesTheColumnsWithScannedTypesAndFlattensObjects() throws SQLException {
    Vector columns = run(new SysTableColumnsProcedure(), "schema", DEV, "tablename", "dog");
    assertEquals(List.of("__createdtime__", "__updatedtime__", "age", "id", "name", "owner"), values(columns, "ColumnName"));
    Map<String, String> described = new HashMap<>();
    for (String row : values(columns, "ColumnName", "TableName", "DataTypeName", "IsKey", "Required", "IsReadOnly")) {
      described.put(row.substring(0, row.indexOf('.')), row);
    }
    assertEquals("id.dog.int.true.false.false", described.get("id"));
    assertEquals("name.dog.string.false.false.false", described.get("name"));
    assertEquals("owner.dog.string.false.false.false", described.get("owner"));

    Vector flattened = run(new SysTableColumnsProcedure(), "schema", DEV, "tablename", "dog", "flattenobjects", "true");
    assertEquals(List.of("__createdtime__", "__updatedtime__", "age", "id", "name", "owner.city", "owner.zip"),
        values(flattened, "ColumnName"));
    assertEquals("string", ((ResultItemData) flattened.get(5)).getValue("DataTypeName"));
  }

  @Test
  void sysTableColumnsReportsAnUnknownTableWithTheServersMessage() {
    SQLException e = assertThrows(SQLException.class, () -> run(new SysTableColumnsProcedure(), "schema", DEV, "tablename", "nope"));
    assertTrue(e.getMessage().contains("Table '" + DEV + ".nope' does not exist"), e.getMessage());
  }
}
