/*
 * Builds a MessageSchema from a schema XML file through parser callbacks: startElement clears the
 * text buffer, characters fills it, and endElement reads it for the Meta fields. Include elements
 * hand .segment and .codelist files, resolved next to the schema file, to the segment and codelist
 * readers. Once a Group named "message" or starting with "message_" opens, depth becomes 0. From
 * then on, nested Groups are pushed on a stack and attached to their parent, or to the schema's
 * top level, when they close, while Segments attach at once. Closing Meta turns agency, version
 * and release into the schema's standard and release.
 */
package ObriLia;

import java.io.File;
import java.util.Vector;

class SchemaParser extends XmlParserBase {


    private MessageSchema   context;
    private String          release;
    private String          agency;
    private String          version;
    private String          text;
    private String          schemaPath;
    /**
     * -1 while outside the message group; 0 inside it, plus one for each open nested Group.
     */
    private int             depth;
    /**
     * Open nested Groups, innermost last; the message group itself is never pushed.
     */
    private Vector          stack;
    /**
     * Node that the occurrence attributes are applied to; each new Segment or Group replaces it.
     */
    private SchemaNode      current;

    public
    SchemaParser(MessageSchema spec)
    {
        super(null, new Object());
        this.stack = new Vector();
        this.context = spec;
        this.segmentHandler = new SegmentReader(spec);
        this.codelistHandler = new CodelistReader(spec);
        this.depth = -1;
        this.current = null;
    }

    /**
     * <p>Parses the schema file at the given path.</p>
     *
     * @param path  The absolute path to the schema file.
     */
    public void
    load(String path)
    {
        // Parse state is reset on each call so that one parser can load several files; includes
        // from every file go to the same segment and codelist readers.
        this.depth = -1;
        this.current = null;
        this.release = null;
        this.agency = null;
        resetParser();
        setValidating(false);
        this.stack.clear();
        this.schemaPath = path;
        parse(path);
    }

    private void
    loadIncluded(String href)
    {
        File file = new File(
            new File(this.schemaPath).getParent(), href);

        // Lowered only after the File is built, so the extension test ignores case while the path
        // keeps its original spelling; any other extension is ignored.
        href = PlatformUtils.toLower(href);

        if (href.endsWith(".segment"))
            this.segmentHandler.load(file.getAbsolutePath());
        else if (href.endsWith(".codelist"))
            this.codelistHandler.load(file.getAbsolutePath());
    }

    private void
    finishMeta()
    {
        // Runs when Meta closes, so the Agency and Release elements must have closed before then;
        // a missing Version only leaves out the prefix.
        if (this.agency == null || this.release == null)
        {
            throw PlatformUtils.error(
                "Schema file is missing required information in the <Meta> element.");
        }

        if (this.agency.equalsIgnoreCase("X12"))
        {
            this.context.setStandard(0);

            // X12: drop a trailing zero and pad the release to five digits
            int v = PlatformUtils.toInt(this.release, 0);

            // For example, release "004010" parses to 4010, drops to 401 and pads to "00401";
            // "4011" stays 4011 and becomes "04011".
            if (this.release.endsWith("0"))
                v= v / 10;

            this.release = PlatformUtils.padLeft(v, '0', 5);
            this.context.setRelease(this.release);
        }
        else
        {
            this.context.setStandard(1);
            // Other agencies take version followed by release, for example "D" and "96A" give
            // "D96A"; a missing version gives no prefix.
            this.release = (this.version == null ? "" : this.version) + this.release;
            this.context.setRelease(this.release);
        }
    }

