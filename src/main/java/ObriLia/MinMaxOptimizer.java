/*
 * Rewrites a query of the form SELECT MIN(col) or MAX(col) on a single plain table into an outer
 * aggregate over an inner ordered, one-row subquery. rewrite accepts the query only if every
 * selected item is a MIN/MAX over one column. It also requires that every item is non-pushable,
 * and that all of them use the same function and the same column. createPlan only lets planning
 * continue when the builder reports full support, or partial support that PartialChecker accepts.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

// Turns a query that selects only MIN/MAX of one column from a single table
// into an ordered subquery limited to one row.
class MinMaxOptimizer extends BaseRewriter
{
	private static String MIN_NAME = "MIN";
	private static String MAX_NAME = "MAX";
	
	/**
	 * Filled by isMinMaxAggregate while rewrite checks the select list; it holds the aggregates
	 * for which isPushable returned false.
	 */
	private List<FunctionCall> candidates = new ArrayList<>();
	
	public MinMaxOptimizer(Cursor cursor, QueryOptions options)
	{
		super(cursor, options);
	}
	
	/**
	 * Returns true for a MIN or MAX call with exactly one ColumnRef argument, pushable or not;
	 * only the non-pushable calls are recorded as candidates.
	 */
	private boolean isMinMaxAggregate(NamedItem element) throws Exception
	{
		FunctionCall value = lookupFunction(element);
		if (value == null)
			return false;
		if (NameUtils.equalNames(value.getName(), MIN_NAME)
			|| NameUtils.equalNames(value.getName(), MAX_NAME))
		{
			ExprList exprList = ((FunctionCall)element).getArguments();
			if (exprList != null && exprList.size() == 1
					&& exprList.get(0) instanceof ColumnRef)
			{
				if (!isPushable(value))
					candidates.add((FunctionCall)element);
				return true;
			}
		}
		return false;
	}

	@Override
	protected QueryNode rewrite(Cursor cursor) throws Exception
	{
		QueryNode node = cursor.getRequest().getQuery().getSelect();
		if (!(node instanceof SelectNode))
			return null;
		// Grouping, ordering and HAVING would change what a single top row means, so any of them
		// stops the rewrite.
		if (node.getGroupBy() != null && node.getGroupBy().size() > 0)
			return null;
		if (node.getOrderBy() != null && node.getOrderBy().size() > 0)
			return null;
		
		SelectNode sn = (SelectNode)node;
		if (sn.getHaving() != null)
			return null;
		
		ExprList selects = sn.getTables();
		if (selects == null || selects.size() != 1)
			return null;
		
		QueryMetadata metadata = node.getTableRef();
		// Only a plain base table qualifies; subqueries, joins, table functions and views are
		// refused.
		if (metadata.isSubquery() || metadata.isJoined()
				|| metadata.isFunction() || metadata.isView())
			return null;
		
		for(NamedItem element : node.getColumns())
		{
			if (!isMinMaxAggregate(element))
				return null;
		}
				
		ColumnRef minMaxColumn = null;
		FunctionCall call = null;
		ExprList newSelects = null;
		// All candidates must share the column name and the function name. For example, MIN(a) AS
		// x, MIN(a) AS y passes, while MIN(a) together with MAX(a), or MIN(a) together with
		// MIN(b), returns null.
		for(FunctionCall fc : this.candidates)
		{
			ExprList params = fc.getArguments();
			if (params == null || params.size() > 1)
				return null;
			Expression o = (Expression)params.get(0);
			if (!(o instanceof ColumnRef))
				return null;
			ColumnRef current = (ColumnRef)o;
			
			if (minMaxColumn == null)
			{
				minMaxColumn = current;
				call = fc;
			}
			else if (!(NameUtils.equalNames(minMaxColumn.getName(),
					current.getName())) || !(NameUtils.equalNames(call.getName(),
							fc.getName())))
			 return null;
			 
			ColumnRef newRef = new ColumnRef((QueryMetadata)metadata.clone(),
					current.getName(), fc.getAlias());
			if (newSelects == null)
				newSelects = new ExprList();
			newSelects.add(newRef);
		}
		
		// Unless every aggregate is a candidate (none pushable), nothing is rewritten.
		if (minMaxColumn == null || candidates.size() != node.getColumns().size())
			return null;
		
		boolean min = NameUtils.equalNames(call.getName(), MIN_NAME);
		SelectNode clone = (SelectNode)node.clone();
		clone.setColumns(newSelects);
		
		ColumnRef columnRef = new ColumnRef((QueryMetadata)metadata.clone(), minMaxColumn.getName());
		// Ascending order puts the smallest value first for MIN, and descending order puts the
		// largest first for MAX, so the first row holds the answer.
		OrderItem oitem = new OrderItem(columnRef, min ? SortDirection.Asc : SortDirection.Desc, true, false);
		ExprList clausePredicates = new ExprList();
		clausePredicates.add(oitem);
		clone.setOrderBy(clausePredicates);
		
		clone.setLimit(new Constant(ValueType.NUMBER, "1"));
		
		// The outer query applies the same aggregate again to each inner alias. For example,
		// MAX(price) AS m becomes MAX(m) over (SELECT t.price AS m FROM t ORDER BY t.price DESC
		// LIMIT 1).
		ExprList outerSelects = new ExprList();
		for(NamedItem e : (ExprList<NamedItem>)newSelects)
		{
			ExprList elist = new ExprList();
			elist.add(new ColumnRef(e.getAlias()));
			outerSelects.add(new FunctionCall(min ? MIN_NAME : MAX_NAME, elist));
		}

		// The inner query is given the original table alias, so outer references made through that
		// alias still resolve.
		QueryMetadata outerMetadata = new QueryMetadata(clone, metadata.getAlias());
		SelectNode sourceNode = new SelectNode();
		sourceNode.addTable(outerMetadata);
		sourceNode.setColumns(outerSelects);
		
		return sourceNode;
	}
	
	@Override
	protected PlanResult createPlan(PlanBuilder builder, Cursor input, boolean bookkeep)
		throws Exception
	{
		StatementRequest request = input.getRequest();
		PlanStatus status = builder.analyze(request);

		// None stops planning at once. Partial continues only if PartialChecker supports the
		// query. Any other status goes straight on to the base planner.
		switch (status.getSupport())
		{
			case Partial:
				PartialChecker checker = new PartialChecker(request.getQuery().getSqlNode(),
						builder.getConnection(), builder.getSettings());
				checker.check(status, false);
				if (!checker.isSupported())
					return null;
				break;
			case None:
				return null;
		}

		return super.createPlan(builder, input, bookkeep);
	}
}
