package ObriLia;

import java.util.List;

/**
 * The pages of a result, read in order: hasMore readies the next page, fetchRows gives it.
 */
public abstract class RowCursor {
  /**
   * Called before each fetchRows; false means no page is left.
   */
  public abstract boolean hasMore() throws Exception;

  protected abstract List<Item> fetchRows() throws Exception;

  public abstract void close() throws Exception;
}
