package ObriLia;

/**
 * The XML-like events a StreamReader reports while it reads a JSON document.
 */
public interface ParseEvents {
  /**
   * onStartDocument and onEndDocument bracket the events of one document.
   */
  void onStartDocument();

  void onEndDocument();

  /** A member (named by its key), a "{" or "[" container, or the document element "json". */
  void onStartElement(String name);

  /** The same names, "}" and "]" for containers, and "" after a scalar element of an array. */
  void onEndElement(String name);

  /** A scalar value as it stands in the text: strings keep their quotes and escapes. */
  void onText(String text);

  void onCdata(String text);

  void onComment(String text);

  void onEntity(int code, String value);
}
