package ObriLia;

/**
 * Checks whether the driver can run the parts of a query that HarperDB does not take: it runs them
 * on the rows of one source (a table or a subquery), so a query that joins tables is not
 * supported; strict allows no such parts at all.
 */
public class PartialChecker {
  private final SqlNode root;
  private boolean supported;

  public PartialChecker(SqlNode root, DriverConnection connection, DialectOptions settings) {
    this.root = root;
  }

  public void check(PlanStatus status, boolean strict) {
    // Strict needs full support. Otherwise a partly taken query passes only as a SELECT of one
    // table with no joins.
    supported = status.getSupport() == PlanStatus.Support.Full
        || (!strict && root instanceof SelectNode && ((SelectNode) root).getTables().size() == 1 && ((SelectNode) root).getJoins().isEmpty());
  }

  public boolean isSupported() {
    // False until check has run.
    return supported;
  }
}
