package ObriLia;

/**
 * A page of rows a paged result reads: the page in place now, its rows and position, and the
 * next page put in its place (setCurrent a page it gave, addRow a page of items as fetched).
 */
interface RowSource {
  Object getCurrentRow();

  /**
   * The position within the page now in place.
   */
  int getPosition() throws Exception;

  int getRowCount() throws Exception;

  boolean next() throws Exception;

  void setCurrent(Object page) throws Exception;

  void addRow(Object page) throws Exception;
}
