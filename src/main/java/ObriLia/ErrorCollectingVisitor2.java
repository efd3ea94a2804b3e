package ObriLia;

import java.util.List;

/**
 * Splits compound nodes into their two sides and rewrites DISTINCT function calls so that they no
 * longer carry the distinct flag.
 */
final class ErrorCollectingVisitor2 extends BaseVisitor {

	public ErrorCollectingVisitor2(BaseVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(Node node, Context context) throws Exception {
		
		// A compound node is only walked through to its left and right sides and is never
		// rewritten itself.
		if (node instanceof CompoundNode) {
			visit(((CompoundNode) node).getLeft(), context);
			visit(((CompoundNode) node).getRight(), context);
		} 
		else {
			node.accept(new ChildVisitor(this, errors, context));
			// Every node that is not compound is cast here, so any other node type fails with
			// ClassCastException after its children are visited.
			FunctionNode fn  = (FunctionNode) node;
			if (fn.getSource() == null) return;

			// Each argument becomes a Literal of its name; the original arguments move into a
			// separate function that is kept as metadata for the source.
			if (fn.isDistinct() && NodeUtils.needsRewrite(fn.getArguments())) {
				ExprList prms = new ExprList();
				ExprList fndPrms = new ExprList();
				for (Argument param : fn.getArguments()) {
					fndPrms.add(param);
					prms.add(new Literal(param.getName()));
				}
				ExprList fndParams = new ExprList();
				for (Argument fndParam : (ExprList<Argument>) prms) {
					fndParams.add(fndParam);
				}
				FunctionNode fndFunction = new FunctionNode(fndPrms, fn.getFunctionName(), fn.getQualifier(), fn.getAlias(), fn.getColumns(), fn.getColumnOptions(), fn.getSource(), fn.getFilter(), fn.getOrdering(), fn.getGrouping(), fn.getLimit(), false, fn.getPosition());
				QueryMetadata md = new QueryMetadata(fndFunction, fn.getSource().getId());
				FunctionNode tmp = fn;
				tmp.setArguments(prms);
				tmp.setColumns(fndParams, tmp.getColumnOptions());
				tmp.setMetadata(md);
				tmp.setDistinct(false);
				tmp.setOperand((Operand) null);
			} 
			else if (fn.isDistinct() && 0 == fn.getColumns().size()) {
				ExprList fnParams = fn.getColumns();
				for (Argument arg : fn.getArguments()) {
					if (arg.isComputed()) {
						fnParams.add(new Literal(arg.getName()));
					} 
					else {
						fnParams.add(arg);
					}
				}
				fn.setDistinct(false);
				fn.setColumns(fnParams, fn.getColumnOptions());
			}
		}
	}
}