    private void
    applyOccurs()
    {
        // Copies name, ref, minOccurs and maxOccurs from the element being opened onto current,
        // with 0 passed as toInt's fallback; other attributes are skipped.
        for (int i = 0; i < attributes.size(); i++)
        {
            XmlAttribute att = (XmlAttribute)attributes.get(i);

            if (att.matchesName("name"))
            {
                this.current.setName(att.getValue());
            }
            else if (att.matchesName("ref"))
            {
                this.current.setRef(att.getValue());
            }
            else if (att.matchesName("minOccurs"))
            {
                this.current.setMinOccurs(
                    PlatformUtils.toInt(att.getValue(), 0));
            }
            else if (att.matchesName("maxOccurs"))
            {
                String str = att.getValue();

                if (str.equalsIgnoreCase("unbounded"))
                    this.current.setMaxOccurs(-1);
                else
                    this.current.setMaxOccurs(PlatformUtils.toInt(str, 0));
            }
        }
    }

    private void
    push(SchemaNode s)
    {
        this.stack.add(s);
    }

    private SchemaNode
    peek()
    {
        // Returns null on an empty stack, which callers take to mean attach to the schema's top
        // level.
        if (this.stack.size() > 0)
            return (SchemaNode)this.stack.get(this.stack.size() - 1);

        return null;
    }

    private SchemaNode
    pop()
    {
        SchemaNode s = peek();

        if (s != null)
            this.stack.setSize(this.stack.size() - 1);

        return s;
    }

    @Override
    public void
    startElement(String uri, String tagName, String elementName, boolean skipTo)
    {

        // Cleared on every start tag, so text holds only the characters after the latest opening
        // tag; for leaf elements such as Release, that is their content.
        this.text = "";

        if (tagName.equalsIgnoreCase("Include"))
        {
            loadIncluded(
                getAttribute("href"));
        }
        else if (this.depth >= 0)
        {
            if (tagName.equalsIgnoreCase("Segment"))
            {
                // A Segment is attached right away to the innermost open Group, or to the top
                // level, and is never pushed.
                this.current = new SchemaNode();

                SchemaNode parent = peek();

                if (parent != null)
                    parent.addChild(this.current);
                else
                    this.context.addNode(this.current);

                applyOccurs();
            }
            else if (tagName.equalsIgnoreCase("Group"))
            {
                // A nested Group is pushed now and attached to its parent only when it closes,
                // after its children have been added.
                this.depth++;
                this.current = new SchemaNode();
                push(this.current);
                applyOccurs();
            }
            return;
        }

        if (tagName.equalsIgnoreCase("Group"))
        {
            String s = PlatformUtils.toLower(
                getAttribute("name"));

            // Outside the message group only this Group matters: depth 0 marks entry and the stack
            // is emptied.
            if (s.equals("message") || s.startsWith("message_"))
            {
                this.depth = 0;
                this.stack.clear();
            }
        }
    }

    @Override
    public void
    endElement(String elementUri, String localName, String elementName, boolean hasChars)
    {
        String name = PlatformUtils.toLower(elementName);

        if (name.equals("release"))
        {
            this.release = this.text.trim();
            return;
        }

        if (name.equals("agency"))
        {
            this.agency = this.text.trim();
            return;
        }

        if (name.equals("version"))
        {
            this.version = this.text.trim();
            return;
        }

        if (name.equals("messagetype"))
        {
            this.context.setMessageType(this.text.trim());
            return;
        }

        if (name.equals("meta"))
        {
            finishMeta();
            return;
        }

        if (this.depth < 0)
            return;

        Object obj = null;

        if (name.equals("group"))
        {
            // For example, with a message Group holding G1 holding a Segment, depth goes 0, 1,
            // then back to 0 when G1 closes, and G1 goes to the top level. Closing the message
            // group takes depth to -1 and returns without popping, since that group was never
            // pushed.
            if (--this.depth < 0)
                return;

            this.current = (SchemaNode)pop();

            SchemaNode parent = peek();

            if (parent != null)
                parent.addChild(this.current);
            else
                this.context.addNode(this.current);

            this.current = null;
        }
    }

    @Override
    public void
    characters(String chars)
    {
        this.text+=chars;
    }

    private SegmentReader segmentHandler;
    private CodelistReader codelistHandler;
}
