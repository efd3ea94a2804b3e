package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Base64;
import java.util.UUID;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The EXECUTEOPERATION (HarperDbDdlOperation) and CREATESCHEMA ops, against the HarperDB stand-in. */
class ProceduresTest {
  static final String URL = "jdbc:harperdb:Server=127.0.0.1;Port=" + System.getenv().getOrDefault("HDB_PORT", "9925")
      + ";User=" + System.getenv().getOrDefault("HDB_USER", "admin")
      + ";Password=" + System.getenv().getOrDefault("HDB_PASSWORD", "password");
  final String schema = "proc" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
  Connection connection;
  DriverConnection driver;

  @BeforeEach
  void connect() throws SQLException {
    connection = DriverManager.getConnection(URL);
    driver = connection.unwrap(DriverConnection.class);
  }

  @AfterEach
  void close() throws SQLException {
    connection.close();
  }

  Vector ddl(String operation, String table, String primaryKey) throws SQLException {
    ResultItemData input = new ResultItemData();
    input.setValue("operationname", operation);
    input.setValue("SchemaName", schema);
    input.setValue("TableName", table);
    input.setValue("PrimaryKey", primaryKey);
    return driver.run(new HarperDbDdlOperation(), input);
  }

  ResultItemData post(String json) throws SQLException {
    ResultItemData input = new ResultItemData();
    input.setValue("requestdata", json);
    return (ResultItemData) driver.run(new JsonRequestCommand(), input).get(0);
  }

  @Test
  void createsAndDropsASchemaAndATable() throws SQLException {
    ResultItemData created = (ResultItemData) ddl("CreateHarperSchema", null, null).get(0);
    assertEquals("true", created.getValue("success"));
    assertTrue(created.getValue("message").contains(schema), created.getValue("message"));
    ddl("createtable", "dog", "dogid");
    String describe = "{\"operation\":\"describe_table\",\"schema\":\"" + schema + "\",\"table\":\"dog\"}";
    assertEquals("dogid", post(describe).getValue("hash_attribute"));
    assertEquals("true", ((ResultItemData) ddl("droptable", "dog", null).get(0)).getValue("success"));
    assertThrows(SQLException.class, () -> post(describe));
    ddl("dropschema", null, null);
    SQLException e = assertThrows(SQLException.class, () -> post("{\"operation\":\"describe_schema\",\"schema\":\"" + schema + "\"}"));
    assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
  }

  @Test
  void anUnknownOperationIsRefused() {
    SQLException e = assertThrows(SQLException.class, () -> ddl("truncate", "dog", null));
    assertTrue(e.getMessage().contains("Unknown operation name: truncate"), e.getMessage());
  }

  @Test
  void createSchemaWritesAFileNamingTheTablesColumns(@TempDir Path dir) throws Exception {
    ddl("createharperschema", null, null);
    try {
      ddl("createtable", "dog", "id");
      post("{\"operation\":\"insert\",\"schema\":\"" + schema + "\",\"table\":\"dog\",\"records\":[{\"id\":1,\"dog name\":\"Rex\"}]}");
      ResultItemData input = new ResultItemData();
      input.setValue("SchemaName", schema);
      input.setValue("TableName", "dog");
      input.setValue("FileName", dir.resolve("dogs.xml").toString());
      assertEquals("success", ((ResultItemData) driver.run(new CreateSchemaOperation(), input).get(0)).getValue("result"));
      String text = Files.readString(dir.resolve("dogs.xml"));
      assertTrue(text.contains("<rsb:info title=\"dogs\""), text);
      assertTrue(text.contains("<attr name=\"id\" xs:type=\"int\" key=\"true\""), text);
      assertTrue(text.contains("<attr name=\"dog_name\" xs:type=\"string\" key=\"false\""), text);
      assertTrue(text.contains("other:attrName=\"dog name\""), text);
      input.clear("FileName");
      String data = ((ResultItemData) driver.run(new CreateSchemaOperation(), input).get(0)).getValue("filedata");
      assertTrue(new String(Base64.getDecoder().decode(data), StandardCharsets.UTF_8).contains("<attr name=\"__createdtime__\""));
    } finally {
      ddl("dropschema", null, null);
    }
  }
}
