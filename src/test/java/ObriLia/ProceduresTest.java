/*
 * Runs schema and table procedures through Statement.execute with EXEC, EXECUTE and CALL syntax,
 * and through prepareCall's escape syntax. Their effects are then checked through
 * DatabaseMetaData. Each test gets its own connection and a random schema name. exec asserts that
 * the statement produced a result set and leaves it on the first row.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The procedures (EXECUTEOPERATION's DDL and CREATESCHEMA) called with EXEC, CALL and prepareCall. */
class ProceduresTest {
  /**
   * Ten hex characters of a UUID with its dashes removed give each test instance its own schema
   * name.
   */
  final String schema = "proc" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
  Connection connection;

  @BeforeEach
  void connect() throws SQLException {
    connection = DriverManager.getConnection(DriverConnectionTest.BASIC);
  }

  @AfterEach
  void close() throws SQLException {
    connection.close();
  }

  ResultSet exec(String sql) throws SQLException {
    Statement s = connection.createStatement();
    // execute returns true only when the first result is a ResultSet, and the next assertion
    // requires at least one row.
    assertTrue(s.execute(sql));
    ResultSet rs = s.getResultSet();
    assertTrue(rs.next());
    return rs;
  }

  List<String> tables() throws SQLException {
    // Index 2 picks the third column, which in getTables' standard column order is TABLE_NAME.
    return StatementTest.rows(connection.getMetaData().getTables(null, schema, null, null)).stream()
        .map(row -> row.split("\\|")[2]).toList();
  }

  @Test
  void createsAndDropsASchemaAndATable() throws SQLException {
    ResultSet created = exec("EXEC CreateHarperSchema SchemaName = '" + schema + "'");
    assertEquals("true", created.getString("success"));
    assertTrue(created.getString("message").contains(schema), created.getString("message"));
    try (CallableStatement call = connection.prepareCall("{call CreateTable(?, ?, ?)}")) {
      call.setString(1, schema);
      call.setString(2, "dog");
      call.setString(3, "dogid");
      call.execute();
    }
    assertEquals(List.of("dog"), tables());
    // Index 3 is the fourth column, which in getPrimaryKeys' standard column order is COLUMN_NAME.
    assertEquals("dogid", StatementTest.rows(connection.getMetaData().getPrimaryKeys(null, schema, "dog")).get(0).split("\\|")[3]);
    assertEquals("true", exec("CALL DropTable('" + schema + "', 'dog')").getString("success"));
    assertEquals(List.of(), tables());
    exec("EXECUTE DropSchema SchemaName = '" + schema + "'");
    // Dropping the same schema a second time fails with a "does not exist" message.
    SQLException gone = assertThrows(SQLException.class, () -> exec("EXEC DropSchema SchemaName = '" + schema + "'"));
    assertTrue(gone.getMessage().contains("does not exist"), gone.getMessage());
  }

  @Test
  void anUnknownProcedureIsRefused() {
    SQLException e = assertThrows(SQLException.class, () -> exec("EXEC Truncate SchemaName = 'x'"));
    // The unknown name is reported in lower case.
    assertTrue(e.getMessage().contains("Unknown operation name: truncate"), e.getMessage());
  }

  @Test
  void createSchemaWritesAFileNamingTheTablesColumns(@TempDir Path dir) throws Exception {
    exec("EXEC CreateHarperSchema SchemaName = '" + schema + "'");
    try {
      exec("CALL CreateTable('" + schema + "', 'dog', 'id')");
        // The column name "dog name" contains a space; it appears in the file as dog_name, with
        // the original kept in other:attrName.
        MetadataTest.post(connection, "{\"operation\":\"insert\",\"schema\":\"" + schema + "\",\"table\":\"dog\",\"records\":[{\"id\":1,\"dog name\":\"Rex\"}]}");
      Path file = dir.resolve("dogs.xml");
      // Given FileName, the schema is written to that file and the row's result is "success", and
      // the info title comes out as "dogs".
      assertEquals("success", exec("EXEC CreateSchema TableName = 'dog', SchemaName = '" + schema + "', FileName = '" + file + "'").getString("result"));
      String text = Files.readString(file);
      assertTrue(text.contains("<rsb:info title=\"dogs\""), text);
      assertTrue(text.contains("<attr name=\"id\" xs:type=\"int\" key=\"true\""), text);
      assertTrue(text.contains("<attr name=\"dog_name\" xs:type=\"string\" key=\"false\""), text);
      assertTrue(text.contains("other:attrName=\"dog name\""), text);
      // Without FileName, the file content comes back Base64-encoded in filedata, and it also
      // lists the __createdtime__ column.
      String data = exec("EXEC CreateSchema TableName = 'dog', SchemaName = '" + schema + "'").getString("filedata");
      assertTrue(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8).contains("<attr name=\"__createdtime__\""));
    } finally {
      // The schema is dropped in finally, so a failed assertion still cleans up.
      exec("EXEC DropSchema SchemaName = '" + schema + "'");
    }
  }
}
