package ObriLia;

import java.util.List;

/**
 * Takes the pages of rows that readers produce, by page number.
 */
public interface PageSink {
  /**
   * The rows are keyed by the page number given with them.
   */
  void putPage(int pageno, List<Item> rows);
}
