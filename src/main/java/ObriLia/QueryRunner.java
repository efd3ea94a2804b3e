package ObriLia;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Reads the pages of a SELECT in a thread of its own, through the connection's statement pipeline:
 * each page is the statement with its rows' OFFSET and LIMIT (the request's rows@next), the next
 * read after a full page. The pages go in order into the page buffer that the request holds under
 * QueryPageBuffer's bufferKey, the runner waiting while the buffer is full.
 */
public class QueryRunner implements Runnable {
  private final SwitchListener provider;
  private final DriverConnection connection;
  private final ScriptCaller request;
  /**
   * Hashtable refuses null keys and values, so a null in the request parameters or the properties
   * makes putAll throw.
   */
  private final Hashtable<String, Object> parameters = new Hashtable<String, Object>();
  private final QueryTree query;
  private final int fetchSize;
  private final Thread thread = new Thread(this, "QueryRunner");
  private volatile PageBuffer buffer;
  private volatile ResultPage lastPage;
  private volatile Exception error;
  private volatile boolean closed;

  /**
   * A runner of the query with the request parameters of the statement request and the
   * properties; a page size of 0 or less reads all rows as one page. The user data is not read.
   */
  @SuppressWarnings("unchecked")
  public QueryRunner(SwitchListener provider, DriverConnection connection, ScriptCaller request, Hashtable properties,
      StatementRequest options, QueryTree query, Object userData, int fetchSize) {
    this.provider = provider;
    this.connection = connection;
    this.request = request;
    this.query = query;
    this.fetchSize = fetchSize;
    if (options != null) {
      parameters.putAll(options.getParameters());
    }
    if (properties != null) {
      // Properties are added after the request parameters, so a property wins on a shared key.
      parameters.putAll(properties);
    }
    // A daemon thread, so an unfinished read does not keep the JVM running.
    thread.setDaemon(true);
  }

  public void start() {
    // Thread.start throws if called a second time, so each runner starts once.
    thread.start();
  }

  @Override
  public void run() {
    try {
      // offset counts the rows read so far; each page starts where the previous one ended.
      for (long offset = 0; !closed; ) {
        StatementRequest page = new StatementRequest(query);
        page.getParameters().putAll(parameters);
        if (fetchSize > 0) {
          // With no page size, no paging token is set and a single read returns every row.
          page.getParameters().put("rows@next", new PageToken(offset, fetchSize, Long.MAX_VALUE));
        }
        QueryResult result = provider.run(provider.prepare(page), null, 0);
        List<Item> rows = Environment.items(result);
        result.close();
        offset += rows.size();
        // Only a full page can have rows after it. For example, with fetchSize 100, pages of 100,
        // 100 and 37 rows stop after the third page, at offset 237.
        boolean more = fetchSize > 0 && rows.size() == fetchSize;
        List<String> next = new ArrayList<String>();
        if (more) {
          // The token for the next page starts at the row just after this page.
          next.add(new PageToken(offset, fetchSize, Long.MAX_VALUE).getValue());
        }
        lastPage = new ResultPage(rows, result.getColumns(), next);
        PageBuffer pages = buffer();
        // Stops when the runner was closed before a buffer appeared, when the buffer refuses the
        // page, or after the last page.
        if (pages == null || !pages.putPage(lastPage) || !more) {
          break;
        }
      }
    } catch (Exception e) {
      // Kept so that getRows can rethrow it on the reader's thread.
      error = e;
    } finally {
      try {
        // The buffer is finished on every exit, including after an error, so its reader stops
        // waiting.
        PageBuffer pages = buffer();
        if (pages != null) {
          pages.finish();
        }
      } catch (InterruptedException e) {
        // Sets the interrupt flag again, because catching InterruptedException cleared it.
        Thread.currentThread().interrupt();
      }
    }
  }

  /** The page buffer, once the request holds it; null when the runner is closed first. */
  private PageBuffer buffer() throws InterruptedException {
    // Polls every 5 ms until the request holds the buffer; close ends the wait.
    while (buffer == null && !closed) {
      buffer = (PageBuffer) request.getObject("QueryPageBuffer");
      if (buffer == null) {
        Thread.sleep(5);
      }
    }
    return buffer;
  }

  /** True while pages wait in the buffer or the runner may read more. */
  public boolean hasMorePages() {
    PageBuffer pages = buffer;
    // Before a buffer exists, more pages count as possible until the runner is closed.
    return pages == null ? !closed : pages.hasPages();
  }

  /** The rows of the page read last; throws the error that stopped the runner. */
  public List<Item> getRows() throws Exception {
    if (error != null) {
      throw error;
    }
    return lastPage == null ? new ArrayList<Item>() : lastPage.getRows();
  }

  /** One row for each column of the result (Ordinal, ColumnName, DataTypeName), once a page is read. */
  public List<Item> getHeaderRows() {
    List<Item> header = new ArrayList<Item>();
    ColumnInfo[] columns = lastPage == null ? new ColumnInfo[0] : lastPage.getColumns();
    for (int i = 0; i < columns.length; i++) {
      Item item = ItemFactory.create();
      item.setValue("Ordinal", String.valueOf(i));
      item.setValue("ColumnName", columns[i].getName());
      // JDBCType.valueOf throws IllegalArgumentException for a type code it does not know.
      item.setValue("DataTypeName", java.sql.JDBCType.valueOf(columns[i].getDataType()).getName());
      header.add(item);
    }
    return header;
  }

  /** The columns of the result, once a page is read; else null. */
  public TableSchema getDescriptor() {
    return lastPage == null ? null : new TableSchema(lastPage.getColumns());
  }

  public String getSql() {
    return query.getSql();
  }

  public Exception getError() {
    return error;
  }

  /** Stops the reading after the page being read. */
  public void close() {
    closed = true;
  }
}
