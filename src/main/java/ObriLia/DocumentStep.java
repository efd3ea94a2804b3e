package ObriLia;

import org.w3c.dom.Document;

/**
 * A step of an XML component's work on its document, reporting its progress to the component.
 */
class DocumentStep {
  /**
   * Null until setDocument is called; the step works on whichever document was set last.
   */
  protected Document document;
  protected EventSink sink;

  void setDocument(Document document) {
    this.document = document;
  }

  void setEventSink(EventSink sink) {
    this.sink = sink;
  }
}
