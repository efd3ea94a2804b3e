/*
 * Converts between vCard text and the script caller's items. Reading collects the whole input and
 * lets a PropertyParser call onProperty and onParameter for each line. Each property becomes
 * caller outputs named by the lowercased property plus a per-card occurrence suffix, and also an
 * HTML table row; at END the table becomes the card's description. Writing gathers input names by
 * prefix, first files "params:" entries into the parameters map, then writes known properties
 * before custom ones between BEGIN and END lines. Failures in callbacks and caller calls are
 * stored in the error field and thrown once the parse or write finishes.
 */
package ObriLia;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * This codec plugin reads and writes text files that adhere to the
 * vCard specification.
 *
 */
class VCardCodec
extends CodecBase
implements PropertyListener
{

    public 
    VCardCodec()
    {
        // Both tables live as long as the codec; reset empties them rather than replacing them.
        this.properties = new Hashtable();
        this.parameters = new Hashtable();
    }

    /**
     * <p>Sets up the object's fields so it can be reused to process
     * another object.</p>
     */
    @Override
    public void
    reset()
    {
        // Called for each BEGIN while reading, so output, counters and error start fresh for every
        // card.
        this.output = new StringBuffer();
        this.properties.clear();
        this.parameters.clear();
        this.error = null;
        this.currentName = "";
        this.formattedName = "unnamed";
    }

    /**
     * <p>Overrides base to write the current item as a vCard.</p>
     *
     * @param out  A stream to write the vCard to.
     *
     * @exception ScriptException  If a fatal conversion error occurs.
     */
    @Override
    public void 
    write(OutputStreamWriter out) 
        throws ScriptException
    {
        boolean cardOnly;
        String prefix, name, paramPrefix, paramName, value;
        String[] props;
        Vector normal, custom, paramValues;
        ScriptCaller caller;
        int i, v;

        prepare();
        caller = getCaller();
        // false is passed as toBoolean's fallback; when the flag is true, only names in
        // KNOWN_PROPERTIES and params entries are written.
        cardOnly = PlatformUtils.toBoolean(
            caller.getInput("cardpropertyonly"), false);

        try
        {
            out.write("BEGIN:VCARD" + LINE_END);
            prefix = caller.getInput(
                "prefix");

            // An empty prefix is replaced by "*" before names are looked up.
            if (PlatformUtils.isEmpty(prefix))
                prefix = "*";

            props = caller.getInputItem().findNames(prefix);
            normal = new Vector();
            custom = new Vector();

            for (i = 0; i < props.length; i++)
            {
                name = props[i];

                if (PlatformUtils.isEmpty(name))
                    continue;

                paramPrefix = "";
                paramName = "";
                value = props[i];
                // Only the first ':' splits the name: "params:tel:type" gives prefix "params" and
                // value "tel:type".
                v = props[i].indexOf(':');

                if (v>-1)
                {
                    paramPrefix = props[i].substring(0,v).toLowerCase();
                    value = props[i].substring(v+1);
                }

                // Known names are matched on the whole name in upper case, so a name containing
                // ':' is never known.
                if (this.KNOWN_PROPERTIES.containsKey(name.toUpperCase()))
                {
                    normal.add(name);
                }
                else if (paramPrefix.equals("params"))
                {
                    // Parameter values are read as name#1, name#2 and so on, up to the name's
                    // value count; an entry with nothing after the colon stores an empty list.
                    v = caller.getInputItem().getValueCount(name);
                    paramValues = new Vector(v);

                    if (!PlatformUtils.isEmpty(value))
                    {
                        for (int x = 0; x < v; x++)
                            paramValues.add(caller.getInput(name + "#" + (x + 1)));
                    }

                    this.parameters.put(value, paramValues);
                }
                else if (!cardOnly)
                    custom.add(name);
            }

            // Every name is sorted before any line is written, so all parameters are in the map
            // wherever their names appear among props.
            for (i = 0; i < normal.size(); i++)
                writeProperty(out, (String)normal.get(i), true);

            if (!cardOnly)
            {
                for (i = 0; i < custom.size(); i++)
                    writeProperty(out, (String)custom.get(i), false);
            }

            out.write("END:VCARD" + LINE_END);
        }
        catch (Exception ie)
        {
            // Any failure, I/O included, becomes an rsb:write ScriptException that carries the
            // original message; out may then lack the END line.
            this.error = new ScriptException("rsb:write", ie.getMessage());
        }

        if (this.error != null)
            throw this.error;
    }

    private void
    writeProperty(OutputStreamWriter out, String key, boolean known) 
        throws IOException, ScriptException
    {
        int i, j;

        // A count of 0 or 1 still writes one line, read from the bare key.
        j = getCaller().getInputItem().getValueCount(key);

        if (j > 1)
        {
            for (i = 0; i < j; i++)
            {
                writeValue(out, key, i, known);
            }
        }
        else
            writeValue(out, key, 0, known);
    }

    private void
    writeValue(OutputStreamWriter out, String key, int i, boolean known) 
        throws IOException, ScriptException
    {
        int j;
        String k = key, buf, t;
        ScriptCaller caller = getCaller();
        Vector pairs;

        // The written name is the key in upper case with everything up to its first ':' removed.
        t = key.toUpperCase();
        j = t.indexOf(':');

        if (j>-1)
            t = t.substring(j + 1);

        // Index 0 reads the bare key and later indexes read key#2, key#3 and so on.
        if (i > 0)
            k += "#" + (i + 1);

        // A name that is not known gets a prefix unless it already starts with "X-": custom "foo"
        // is written as "X-CUSTOM-FOO".
        if (!known && !key.startsWith("X-"))
            t = "X-CUSTOM-" + t;

        pairs = new Vector();
        collectParams(key, i, pairs);
        buf = caller.getInput(k);
        // Each line has the form NAME;PARAM=value...:value followed by CRLF, for example
        // TEL;TYPE=WORK:value.
        out.write(t);

        if (pairs.size() > 0)
        {
            for (j = 0; j < pairs.size(); j++)
            {
                ParamPair p = (ParamPair)pairs.get(j);
                out.write(";");
                out.write(p.name);
                out.write("=");
                out.write(p.getValue());
            }
        }

        out.write(":" + buf + LINE_END);
    }

    private void
    collectParams(String key, int i, Vector pairs)
    {
        Enumeration e = this.parameters.keys();
        String k;
        Vector vec;

        while (e.hasMoreElements())
        {
            k = (String)e.nextElement();
            // Matching is by the key and its separator, so key "tel" picks up "tel:..." only.
            if (k.startsWith(key + ":"))
            {
                vec = (Vector)this.parameters.get(k);

                // Skipped when this value index has no parameter value or nothing follows the ':'.
                // For example, key "tel" with entry "tel:type" holding two values gives TYPE and
                // the second value for index 1. Hashtable order sets the order of the parameters
                // on the line.
                if (i < vec.size() && key.length() + 1 < k.length())
                {
                    ParamPair pair = new ParamPair();
                    pair.name = k.substring(
                        key.length() + 1).toUpperCase();
                    pair.value = (String)vec.get(i);
                    pairs.add(pair);
                }
            }
        }
    }

    /**
     * <p>Overrides base to process the given input source.</p>
     *
     * @param in  A stream to read the input file's contents from.
     *
     * @exception ScriptException  If a fatal conversion error occurs.
     */
    @Override
    public void
    read(InputStreamReader in) 
        throws ScriptException
    {
        prepare();
        // This is read once before parsing; reset() on each BEGIN leaves it, so it holds for
        // every card in the input.
        this.cardPropertyOnly = PlatformUtils.toBoolean(
            getCaller().getInput("cardpropertyonly"), false);

        int i;
        PropertyParser tk;
        // Reads in 1024-character chunks until read returns 0 or -1, so the whole input is held in
        // memory before parsing.
        char[] sbuf = new char[1024];
        StringBuffer buf = new StringBuffer();

        tk = new PropertyParser(this);

        try
        {
            while ((i = in.read(sbuf, 0, 1024)) > 0)
                buf.append(sbuf, 0, i);
        }
        catch (Exception e)
        {
            // The underlying exception is dropped; callers see only this fixed message.
            throw new ScriptException(
                "rsb:read", "Unable to read from the file.");
        }

        tk.parse(buf.toString());

        // Callbacks store errors rather than throw them; because reset() on each BEGIN clears
        // error, what is thrown here comes from the last card.
        if (this.error != null)
            throw this.error;
    }

    /**
     * <p>Implements <c>PropertyListener</c> to capture the current field
     * information.</p>
     *
     * @param name  The name of the field.
     * @param value  The value of the field.
     */
    @Override
    public void 
    onProperty(String name, String value)
    {
        ScriptCaller caller;
        Vector v;
        Counter ini;
        String n, k;
        TextTokenizer st;
        int i;
        ini = null;

        // currentName is shared with onParameter, which uses it to find this property's counter.
        this.currentName = name.toLowerCase();
        n = name.toUpperCase();

        // Counters are kept per lowercased name and cleared by reset() on BEGIN, so the #n suffix
        // counts occurrences within one card; a new Counter's starting value is the first suffix.
        if (!this.properties.containsKey(this.currentName))
        {
            ini = new Counter();
            this.properties.put(this.currentName, ini);
        }
        else
        {
            ini = (Counter)this.properties.get(this.currentName);
            ini.increment();
        }

        caller = getCaller();
        st = new TextTokenizer();

        // Counting happens before this check, so the counter still advances when there is no
        // caller, but nothing is output.
        if (caller == null)
            return;

        try
        {
            if (n.equals("BEGIN"))
            {
                reset();
                this.output.append("<table>");
                // Clears every output item before the new card's rows are set.
                caller.getOutputItem().clear("*");
            }
            else if (n.equals("END"))
            {
                this.output.append("</table>");
                // The card's FN value, or "unnamed" if there was none, becomes the title, and the
                // table built so far becomes the description.
                caller.writeTitleAndDescription(
                    this.formattedName, this.output.toString());
            }
            else if (
                n.equals("SOURCE") ||
                n.equals("KIND") ||
                n.equals("BDAY") ||
                n.equals("ANNIVERSARY") ||
                n.equals("PRODID") ||
                n.equals("REV") ||
                n.equals("UID") ||
                n.equals("VERSION") ||
                n.equals("TITLE") ||
                n.equals("ROLE") ||
                n.equals("LANG") ||
                n.equals("TZ") ||
                n.equals("EMAIL") ||
                n.equals("XML") ||
                n.equals("NICKNAME") ||
                n.equals("ORG") ||
                n.equals("MEMBER") ||
                n.equals("RELATED") ||
                n.equals("CATEGORIES") ||
                n.equals("NOTE") ||
                n.equals("URL") ||
                n.equals("FBURL") ||
                n.equals("CALADRURI") ||
                n.equals("CALURI"))
            {
                // Simple properties map straight to name#n; for example, NOTE gives note#n.
                appendRow(caller, this.currentName + "#" + ini.value, value);
            }
            else if (n.equals("FN"))
            {
                this.formattedName = value;
                appendRow(
                    caller, this.currentName + "#" + ini.value, value);
            }
            else if (n.equals("N"))
            {
                // Up to five ';' parts fill familyname, givenname, additionalnames,
                // honorificprefixes and honorificsuffixes; these names carry no #n suffix, and
                // further parts are ignored.
                v = new Vector(5);

                st.setDelimiter(';');
                st.setText(value);

                while (st.hasMoreTokens())
                    v.add(st.nextToken());

                i = v.size();
                if (i > 0)
                {
                    appendRow(caller, "familyname", PlatformUtils.toText(v.get(0)));
                    if (i > 1)
                    {
                        appendRow(caller, "givenname", PlatformUtils.toText(v.get(1)));
                        if (i > 2)
                        {
                            appendRow(caller, "additionalnames", PlatformUtils.toText(v.get(2)));
                            if (i > 3)
                            {
                                appendRow(caller, "honorificprefixes", PlatformUtils.toText(v.get(3)));
                                if (i > 4)
                                    appendRow(caller, "honorificsuffixes", PlatformUtils.toText(v.get(4)));
                            }
                        }
                    }
                }
            }
            else if (n.equals("PHOTO") ||
                     n.equals("LOGO") ||
                     n.equals("SOUND") ||
                     n.equals("KEY"))
            {
                st.setDelimiter(':');
                st.setText(value);

                // For a data URI such as data:image/png;base64,AAA, the part up to ';' goes to
                // name_type#n, the part up to ',' goes to name_encoding#n when a ',' remains, and
                // the rest goes to name#n; any other value is stored whole with type URI.
                if (st.hasMoreTokens() && st.nextToken().toLowerCase().equals("data"))
                {
                    st.setDelimiter(';');

                    if (st.hasMoreTokens())
                    {
                        appendRow(
                            caller, this.currentName + "_type#" + ini.value, st.nextToken());
                    }

                    if (st.remainder().indexOf(',') > -1)
                    {
                        st.setDelimiter(',');

                        if (st.hasMoreTokens())
                        {
                            appendRow(
                                caller, this.currentName + "_encoding#" + ini.value, st.nextToken());
                        }
                    }
                    appendRow(caller, this.currentName + "#" + ini.value, st.remainder());
                }
                else
                {
                    appendRow(
                        caller, this.currentName + "_type#" + ini.value, "URI");
                    appendRow(
                        caller, this.currentName + "#" + ini.value, (String)value);
                }
            }
            else if (n.equals("GENDER"))
            {
                if (PlatformUtils.isEmpty(value))
                    k = "unknown";
                else
                {
                    // Only the first letter counts, in any case: "Female" maps to female, and
                    // letters not listed map to unknown; the output name "gender" has no suffix.
                    switch (value.toUpperCase().charAt(0))
                    {
                        case 'M':
                            k = "male";
                            break;

                        case 'F':
                            k = "female";
                            break;

                        case 'O':
                            k = "other";
                            break;

                        case 'N':
                            k = "none";
                            break;

                        case 'U':
                        default:
                            k = "unknown";
                            break;
                    }
                }

                appendRow(caller, "gender", k);
            }
            else if (n.equals("ADR"))
            {
                v = new Vector(5);
                st.setDelimiter(';');
                st.setText(value);

                while (st.hasMoreTokens())
                    v.add(st.nextToken());

                // The seven ';' parts fill adr_pobox, adr_ext, adr_street, adr_locality,
                // adr_region, adr_code and adr_country, each with #n; a short value fills only the
                // leading fields.
                i = 0;
                if (i < v.size())
                {
                    appendRow(caller, "adr_pobox#" + ini.value, PlatformUtils.toText(v.get(0)));
                    if (++i < v.size())
                    {
                        appendRow(caller, "adr_ext#" + ini.value, PlatformUtils.toText(v.get(1)));
                        if (++i < v.size())
                        {
                            appendRow(caller, "adr_street#" + ini.value, PlatformUtils.toText(v.get(2)));
                            if (++i < v.size())
                            {
                                appendRow(caller, "adr_locality#" + ini.value, PlatformUtils.toText(v.get(3)));
                                if (++i < v.size())
                                {
                                    appendRow(caller, "adr_region#" + ini.value, PlatformUtils.toText(v.get(4)));
                                    if (++i < v.size())
                                    {
                                        appendRow(caller, "adr_code#" + ini.value, PlatformUtils.toText(v.get(5)));
                                        if (++i < v.size())
                                            appendRow(caller, "adr_country#" + ini.value, PlatformUtils.toText(v.get(6)));
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else if (n.equals("TEL"))
            {
                st.setText(value);
                st.setDelimiter(':');
                // The part before the first ':' (such as "tel"), if any, is dropped; if the rest
                // contains "ext", the part before ';' is the number and the part after '=' is the
                // extension.
                k = PlatformUtils.toText(value);

                if (k.indexOf(':') > -1)
                {
                    st.nextToken();
                    k = PlatformUtils.toText(st.remainder());
                }

                // For example, "tel:100;ext=12" gives ext#n "12" and tel#n "100".
                if (k.indexOf("ext") > -1)
                {
                    st.setDelimiter(';');
                    k = st.nextToken();
                    st.setDelimiter('=');
                    st.nextToken();

                    appendRow(caller, "ext#" + ini.value, PlatformUtils.toText(st.remainder()));
                }

                appendRow(caller, "tel#" + ini.value, k);
            }
            else if (n.equals("IMPP"))
            {
                st.setDelimiter(':');
                st.setText(value);
                // The part before ':' becomes impp_protocol#n and the next ':'-delimited part
                // becomes impp#n; "xmpp:name" gives "xmpp" and "name".
                appendRow(caller, "impp_protocol#" + ini.value, PlatformUtils.toText(st.nextToken()));
                appendRow(caller, "impp#" + ini.value, PlatformUtils.toText(st.nextToken()));
            }
            else if (n.equals("GEO"))
            {
                st.setDelimiter(':');
                st.setText(value);
                // Only the part before the first ':' is dropped: "geo:1.5,2.5" gives geo#n
                // "1.5,2.5".
                k = PlatformUtils.toText(value);

                if (k.indexOf(':') > -1)
                {
                    st.nextToken();
                    k = PlatformUtils.toText(st.remainder());
                }

                appendRow(caller, "geo#" + ini.value, k);
            }
            else if (n.equals("CLIENTPIDMAP"))
            {
                st.setDelimiter(';');
                st.setText(value);
                // The first ';' part goes into the output name and the second becomes its value:
                // "1;urn:x" sets clientpidmap_1 to "urn:x", with no #n suffix.
                appendRow(
                    caller, this.currentName + "_" + PlatformUtils.toText(st.nextToken()), PlatformUtils.toText(st.nextToken()));
            }
            else
            {
                // Properties that are not known use the upper-case name, for example X-FOO#n, and
                // are skipped when cardpropertyonly is true.
                if (!this.cardPropertyOnly)
                    appendRow(caller, n + "#" + ini.value, value);
            }
        }
        catch (ScriptException e1)
        {
            // Later properties still run, and a later error overwrites this one.
            this.error = e1;
        }
    }

    private void 
    appendRow(ScriptCaller caller, String name, String value)
    {
        try
        {
            // An empty value adds no table row and no output.
            if (!PlatformUtils.isEmpty(value))
            {
                this.output.append("<tr><td>");
                this.output.append(name);
                this.output.append("</td><td>");
                this.output.append(value);
                this.output.append("</td></tr>");
                caller.setOutput(name, value);
            }
        }
        catch (ScriptException ie)
        {
            this.error = ie;
        }
    }

    /**
     * <p>Implements <c>PropertyListener</c> to capture the current field's
     * parameters and their values.</p>
     *
     * @param param  The parameter's name.
     * @param value  The parameter's value.
     */
    @Override
    public void 
    onParameter(String param, String value)
    {
        ScriptCaller caller = getCaller();

        if (caller != null)
        {
            // Uses the counter of currentName, the property last passed to onProperty, so a
            // parameter output such as tel_type#n shares that property's suffix.
            Counter ini = (Counter)this.properties.get(this.currentName);
            try
            {
                caller.setOutput(currentName+"_"+param+"#"+ini.value, value);
            }
            catch (ScriptException ie)
            {
                this.error = ie;
            }
        }
    }

    /**
     * HTML table of the current card's rows, which becomes the description at END; null until
     * reset() first runs.
     */
    private StringBuffer output;
    /**
     * Failure held back until the end of read or write; cleared by reset().
     */
    private ScriptException error;
    private String currentName;
    /**
     * Maps each lowercased property name to its Counter, which gives the #n suffixes while
     * reading.
     */
    private Hashtable properties;
    /**
     * Used when writing; maps "property:parameter" to the list of that parameter's values, one for
     * each value index.
     */
    private Hashtable parameters;
    private boolean cardPropertyOnly;
    private String formattedName;

    private static String LINE_END = "\r\n";
    /**
     * Only the keys matter, and each maps to the same marker object. Every name here has its own
     * branch in onProperty, and write treats only these names as known.
     */
    private static Hashtable KNOWN_PROPERTIES = new Hashtable();
    private static Object KNOWN_MARKER = new Object();

    static
    {
        KNOWN_PROPERTIES.put("BEGIN", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("END", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("SOURCE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("KIND", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("BDAY", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ANNIVERSARY", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("PRODID", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("REV", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("UID", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("VERSION", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("TITLE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ROLE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("LANG", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("TZ", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("EMAIL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("XML", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("NICKNAME", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ORG", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("MEMBER", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("RELATED", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CATEGORIES", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("NOTE", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("URL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("FBURL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CALADRURI", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CALURI", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("FN", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("N", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("PHOTO", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("LOGO", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("SOUND", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("KEY", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("GENDER", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("ADR", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("TEL", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("IMPP", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("GEO", KNOWN_MARKER);
        KNOWN_PROPERTIES.put("CLIENTPIDMAP", KNOWN_MARKER);
    }
}
