/*
 * Rewrites DISTINCT function calls that read from a table while walking a SQL node tree. A union
 * node is split into its top and bottom sides. Any other node has its children visited first,
 * through a ChildVisitor that shares this visitor's error list and context. A FunctionNode with a
 * table reference then has its DISTINCT flag cleared by one of two rewrites.
 */
package ObriLia;

import java.util.List;

final class ErrorCollectingVisitor2 extends BaseVisitor {

	public ErrorCollectingVisitor2(BaseVisitor parent, List<Exception> errors) {
		super(parent, errors);
	}

	@Override
	public void visit(SqlNode node, Context context) throws Exception {
		
		if (node instanceof UnionNode) {
			visit(((UnionNode) node).getTop(), context);
			visit(((UnionNode) node).getBottom(), context);
		} 
		else {
			node.accept(new ChildVisitor(this, errors, context));
			// Only function nodes are rewritten, after their children are visited.
			if (!(node instanceof FunctionNode)) return;
			FunctionNode fn  = (FunctionNode) node;
			if (fn.getTableRef() == null) return;

			// When the arguments need a rewrite, a copy of the function with the original
			// arguments and no DISTINCT becomes metadata. It is keyed by the table alias, or by
			// the table name when no alias is set. The node itself takes the arguments' alias
			// names as string constants for its arguments and columns.
			if (fn.isDistinct() && NodeUtils.needsRewrite(fn.getArguments())) {
				ExprList prms = new ExprList();
				ExprList fndPrms = new ExprList();
				for (Expression param : fn.getArguments()) {
					fndPrms.add(param);
					prms.add(new Constant(ValueType.STRING, param.getAliasName()));
				}
				ExprList fndParams = new ExprList();
				for (Expression fndParam : (ExprList<Expression>) prms) {
					fndParams.add(fndParam);
				}
				FunctionNode fndFunction = new FunctionNode(fndPrms, fn.getFunctionName(), fn.getQualifier(), fn.getAlias(), fn.getColumns(), fn.getColumnOptions(), fn.getTableRef(), fn.getWhere(), fn.getOrderBy(), fn.getGroupBy(), fn.getLimit(), false, fn.getPosition());
				QueryMetadata md = new QueryMetadata(fndFunction, PlatformUtils.valueOrDefault(fn.getTableRef().getAlias(), fn.getTableRef().getName()));
				FunctionNode tmp = fn;
				tmp.setArguments(prms);
				tmp.setColumns(fndParams, tmp.getColumnOptions());
				tmp.setMetadata(md);
				tmp.setDistinct(false);
				tmp.setOperand((Condition) null);
			} 
			else if (fn.isDistinct() && 0 == fn.getColumns().size()) {
				ExprList fnParams = fn.getColumns();
				for (Expression arg : fn.getArguments()) {
					if (arg.isComputed()) {
						fnParams.add(new Constant(ValueType.STRING, arg.getAliasName()));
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
