package ObriLia;

import java.util.List;

/**
 * A query result read a page at a time: advance readies the next page and getPage gives it; the
 * result also tells its SQL, rows, header (schema) rows, columns and the error that stopped it.
 */
public interface PagedResult {
  /**
   * Gives the page that the last advance readied.
   */
  ResultPage getPage() throws ScriptException;

  /** Readies the next page; false when there is none. */
  boolean advance() throws Exception;

  String getSql() throws Exception;

  List<Item> getRows() throws Exception;

  List<Item> getHeaderRows() throws Exception;

  TableSchema getDescriptor() throws Exception;

  Exception getError();

  void close() throws Exception;
}
