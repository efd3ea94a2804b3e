package ObriLia;

import java.util.List;

/**
 * Visits with its parent visitor the queries a node holds: the two sides of a UNION, or the
 * subqueries of a query's FROM.
 */
class ChildVisitor extends BaseVisitor {
  private final BaseVisitor parent;

  ChildVisitor(BaseVisitor parent, List<Exception> errors, Context context) {
    super(parent, errors);
    this.parent = parent;
    this.context = context;
  }

  @Override
  public void visit(SqlNode node, Context context) throws Exception {
    if (node instanceof UnionNode) {
      // Both sides go to the parent visitor, and the union node's own tables are not walked.
      parent.visit(((UnionNode) node).getTop(), context);
      parent.visit(((UnionNode) node).getBottom(), context);
      return;
    }
    for (QueryMetadata table : node.getTableRefs()) {
      // Only subqueries hold a query to visit; null entries are skipped.
      if (table != null && table.isSubquery()) {
        parent.visit(table.getQuery(), context);
      }
    }
  }
}
