package ObriLia;

import java.util.List;

/**
 * How far HarperDB takes a query: whole (Full), with parts the driver runs itself (Partial, the
 * parts ColumnFilter collected), or not at all (None).
 */
public class PlanStatus {
  /** The kinds of support. */
  public enum Support {
    Full,
    Partial,
    None
  }

  private final Support support;
  private final List<Object> parts;

  /**
   * The list is kept as given. analyze gives an empty list for Full and for None.
   */
  public PlanStatus(Support support, List<Object> parts) {
    this.support = support;
    this.parts = parts;
  }

  public Support getSupport() {
    return support;
  }

  /** The parts of the query that HarperDB does not take. */
  public List<Object> getParts() {
    return parts;
  }
}
