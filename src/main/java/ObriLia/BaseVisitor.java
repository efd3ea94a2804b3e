package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of a visitor of a statement's nodes: visit runs visitNode on a node when isVisitable says
 * so, then visits the queries the node holds. A visitor made for a kind of node matches the nodes
 * of that kind; the visitors of one walk share one list of errors.
 */
public abstract class BaseVisitor {
  /** The errors the walk found. */
  protected List<Exception> errors;
  /** The context of the node being visited. */
  protected Context context;
  private NodeKind kind;

  protected BaseVisitor() {
    this.errors = new ArrayList<Exception>();
  }

  /** A visitor of the nodes of the kind in a statement whose names resolve in the scope. */
  protected BaseVisitor(NodeKind kind, Scope scope) {
    // this() gives the visitor its own, empty list of errors.
    this();
    this.kind = kind;
    this.context = new Context(scope);
  }

  /** A visitor that a parent visitor (or none) starts; it adds to the errors. */
  protected BaseVisitor(BaseVisitor parent, List<Exception> errors) {
    // The list is shared, not copied, so a child's errors reach the parent's list. With no parent,
    // kind and context stay null.
    this.errors = errors;
    if (parent != null) {
      this.kind = parent.kind;
      this.context = parent.context;
    }
  }

  public void visit(SqlNode node, Context context) throws Exception {
    // Each visit replaces the context with the given one.
    this.context = context;
    if (isVisitable(node)) {
      visitNode(node);
    }
    // The node's children are walked whether or not the node itself was visitable, through a
    // ChildVisitor that shares this visitor's errors and context.
    node.accept(new ChildVisitor(this, errors, context));
  }

  protected void visitNode(SqlNode node) throws Exception {
  }

  protected boolean isVisitable(SqlNode node) {
    return true;
  }

  /** True when the visitor has no kind, or a select item of the node is of its kind. */
  protected boolean matches(SqlNode node) {
    // A visitor without a kind matches every node.
    if (kind == null) {
      return true;
    }
    for (NamedItem item : node.getColumns()) {
      if (kind.matches(item)) {
        return true;
      }
    }
    return false;
  }
}
