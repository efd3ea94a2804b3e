/*
 * Writes table (.rsd), template (.rst) and procedure (.rsb) files into a temporary folder and
 * opens connections whose Location points there. The tests check three things: tables defined by
 * files are listed and queried, a procedure renders a template through formatters and calls
 * another op, and faulty files are refused with the message of the keyword or formatter that
 * failed. Each test gets its own folder from the TempDir field, and the connections that read the
 * files are opened after the files are written.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.UUID;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Tables and procedures that the script files in Location define (MetadataCatalog, the script engine, rsb:render). */
class LocationScriptTest {
  /**
   * The procedure body is wrapped in an rsb:script element with its namespace declaration, and
   * String.format fills in the body through %s.
   */
  static final String SCRIPT = "<rsb:script xmlns:rsb=\"http://www.quillon.example/ns?RsbOps/v2/\">\n%s\n</rsb:script>\n";
  @TempDir
  Path dir;

  Connection connect() throws SQLException {
    // Location is appended to the basic connection string, so the server settings stay those of
    // DriverConnectionTest.BASIC.
    return DriverManager.getConnection(DriverConnectionTest.BASIC + ";Location=" + dir);
  }

  /**
   * Moves to the first row and fails the test when there is none, so callers can read columns
   * straight away. The statement and result set are left to close with their connection.
   */
  ResultSet exec(Connection c, String sql) throws SQLException {
    ResultSet rs = c.createStatement().executeQuery(sql);
    assertTrue(rs.next());
    return rs;
  }

  void write(String file, String text) throws Exception {
    Files.writeString(dir.resolve(file), text);
  }

  @Test
  void aTableFileThatCreateSchemaWroteIsListedAndRead() throws Exception {
    // A random ten-character suffix keeps this schema apart from others on the same server, and
    // the finally block drops it.
    String schema = "loc" + UUID.randomUUID().toString().replace("-", "").substring(0, 10);
    try (Connection c = connect()) {
      exec(c, "EXEC CreateHarperSchema SchemaName = '" + schema + "'");
      try {
        exec(c, "CALL CreateTable('" + schema + "', 'dog', 'id')");
        MetadataTest.post(c, "{\"operation\":\"insert\",\"schema\":\"" + schema + "\",\"table\":\"dog\",\"records\":[{\"id\":1,\"dog name\":\"Rex\"}]}");
        // CreateSchema writes dog.rsd for the table as the server describes it, and puppy.rsd is
        // then derived from that file.
        exec(c, "EXEC CreateSchema TableName = 'dog', SchemaName = '" + schema + "', FileName = '" + dir.resolve("dog.rsd") + "'");
        // The same table under another name, and a table the file has lost a column of.
        write("puppy.rsd", Files.readString(dir.resolve("dog.rsd")).replaceAll("(?s)\\s*<attr name=\"__\\w+\"[^>]*/>", ""));
        try (Connection location = connect()) {
          // The regex on the line before removes every attr element whose name starts and ends
          // with double underscores. Both files are read as tables of the schema.
          assertEquals(List.of("dog", "puppy"), MetadataTest.rows(location.getMetaData().getTables(null, schema, "%", null), "TABLE_NAME"));
          // The column "dog name" is listed as dog_name, and types come back as java.sql.Types
          // codes (12 for VARCHAR, 4 for INTEGER). The SELECT below still reads the value by its
          // name with the space.
          assertEquals(List.of("dog_name.12.YES", "id.4.NO"), MetadataTest.rows(location.getMetaData().getColumns(null, schema, "puppy", "%"),
              "COLUMN_NAME", "DATA_TYPE", "IS_NULLABLE"));
          assertTrue(MetadataTest.rows(location.getMetaData().getColumns(null, schema, "dog", "%"), "COLUMN_NAME").contains("dog_name"));
          ResultSet rows = exec(location, "SELECT * FROM puppy");
          assertEquals("Rex", rows.getString("dog name"));
          // A schema-qualified name reaches the table written by CreateSchema as well.
          assertEquals("1", exec(location, "SELECT id FROM " + schema + ".dog").getString("id"));
        }
      } finally {
        exec(c, "EXEC DropSchema SchemaName = '" + schema + "'");
      }
    }
  }

