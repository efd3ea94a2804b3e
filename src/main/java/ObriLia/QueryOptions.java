package ObriLia;

/**
 * The options a query plan runs with.
 */
public class QueryOptions {
  /** At most this many rows when above 0 (MaxRows). */
  public int rowLimit = -1;
  /** True when the rows are not limited. */
  public boolean unbounded = true;
}
