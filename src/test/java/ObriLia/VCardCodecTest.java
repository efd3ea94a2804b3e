/*
 * Tests VCardCodec in both directions: text parsed through read arrives as one pushed item per
 * card, and write serializes the caller's input item as a single card. The static helpers build a
 * codec around a given input item, collect whatever it pushes, and flatten an item's fields into
 * one string so that parsed, written and reparsed cards can be compared. The tests cover a round
 * trip of two cards, how parameters are written, the cardpropertyonly input, and TEL and GEO
 * values given without or with a URI scheme.
 */
package ObriLia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import org.junit.jupiter.api.Test;

/** VCardCodec reads vCard text into pushed items and writes an input item as a vCard. */
class VCardCodecTest {
  static final String CARDS = "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Alice Smith\r\nEMAIL:alice@example.com\r\n"
      + "TEL;TYPE=work:tel:+1-555-0100\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:4.0\r\nFN:Bob Jones\r\n"
      + "EMAIL:bob@example.com\r\nEMAIL:bob@home.example\r\nTEL;TYPE=\"cell\":tel:+1-555-0199\r\nEND:VCARD\r\n";

  /** A codec over a caller with the input item, whose pushed items go to the list. */
  static VCardCodec codec(ResultItemData input, List<ResultItemData> pushed) {
    // The engine starts with an empty class table, so nothing but the codec is available to it.
    ExecutionContext engine = new ExecutionContext(new Hashtable<String, Class>(), ItemFactory.create());
    VCardCodec codec = new VCardCodec();
    // The input item is wrapped as the caller's input, and the lambda appends each record the
    // codec pushes to the given list in push order; the two other wrappers hold fresh, empty
    // items.
    codec.setCaller(new OperationInvoker(engine, new ItemWrapper(input), new ItemWrapper(new ResultItemData()),
        new ItemWrapper(new ResultItemData()), (context, record) -> pushed.add(record)));
    return codec;
  }

  static List<ResultItemData> read(String text) {
    List<ResultItemData> items = new ArrayList<ResultItemData>();
    codec(new ResultItemData(), items).read(new InputStreamReader(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8))));
    return items;
  }

  /**
   * Joins FN, every EMAIL, the TEL number and its TYPE with "|", so that one assertEquals checks a
   * whole card and multiple emails show as a list.
   */
  static String fields(ResultItemData item) {
    return item.getValue("fn") + "|" + item.getValues("email") + "|" + item.getValue("tel") + "|" + item.getValue("tel_type");
  }

  @Test
  void readsTwoContactsAndWritesThemBack() throws Exception {
    List<ResultItemData> items = read(CARDS);
    assertEquals(2, items.size());
    // Parsing drops the "tel:" scheme from TEL and puts its TYPE parameter in tel_type.
    assertEquals("Alice Smith|[alice@example.com]|+1-555-0100|work", fields(items.get(0)));
    // Bob's TYPE is quoted in CARDS, so the reader strips the quotes to give cell.
    assertEquals("Bob Jones|[bob@example.com, bob@home.example]|+1-555-0199|cell", fields(items.get(1)));
    // The reader also copies FN into rss:title.
    assertEquals("Bob Jones", items.get(1).getValue("rss:title"));

    StringBuilder written = new StringBuilder();
    for (ResultItemData item : items) {
      // The writer takes parameters from "params:property:parameter" inputs and TEL as the URI it reads.
      ResultItemData input = new ResultItemData();
      input.setValue("fn", item.getValue("fn"));
      for (String email : item.getValues("email")) {
        input.add("email", email);
      }
      // The scheme removed on read has to be restored here; otherwise the written TEL would hold a
      // bare number.
      input.setValue("tel", "tel:" + item.getValue("tel"));
      input.setValue("params:tel:type", item.getValue("tel_type"));
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
      codec(input, new ArrayList<ResultItemData>()).write(writer);
      writer.flush();
      written.append(out.toString(StandardCharsets.UTF_8));
    }
    // Searching for BEGIN:VCARD from index 1 skips Alice's card at index 0, so only Bob's card is
    // compared; no VERSION line is expected, and the TYPE quotes are not written back.
    assertEquals("BEGIN:VCARD\r\nFN:Bob Jones\r\nEMAIL:bob@example.com\r\nEMAIL:bob@home.example\r\n"
        + "TEL;TYPE=cell:tel:+1-555-0199\r\nEND:VCARD\r\n", written.substring(written.indexOf("BEGIN:VCARD", 1)));
    // Reading the written text again must give the same fields, which shows the write and read
    // mappings are inverse for FN, EMAIL, TEL and TYPE.
    List<ResultItemData> again = read(written.toString());
    assertEquals(fields(items.get(0)), fields(again.get(0)));
    assertEquals(fields(items.get(1)), fields(again.get(1)));
  }

  @Test
  void writesEachParameterToItsOwnPropertyAndReadsOnlyCardProperties() throws Exception {
    ResultItemData input = new ResultItemData();
    input.setValue("tel", "tel:+1-555-0100");
    input.setValue("params:tel:type", "work");
    // This parameter names telx, a property that has no value on the input, so it must add nothing
    // to the output asserted below.
    input.setValue("params:telx:pref", "1");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    OutputStreamWriter writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    codec(input, new ArrayList<ResultItemData>()).write(writer);
    writer.flush();
    assertEquals("BEGIN:VCARD\r\nTEL;TYPE=work:tel:+1-555-0100\r\nEND:VCARD\r\n", out.toString(StandardCharsets.UTF_8));

    ResultItemData cardOnly = new ResultItemData();
    // With this flag set, the X-FOO line added to each card below is not stored on the pushed
    // items, while both cards are still read.
    cardOnly.setValue("cardpropertyonly", "true");
    List<ResultItemData> items = new ArrayList<ResultItemData>();
    codec(cardOnly, items).read(new InputStreamReader(new ByteArrayInputStream(
        CARDS.replace("END:VCARD", "X-FOO:bar\r\nEND:VCARD").getBytes(StandardCharsets.UTF_8))));
    assertEquals(2, items.size());
    assertEquals("[null, null]", items.stream().map(item -> item.getValue("X-FOO")).toList().toString());
  }

  @Test
  void readsATelWithoutSchemeAndTheCoordinatesOfAGeoUri() {
    // VALUE=text marks this TEL as plain text, so it has no tel: scheme to strip, while GEO is
    // given as a geo URI.
    ResultItemData item = read("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Carol\r\nTEL;VALUE=text;TYPE=home:+1-555-0123\r\nGEO:geo:37.386,-122.083\r\nEND:VCARD\r\n").get(0);
    // The TEL text is kept as written, and only the coordinates are kept from the geo URI.
    assertEquals("+1-555-0123|37.386,-122.083", item.getValue("tel") + "|" + item.getValue("geo"));
  }
}