  @Test
  void aProcedureFileRendersATemplateThroughTheFormatters() throws Exception {
    // Expected result "bbc;yes;/data/in;FF": replacing a with b in "abc" gives "bbc", "abc" starts
    // with "ab" so the result is yes, the directory of /data/in/dog.rsd is /data/in, and n falls
    // back to its default 255, which is FF in base 16.
    write("formats.rst", "[x | replace('a', 'b')];[x | startswith('ab', 'yes', 'no')];[path | directoryname()];[n | radix(16)]");
    // list.v gets the values "a" and "b" (replacing "abc" with "b" in x = "abc"), so
    // arrayfind('b') reports "2", its position counted from one. connected copies the success
    // output of the TESTCONNECTION call.
    write("Formats.rsb", String.format(SCRIPT, "<rsb:info title='Formats'><input name='x' required='true'/><input name='n' default='255'/></rsb:info>\n"
        + "<rsb:set attr='list.v#1' value='a'/><rsb:set attr='list.v#2' value='[x | replace(\"abc\", \"b\")]'/>\n"
        + "<rsb:render template='formats.rst' in='_input' to='out.text'/>\n"
        + "<rsb:set attr='out.found' value=\"[list.v | arrayfind('b')]\"/>\n"
        + "<rsb:call op='RSSBUS.HARPERDBADOOPS.TESTCONNECTION' out='t'><rsb:set attr='out.connected' value='[t.success]'/></rsb:call>"
        + "<rsb:push item='out'/>"));
    try (Connection c = connect()) {
      ResultSet rs = exec(c, "EXEC Formats x = 'abc', path = '/data/in/dog.rsd'");
      assertEquals("bbc;yes;/data/in;FF", rs.getString("text"));
      assertEquals("2", rs.getString("found"));
      assertEquals("true", rs.getString("connected"));
      // Leaving out x, which the info block marks required, must fail with the message of that
      // check.
      SQLException missing = assertThrows(SQLException.class, () -> exec(c, "EXEC Formats path = 'a'"));
      assertTrue(missing.getMessage().contains("The input x is required."), missing.getMessage());
    }
  }

  @Test
  void aFileIsRefusedWithTheMessageOfItsKeywordOrFormatter() throws Exception {
    // In order, the five procedures use an unknown render parameter, a radix outside 2 to 36, an
    // unknown formatter, an rsb:set nested inside rsb:render, and a non-numeric value given to
    // radix.
    write("empty.rst", "");
    write("Bad.rsb", String.format(SCRIPT, "<rsb:render template='empty.rst' bogus='1'/>"));
    write("Radix.rsb", String.format(SCRIPT, "<rsb:set attr='_out.n' value='[n | radix(40)]'/><rsb:push/>"));
    write("Nameless.rsb", String.format(SCRIPT, "<rsb:set attr='_out.n' value='[n | nosuch()]'/>"));
    write("Clause.rsb", String.format(SCRIPT, "<rsb:render templatedata='hello' to='out.text'><rsb:set attr='out.x' value='1'/></rsb:render><rsb:push item='out'/>"));
    write("Decimal.rsb", String.format(SCRIPT, "<rsb:set attr='x.n' value='abc'/><rsb:set attr='_out.n' value='[x.n | radix(16)]'/><rsb:push/>"));
    try (Connection c = connect()) {
      for (String[] refused : new String[][] {{"Bad", "Unknown keyword parameter bogus."},
          {"Radix", "The radix base number must between 2 and 36."}, {"Nameless", "Unknown formatter nosuch"},
          {"Clause", "Only rsb:catch or rsb:finally may be used within rsb:render."}, {"Decimal", "Error parsing number [abc]."}}) {
        // Every procedure is run with n = '7', and only a part of the message is matched, because
        // the driver may wrap it in more text.
        SQLException e = assertThrows(SQLException.class, () -> exec(c, "EXEC " + refused[0] + " n = '7'"), refused[0]);
        assertTrue(e.getMessage().contains(refused[1]), e.getMessage());
      }
    }
  }
}
