package ObriLia;

import java.util.List;

/**
 * Hands its collector each select item of a node that has no alias and is not a column; an error
 * the collector throws is added to the errors.
 */
class ExceptionVisitor {
  private final Collector collector;
  private final List<Exception> errors;

  ExceptionVisitor(Collector collector, List<Exception> errors) {
    this.collector = collector;
    this.errors = errors;
  }

  public void run(SqlNode node, Context context) {
    for (NamedItem item : node.getColumns()) {
      if (NodeKind.AnonymousAlias.matches(item)) {
        try {
          collector.collect(item);
        } catch (RuntimeException e) {
          errors.add(e);
        }
      }
    }
  }
}
