package ObriLia;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A script file (.rsd, .rsb) read with the JDK's XML parser into TemplateElements under root, each
 * keyword (rsb:, api: or arc: prefix) with its handler, made as the element is read; run, it runs
 * the keywords of the file in a context whose items _input and _out are the context's input and
 * output.
 */
public class ScriptLoader implements ScriptCommand {
  private final String file;
  public TemplateElement root;
  /** The folder of the script, from which its relative paths (templates) are taken. */
  public String workingDirectory;
  /** Off for a script read by name from the embedded scripts, which has no compiled form of its own. */
  public boolean isCompiled = true;

  public ScriptLoader(String file) {
    this.file = file;
  }

  /** Reads the script's file. */
  public void prepare() throws ScriptException {
    try {
      File f = new File(file);
      // getAbsoluteFile() comes first so that a bare file name still has a parent folder. A
      // relative path alone would give null.
      load(f.getAbsoluteFile().getParent(), f.getName(), new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8), null, null);
    } catch (IOException e) {
      throw new ScriptException("rsb:parse", "Unable to read the script " + file + ": " + PlatformUtils.getMessage(e), e);
    }
  }

  /**
   * Reads the script's text: its folder (path) and file name; its elements go under the parent
   * element given (else a new root), their location is the location given (else the file name).
   */
  public void load(String path, String name, String content, TemplateElement parent, String location) throws ScriptException {
    workingDirectory = path;
    // When a parent element is given, its owner and location are overwritten with this script's
    // own.
    root = parent != null ? parent : new TemplateElement(null);
    root.owner = this;
    root.location = location != null ? location : name;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      // Together with the next line, a document that carries a DOCTYPE is refused at parse time,
      // so no entity declarations are read.
      factory.setExpandEntityReferences(false);
      factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
      read(factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement(), root);
    } catch (ScriptException e) {
      throw e;
    } catch (Exception e) {
      throw new ScriptException("rsb:parse", "Unable to read the script " + name + ": " + PlatformUtils.getMessage(e), e);
    }
  }

  private static void read(org.w3c.dom.Element node, TemplateElement parent) throws ScriptException {
    TemplateElement element = new TemplateElement(parent);
    String name = node.getTagName();
    // A tag with no colon gets the prefix "" and keeps its whole name as local name, since indexOf
    // gives -1 and -1 + 1 is 0. For example, "rsb:set" gives prefix "rsb" and local name "set".
    element.prefix = name.indexOf(':') < 0 ? "" : name.substring(0, name.indexOf(':'));
    element.localName = name.substring(name.indexOf(':') + 1);
    NamedNodeMap attributes = node.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      element.addAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    // The handler must exist before the children are read. Each child then checks parent.handler
    // to go to addClause instead of addChild.
    element.handler = createHandler(element);
    for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (child instanceof org.w3c.dom.Element) {
        read((org.w3c.dom.Element) child, element);
      }
    }
    if (parent.handler != null) {
      parent.handler.addClause(element);
    } else {
      parent.addChild(element);
    }
  }

  /** The handler of the element's keyword; null for an element that is not a keyword. */
  private static ElementHandler createHandler(TemplateElement element) throws ScriptException {
    // matches() tests the whole prefix, so only these exact prefixes are keywords. Any other
    // element becomes a plain child.
    if (!element.prefix.matches("rsb|api|arc")) {
      return null;
    }
    switch (element.localName) {
      case "script":
        return new TableElement(element);
      case "info":
        return new InfoElement(element);
      case "set":
        return new SetElement(element);
      case "push":
        return new PushElement(element);
      case "call":
        return new CallElement(element);
      case "render":
        return new TemplateRenderer(element);
      case "catch":
        return new CatchClause(element);
      case "finally":
        return new ScriptClause(element);
      // An unknown local name under a keyword prefix fails the load instead of being skipped.
      default:
        throw new RenderException(element.getQualifiedName(), "Unknown keyword " + element.getQualifiedName() + ".", element);
    }
  }

  /** Runs the script's keywords; rsb:info ends it early when the script is run for its info. */
  @Override
  public void run(ExecutionContext context) throws ScriptException {
    // putIfAbsent keeps _input and _out when the caller has already set them.
    context.items.putIfAbsent("_input", context.getInputData());
    context.items.putIfAbsent("_out", context.getOutputData());
    try {
      // Only direct children of root that have a handler run. The clauses of a keyword are run by
      // its own handler.
      for (int i = 0; i < root.getChildCount(); i++) {
        if (root.child(i).handler != null) {
          root.child(i).handler.handleFirst(context);
        }
      }
    } catch (ExitException e) {
      // The script ended itself.
    }
  }
}
