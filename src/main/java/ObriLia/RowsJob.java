/*
 * Copies the values of the job's input item into a new record and runs a query op with it in the
 * runner's session. Each returned record is wrapped as an item, and the page number is taken from
 * the continuation's offset and limit. The rows are then stored under that number in the paged
 * buffer of the runner's state store. Logging happens only after setLogger is called.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A job that reads the page its continuation (rows@next) names, through the query op of its
 * runner, and puts the page in the page buffer of the runner's state store.
 */
public class RowsJob implements Job {
  /**
   * Shared by every job, so each job gets its own id in the order it was made.
   */
  private static final AtomicInteger IDS = new AtomicInteger();

  private final int id = IDS.incrementAndGet();
  private final String text;
  private final Item input;
  private DriverConnection logger;

  public RowsJob(String text, Item input) {
    this.text = text;
    this.input = input;
  }

  public void setLogger(DriverConnection logger) {
    this.logger = logger;
  }

  @Override
  public int getId() {
    return id;
  }

  @Override
  public void run(ScriptCaller runner) throws Exception {
    // The runner must be an OperationInvoker, or this cast throws.
    ExecutionContext context = ((OperationInvoker) runner).getSession();
    ResultItemData data = new ResultItemData();
    for (String name : input.getNames()) {
      data.setValue(name, input.getValue(name));
    }
    Vector items = context.execute(new CallRequest(context, null, new QueryOperation()), data, null, null);
    List<Item> rows = new ArrayList<Item>();
    for (Object item : items) {
      rows.add(new ItemWrapper((ResultItemData) item));
    }
    PageToken page = new PageToken(text);
    // The offset counts the pages before this one, so subtract one: offset 200 with limit 100
    // gives page 1.
    int pageNumber = (int) (page.getOffset() / page.getLimit()) - 1;
    if (logger != null) {
      logger.log("Job [" + id + "] read page " + pageNumber + " at offset " + page.getOffset() + ".", 2, "EXEC", "Page  ");
    }
    ((PagedRowBuffer) ((StateStore) runner.getObject("statestore")).get(ParallelPageReader.chunkBufferKey)).putPage(pageNumber, rows);
  }
}
