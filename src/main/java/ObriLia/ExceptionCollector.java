package ObriLia;

import java.util.List;

/**
 * Collects select items that need an alias: each becomes an error in the list, and goes on to the
 * next collector, if any.
 */
class ExceptionCollector extends Collector {
  private final Collector next;
  private final List<Exception> errors;

  ExceptionCollector(Collector next, List<Exception> errors) {
    this.next = next;
    this.errors = errors;
  }

  @Override
  public void collect(Object part) {
    // The base collector records the part first. The error is then added even when a next
    // collector follows, and next receives the same part.
    super.collect(part);
    errors.add(ErrorFactory.create("SQL", "The expression {0} needs an alias.", new Object[] {part}));
    if (next != null) {
      next.collect(part);
    }
  }
}
