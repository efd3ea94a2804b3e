package ObriLia;

/**
 * Reads a segment file (.segment) a message schema includes into its MessageSchema: each
 * &lt;Segment name='..'&gt; with its &lt;Element name='..' codelist='..'/&gt; items, an element's
 * code list kept as its ref.
 */
class SegmentReader extends XmlParserBase {
  private final MessageSchema schema;
  private SchemaNode segment;

  SegmentReader(MessageSchema schema) {
    super(null, new Object());
    this.schema = schema;
  }

  public void load(String path) {
    // The segment is cleared so that an Element found before the first Segment of this file is not
    // added to a segment of an earlier file.
    segment = null;
    parse(path);
  }

  @Override
  public void startElement(String uri, String tagName, String elementName, boolean skipTo) {
    // Tag names are matched ignoring case. An Element outside any Segment is dropped.
    if (tagName.equalsIgnoreCase("Segment")) {
      segment = new SchemaNode();
      segment.setName(getAttribute("name"));
      schema.addSegment(segment);
    } else if (tagName.equalsIgnoreCase("Element") && segment != null) {
      SchemaNode element = new SchemaNode();
      element.setName(getAttribute("name"));
      element.setRef(getAttribute("codelist"));
      segment.addChild(element);
    }
  }
}
