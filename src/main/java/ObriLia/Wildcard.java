package ObriLia;

/**
 * The star of SELECT *, t.* or COUNT(*).
 */
public class Wildcard extends ColumnRef {
  public Wildcard() {
    // With no table metadata, this is the star over every table, as in SELECT *.
    super(null, "*");
  }

  /** The star of one table, t.*. */
  public Wildcard(QueryMetadata metadata) {
    super(metadata, "*");
  }
}
