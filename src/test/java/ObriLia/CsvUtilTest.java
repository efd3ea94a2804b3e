/*
 * Checks CsvUtil's helpers through a ScriptCaller built from name/value pairs. The helpers covered
 * are reading data inline or from a file through the engine's file service, writing and deleting
 * files, splitting and checking a column list, collecting prefixed parameters, choosing a
 * separator, quoting a field, and the errors for unsupported or missing input. Each caller gets
 * fresh output items, while the engine and its properties are shared by the calls within one test.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CsvUtil's helpers of the CSV ops, called with a ScriptCaller that holds their inputs. */
class CsvUtilTest {
  /**
   * JUnit makes a new instance per test method, so the file.service put in the first test is
   * absent in the second. That is why readData of x.csv there reports the missing service.
   */
  ExecutionContext engine = new ExecutionContext(new Hashtable<String, Class>(), ItemFactory.create());

  /**
   * Arguments alternate name then value, so the count must be even.
   */
  ScriptCaller caller(String... namesAndValues) {
    ResultItemData input = new ResultItemData();
    for (int i = 0; i < namesAndValues.length; i += 2) {
      input.setValue(namesAndValues[i], namesAndValues[i + 1]);
    }
    return new OperationInvoker(engine, new ItemWrapper(input), new ItemWrapper(new ResultItemData()),
        new ItemWrapper(new ResultItemData()), null);
  }

  @Test
  void readsWritesAndDeletesFiles(@TempDir Path dir) throws Exception {
    engine.putProperty("file.service", new FileService());
    Path csv = Files.writeString(dir.resolve("people.csv"), "name,age\r\nAnn,31\r\n");
    // The file name is padded with spaces and still read, so readData trims it.
    assertEquals("name,age\r\nAnn,31\r\n", CsvUtil.readData(caller("file", " " + csv + " ")));
    // When both data and file are given, the inline data is returned and the file is not used.
    assertEquals("a,b", CsvUtil.readData(caller("data", "a,b", "file", csv.toString())));

    Path out = dir.resolve("out.csv");
    CsvUtil.writeFile(caller("file", out.toString()), "x,y\r\n");
    assertEquals("x,y\r\n", Files.readString(out));
    CsvUtil.deleteFile(caller("file", out.toString()));
    assertFalse(Files.exists(out));

    // FileOutputBuffer takes both array and single-byte writes, and the file holds them after
    // close.
    FileOutputBuffer buffer = new FileOutputBuffer(out.toString(), engine);
    buffer.write("1,".getBytes());
    buffer.write('2');
    buffer.close();
    assertEquals("1,2", Files.readString(out));
  }

  @Test
  void readsParametersAndRefusesWhatTheOpsDoNotTake() {
    // "Name,,age " has an empty item and a trailing space; the split keeps Name's case and drops
    // both the empty item and the space.
    ScriptCaller req = caller("cols", "Name,,age ", "rec:name", "Ann", "separator", "tab");
    Vector<String> columns = new Vector<String>(List.of("name", "age"));
    assertEquals(List.of("Name", "age"), List.of(CsvUtil.splitParamChecked(req, "cols", true, true, columns)));
    // "rec:*" collects parameters starting with rec:, keyed by the rest of the name.
    assertEquals(Map.of("name", "Ann"), CsvUtil.getPrefixedMap(req, "rec:*", true, columns));
    assertEquals("\t", CsvUtil.getSeparator(req));
    // A field holding a comma, a quote or a line break is wrapped in double quotes, with inner
    // quotes doubled.
    assertEquals("\"a,\"\"b\"\"\"", CsvUtil.csvQuote("a,\"b\""));
    assertEquals("\"say \"\"hi\"\"\nbye\"", CsvUtil.csvQuote("say \"hi\"\nbye"));

    assertEquals("Column mappings are not supported in this version.",
        assertThrows(WrappedException.class, () -> CsvUtil.checkNoColumnMappings(caller("map:name", "n"))).getMessage());
    // "city" is not in the allowed column list, so splitParamChecked throws.
    assertThrows(WrappedException.class, () -> CsvUtil.splitParamChecked(caller("cols", "city"), "cols", true, true, columns));
    assertThrows(WrappedException.class, () -> CsvUtil.getSeparator(caller("separator", ";")));
    assertEquals("Unable to read the file x.csv. Error: The Service 'file.service' can not be found.",
        assertThrows(WrappedException.class, () -> CsvUtil.readData(caller("file", "x.csv"))).getMessage());
    assertEquals("The data and file should not be both empty.",
        assertThrows(WrappedException.class, () -> CsvUtil.readData(caller())).getMessage());
  }
}
