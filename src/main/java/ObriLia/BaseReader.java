package ObriLia;

import java.util.Hashtable;
import java.util.List;

/**
 * Base of the readers of a paged result, as a row cursor: the first page comes from the
 * environment, and each continuation the page names (rows@next) becomes a job of the reader, to
 * read the page it names later.
 */
public abstract class BaseReader extends RowCursor {
  protected final Environment engine;
  protected final ScriptCaller scriptCaller;
  protected final StatementRequest session;
  protected final DriverConnection logger;
  protected final Object queryName;
  protected final Object requestSource;
  protected final int offset;
  protected int flags;
  protected long startTime;
  protected List<Item> currentPage;

  protected BaseReader(Environment engine, QueryTree data, ScriptCaller executor, Hashtable queryMetadata,
      ParameterList newValues, StatementRequest options, Object parent, int offset) throws ScriptException {
    this.engine = engine;
    this.scriptCaller = executor;
    this.session = options;
    this.logger = engine.getConnection();
    this.queryName = data.getSql();
    this.requestSource = parent;
    this.offset = offset;
  }

  /** Makes a job of the reader for the page the continuation names. */
  public abstract void addJobFor(String text);

  /** The rows read so far, as text. */
  public abstract String getStatus() throws Exception;

  /** Takes a page's continuations as the reader's jobs. */
  protected void applyRowSet(DriverConnection logger, ResultPage page) {
    // One job per continuation, in the order the page lists them; the log line below runs only
    // after all are added.
    for (String next : page.getContinuations()) {
      addJobFor(next);
    }
    // The "more pages" count is the number of jobs just added for this page, not the number still
    // waiting.
    logger.log("Read page of " + page.getRowCount() + " rows; " + page.getContinuations().size() + " more pages.", 2, "EXEC", "Page  ");
  }
}
