package ObriLia;

import java.util.List;

/**
 * Makes the statement it visits the scope of the context, so that its names resolve in it.
 */
class ContextAnalysisVisitor extends BaseVisitor {
  ContextAnalysisVisitor(BaseVisitor parent, List<Exception> errors, Context context) {
    super(parent, errors);
    this.context = context;
  }

  @Override
  public void visit(SqlNode node, Context context) {
    // Sets the scope on the context passed in, not on the one stored at construction.
    context.setScope(node);
  }
}
