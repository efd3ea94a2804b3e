package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class JsonParserTest {
  static final String ROWS = "[{\"id\":1,\"name\":\"Penny\",\"owner\":{\"city\":\"Denver\"},\"tags\":[\"a\",\"b\"]},"
      + " {\"id\":2,\"name\":\"Kato\",\"owner\":null,\"tags\":[]}]";
  static final String WRITE = "{\"message\":\"inserted 1 of 1 records\",\"inserted_hashes\":[1],\"skipped_hashes\":[]}";
  static final String ERROR = "{\"error\":\"Table 'dev.cat' does not exist\"}";

  /** As JsonRequestCommand configures it. */
  static final Consumer<JsonParser> RAW = parser -> parser.configure(null, "/json/", false);

  /** As HarperDbJsonRequestHandler configures it, with the flattenobjects and flattenarrays options. */
  static Consumer<JsonParser> mapped(boolean flattenObjects, int flattenArrays) {
    return parser -> {
      // Only the top-level error member is mapped, and it is renamed to internal:error. Other
      // members keep their own names.
      Hashtable<String, String> attributeByPath = new Hashtable<>();
      attributeByPath.put("/json/error", "internal:error");
      parser.setListener(new ItemListener() {});
      parser.setOnlyValues(flattenObjects);
      parser.setMaxRowIndex(flattenArrays);
      parser.configure(attributeByPath, "/json/", true);
    };
  }

  /** The rows an op pushes when its parser is fed the reply in two chunks cut at the offset. */
  static List<Map<String, String>> parse(String json, int cut, Consumer<JsonParser> configure) {
    List<Map<String, String>> rows = new ArrayList<>();
    ItemKey op = new ItemKey() {
      @Override
      public String getLabel() {
        return "parse";
      }

      @Override
      public void execute(ScriptCaller request) {
        JsonParser parser = new JsonParser(request);
        configure.accept(parser);
        parser.feed(json.substring(0, cut));
        parser.feed(json.substring(cut));
        parser.finish();
      }
    };
    // Several values under one name are joined with commas, which is how an unmapped array shows
    // as "a,b".
    ResultCallback callback = (context, record) -> {
      Map<String, String> row = new HashMap<>();
      for (String name : record.getNames()) {
        List<String> values = record.getValues(name);
        row.put(name, values.size() == 1 ? values.get(0) : String.join(",", values));
      }
      rows.add(row);
    };
    // The op runs through a real execution context, so the parser's pushed rows reach the callback
    // as records.
    new ExecutionContext(new Hashtable<>(), ItemFactory.create()).call(op, new ResultItemData(), callback, null, null);
    return rows;
  }

  /** Parses with every cut of the text, checks that all give the same rows and returns them. */
  static List<Map<String, String>> parse(String json, Consumer<JsonParser> configure) {
    List<Map<String, String>> rows = parse(json, 0, configure);
    // Every cut from 1 up to the full length, where the second chunk is empty, must give the same
    // rows as cut 0.
    for (int cut = 1; cut <= json.length(); cut++) {
      assertEquals(rows, parse(json, cut, configure), "cut at " + cut);
    }
    return rows;
  }

  static Map<String, String> row(String... namesAndValues) {
    Map<String, String> row = new HashMap<>();
    // Names and values alternate, so the count must be even. With an odd count the last name
    // throws for want of a value.
    for (int i = 0; i < namesAndValues.length; i += 2) {
      row.put(namesAndValues[i], namesAndValues[i + 1]);
    }
    return row;
  }

  @Test
  void arrayOfRowObjectsGivesOneRowEach() {
    // Unmapped, nested objects become dotted columns and an array keeps its last element; later
    // rows have the columns of the first, null where they lack them.
    assertEquals(List.of(row("id", "1", "name", "Penny", "owner.city", "Denver", "tags", "a,b"),
        row("id", "2", "name", "Kato", "owner.city", null, "owner", null, "tags", null)), parse(ROWS, ROWS.indexOf("Denver") + 3, RAW));
    // Mapped, nested objects and arrays are columns holding their JSON text.
    assertEquals(List.of(row("id", "1", "name", "Penny", "owner", "{\"city\":\"Denver\"}", "tags", "[\"a\",\"b\"]"),
        row("id", "2", "name", "Kato", "owner", null, "tags", "[]")), parse(ROWS, mapped(false, 0)));
    // Flattened, objects become dotted columns, and array elements below the limit columns of their own.
    assertEquals(List.of(row("id", "1", "name", "Penny", "owner.city", "Denver", "tags.0", "a", "tags.1", "b",
        "tags", "[\"a\",\"b\"]"), row("id", "2", "name", "Kato", "owner.city", null, "owner", null, "tags.0", null,
        "tags.1", null, "tags", "[]")), parse(ROWS, mapped(true, 2)));
    // Objects in an array past the row limit, as a bulk reply is read, leave the rows' path as it was.
    assertEquals("a", parse("{\"tags\":[{\"t\":\"x\"},{\"t\":\"y\"},{\"t\":\"z\"}],\"name\":\"a\"}", parser -> {
      parser.setMaxRowIndex(1);
      parser.configure(new Hashtable<>(), "/json/", false);
    }).get(0).get("name"));
  }

  @Test
  void writeReplyGivesOneRow() {
    assertEquals(List.of(row("message", "inserted 1 of 1 records", "inserted_hashes", "1", "skipped_hashes", null)),
        parse(WRITE, WRITE.indexOf("records"), RAW));
    assertEquals(List.of(row("message", "inserted 1 of 1 records", "inserted_hashes", "[1]", "skipped_hashes", "[]")),
        parse(WRITE, mapped(true, 0)));
  }

  @Test
  void errorReplyGivesTheInternalError() {
    assertEquals(List.of(row("internal:error", "Table 'dev.cat' does not exist")), parse(ERROR, mapped(false, 0)));
    // Unmapped, the member keeps its own name "error". The cut falls inside the string.
    assertEquals(List.of(row("error", "Table 'dev.cat' does not exist")), parse(ERROR, ERROR.indexOf("dev.cat"), RAW));
  }

  @Test
  void stringsCutAnywhereAreDecoded() {
    String json = "{\"say\":\"a \\\"b\\\" \\\\ caf\\u00e9\\/x\\n\",\"n\":-1.5e3,\"ok\":true,\"list\":[\"x\\ty\",null]}";
    assertEquals(List.of(row("say", "a \"b\" \\ caf\u00e9/x\n", "n", "-1.5e3", "ok", "true", "list", "[\"x\\ty\",null]")),
        parse(json, mapped(false, 0)));
    // A trailing comma before the closing brace is refused. Here the text is cut inside the first
    // member name.
    assertThrows(ScriptException.class, () -> parse("{\"a\":1,}", 3, RAW));
  }
}
