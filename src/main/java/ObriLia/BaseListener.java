package ObriLia;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * Base of the XML components: the input document (text, or read from a stream or file) parsed into
 * a DOM (javax.xml), the output text, progress in percent within a window that each step sets,
 * messages, a state, and settings by name through config.
 */
class BaseListener implements EventSink {
  protected InputStream inputStream;
  protected boolean readFromFile;
  protected String inputFile;
  private String inputText = "";
  private String outputText;
  private Document document;
  private boolean outputModified;
  private int progressStart;
  private int progressEnd = 100;
  private int state;

  /** The owner and context are the creating component's; a subclass takes its listener from the owner. */
  BaseListener(Object owner, Object context) {
  }

  public void onProgress(int percent, String message) {
  }

  public void onMessage(String source, int code, String message) {
  }

  protected void logInfo(String message) {
    onMessage(getClass().getSimpleName(), 0, message);
  }

  public void setInputText(String text) {
    inputText = text;
    document = null;
  }

  /** The document's text once a step changed it, else the published output or the input. */
  public String getOutputText() {
    if (outputModified && document != null) {
      try {
        StringWriter text = new StringWriter();
        javax.xml.transform.Transformer writer = TransformerFactory.newInstance().newTransformer();
        writer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        writer.transform(new DOMSource(document), new StreamResult(text));
        return text.toString();
      } catch (Exception e) {
        throw new CodecException(e);
      }
    }
    return outputText != null ? outputText : inputText;
  }

  protected void publishOutput(String text) {
    outputText = text;
  }

  protected void setOutputModified(boolean modified) {
    outputModified = modified;
  }

  /** Clears the output of an earlier run. */
  protected void prepare() {
    outputText = null;
    outputModified = false;
  }

  /** Reads the input file, or the input stream, as UTF-8 text. */
  protected void readInput(StringHolder target) {
    try {
      byte[] data = readFromFile ? Files.readAllBytes(Path.of(inputFile)) : inputStream.readAllBytes();
      target.setValue(new String(data, StandardCharsets.UTF_8));
    } catch (Exception e) {
      throw new CodecException(e);
    }
  }

  /** The input text as a namespace-aware DOM, parsed on first use. */
  protected Document getDocument() {
    if (document == null) {
      try {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // External entities and DTDs stay unread; the document's own markup parses as before.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(inputText)));
      } catch (Exception e) {
        throw new CodecException(e);
      }
    }
    return document;
  }

  protected void setProgressStart(int percent) {
    progressStart = percent;
  }

  protected void setProgressEnd(int percent) {
    progressEnd = percent;
  }

  @Override
  public void updateProgress(int value, int detail) {
    onProgress(Math.min(progressEnd, progressStart + value), "");
  }

  /** Reports value percent of the range from start to end. */
  protected void fireProgress(int start, int end, int value, int detail) {
    onProgress(start + (end - start) * value / 100, "");
  }

  protected void setState(int state) {
    this.state = state;
  }

  public void reset() throws CodecException {
    setInputText("");
    prepare();
    progressStart = 0;
    progressEnd = 100;
    state = 0;
  }

  /** Answers or applies one setting; the base knows none. */
  protected String config(ConfigRequest request) throws CodecException {
    throw new CodecException(611, "Unknown setting " + request.getName() + ".");
  }
}
