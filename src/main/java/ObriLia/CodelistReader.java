package ObriLia;

/**
 * Reads a code list file (.codelist) a message schema includes into its MessageSchema: each
 * &lt;Codelist id='..'&gt; with its &lt;Code value='..' desc='..'/&gt; items.
 */
class CodelistReader extends XmlParserBase {
  private final MessageSchema schema;
  private String codelist;

  CodelistReader(MessageSchema schema) {
    super(null, new Object());
    this.schema = schema;
  }

  public void load(String path) {
    // Clearing the list first keeps a Code that comes before any Codelist out of the previous
    // file's list.
    codelist = null;
    parse(path);
  }

  @Override
  public void startElement(String uri, String tagName, String elementName, boolean skipTo) {
    if (tagName.equalsIgnoreCase("Codelist")) {
      codelist = getAttribute("id");
    } else if (tagName.equalsIgnoreCase("Code") && codelist != null) {
      schema.addCode(codelist, getAttribute("value"), getAttribute("desc"));
    }
  }
}
