/*
 * Visits SQL nodes that match the AnonymousAlias kind given to the base visitor. For each visited
 * node it runs a new ExceptionVisitor with the current context, and every exception found is added
 * to the caller's shared list.
 */
package ObriLia;

import java.util.List;

final class ErrorCollectingVisitor extends BaseVisitor {


	private List<Exception> errors;

	public ErrorCollectingVisitor(Scope scope, List<Exception> errors) {
		super(NodeKind.AnonymousAlias,scope);
		this.errors = errors;
	}

	@Override
	protected void visitNode(SqlNode node) {
		new ExceptionVisitor(new ExceptionCollector(null, errors), errors).run(node, context);
	}

	@Override
	protected boolean isVisitable(SqlNode node) {
		return matches(node);
	}

}
