/*
 * Writes a small message schema and the segment and code list files it includes into a temp
 * directory, loads it through SchemaParser into a MessageSchema, and checks its meta values, node
 * tree, segments and code lists. It also checks a UN agency schema and the error for incomplete
 * Meta. The second test covers HexEncodedValue.parse and DatabaseSchema naming and view lookup.
 * describe turns a node tree into "name min..max [children]" text so a whole tree compares in one
 * line.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** SchemaParser reads an X12 message schema and the segment and code list files it includes. */
class SchemaParserTest {
  static String describe(List<SchemaNode> nodes) {
    List<String> parts = new ArrayList<String>();
    for (SchemaNode n : nodes) {
      // ref is printed instead of the name when set, so Segment references show the segment id,
      // and child lists nest in brackets.
      parts.add((n.getRef() != null ? n.getRef() : n.getName()) + " " + n.getMinOccurs() + ".." + n.getMaxOccurs()
          + (n.getChildren().isEmpty() ? "" : " " + describe(n.getChildren())));
    }
    return parts.toString();
  }

  @Test
  void readsAnX12Schema(@TempDir Path dir) throws Exception {
    // The included files are named only by file name and written next to this schema, where the
    // parser finds them.
    Files.writeString(dir.resolve("850.xml"), "<Schema><Include href='x12.segment'/><Include href='x12.codelist'/>"
        + "<Meta><Agency>X12</Agency><Release>4010</Release><MessageType>850</MessageType></Meta>"
        + "<Group name='message'><Segment ref='ST' maxOccurs='1'/><Segment ref='BEG'/>"
        + "<Group name='PO1_loop' minOccurs='0' maxOccurs='unbounded'><Segment ref='PO1'/><Segment ref='PID' maxOccurs='5'/></Group>"
        + "<Segment ref='SE'/></Group></Schema>");
    Files.writeString(dir.resolve("x12.segment"), "<Segments><Segment name='BEG'><Element name='BEG01' codelist='353'/>"
        + "<Element name='BEG03'/></Segment><Segment name='PO1'><Element name='PO103' codelist='355'/></Segment></Segments>");
    Files.writeString(dir.resolve("x12.codelist"), "<Codelists><Codelist id='353'><Code value='00' desc='Original'/>"
        + "<Code value='05' desc='Replace'/></Codelist><Codelist id='355'><Code value='EA' desc='Each'/></Codelist></Codelists>");
    MessageSchema schema = new MessageSchema();
    new SchemaParser(schema).load(dir.resolve("850.xml").toString());

    // Agency X12 gives standard 0, and agency UN, further down, gives 1.
    assertEquals(0, schema.getStandard());
    assertEquals("00401", schema.getRelease());
    assertEquals("850", schema.getMessageType());
    // Absent bounds read as 1..1, "unbounded" reads as -1, and maxOccurs='5' alone gives 1..5.
    assertEquals("[ST 1..1, BEG 1..1, PO1_loop 0..-1 [PO1 1..1, PID 1..5], SE 1..1]", describe(schema.getNodes()));
    assertEquals(List.of("BEG01", "BEG03"), schema.getSegment("BEG").getChildren().stream().map(SchemaNode::getName).toList());
    // An element's codelist attribute becomes its ref.
    assertEquals("353", schema.getSegment("BEG").getChildren().get(0).getRef());
    assertEquals(Map.of("00", "Original", "05", "Replace"), schema.getCodelist("353"));
    assertEquals(Map.of("EA", "Each"), schema.getCodelist("355"));

    Files.writeString(dir.resolve("invoic.xml"), "<Schema><Meta><Agency>UN</Agency><Release>96A</Release></Meta></Schema>");
    MessageSchema edifact = new MessageSchema();
    new SchemaParser(edifact).load(dir.resolve("invoic.xml").toString());
    assertEquals(1, edifact.getStandard());
    assertEquals("96A", edifact.getRelease());

    Files.writeString(dir.resolve("bad.xml"), "<Schema><Meta><Agency>X12</Agency></Meta></Schema>");
    // A Meta with only an Agency is refused with this message, even on a MessageSchema that
    // already loaded.
    ScriptException e = assertThrows(ScriptException.class, () -> new SchemaParser(schema).load(dir.resolve("bad.xml").toString()));
    assertEquals("Schema file is missing required information in the <Meta> element.", e.getMessage());
  }

  @Test
  void readsHexValuesAndSchemaNames() {
    HexEncodedValue pairs = new HexEncodedValue();
    pairs.parse("R", "0aff");
    // Parsing "R" with "0aff" gives type 3 and the two values 0a and ff.
    assertEquals(3, pairs.getType());
    assertEquals("0a ff", pairs.getValue(0) + " " + pairs.getValue(1));
    HexEncodedValue list = new HexEncodedValue();
    // Parsing "D5" with a comma list gives type 5 and three values, of which the second is 20.
    list.parse("D5", "x1f, 20,3");
    assertEquals(5, list.getType());
    assertEquals(3, list.size());
    assertEquals("20", list.getValue(1));

    DatabaseSchema schema = new DatabaseSchema();
    // In the default mode "A Bcd" is stored as "ABc"; after setMode("un") the same name is stored
    // as "ABcd".
    schema.setQualifiedName("A Bcd");
    assertEquals("ABc", schema.getQualifiedName());
    schema.setMode("un");
    schema.setQualifiedName("A Bcd");
    assertEquals("ABcd", schema.getQualifiedName());
    schema.addView(new ViewInfo("Orders"));
    // Views are found regardless of case, because "ORDERS" finds the view named Orders.
    assertEquals("Orders", schema.getView("ORDERS").getName());
  }
}
