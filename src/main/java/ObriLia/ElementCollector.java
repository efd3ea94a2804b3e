/*
 * Walks a parsed query expression and returns every ColumnRef it finds, in visit order and with
 * duplicates kept. It recurses through function arguments, wrapped expressions, joins,
 * sub-selects, binary and unary operators, CASE and conditional chains. All of the mutually
 * recursive helpers append to the same result list.
 */
package ObriLia;

import java.util.ArrayList;
import java.util.List;

class ElementCollector
{
	/**
	 * A null or unmatched expression simply adds nothing, so the result may be an empty list.
	 */
	public static List<NamedItem> collectElements(Expression where)
	{
		List<NamedItem> result = new ArrayList<NamedItem>();
		collectPredicate(result, where);
		return result;
	}	
	
	/**
	 * Function calls are searched through their arguments, and wrapped expressions are unwrapped.
	 * Only a bare ColumnRef is added; any other named item contributes nothing.
	 */
	private static void collectElement(List<NamedItem> result, NamedItem element)
	{
		if (element instanceof FunctionCall)
		{
			FunctionCall fc = (FunctionCall)element;
			for(Expression arg : fc.getArguments())
				collectPredicate(result, arg);
		}
		else if (element instanceof Expression && ((Expression) element).isWrapped())
			collectElement(result, ((Expression) element).getWrapped());
		else if (element instanceof ColumnRef)
			result.add(element);
	}
	
	private static void collectBlock(List<NamedItem> result, QueryMetadata block)
	{
		collectSource(result, block.getQuery());
		
		JoinClause cons = block.getJoin();
		// The join condition, the filter and the ordering items are visited only when a join
		// clause is present.
		if (cons != null)
		{
			collectPredicate(result, cons.getCondition());
			collectPredicate(result, cons.getFilter());
			
			for(Expression item : block.getOrdering().getItems())
				collectItem(result, item);
		}
	}
	
	/**
	 * For a join, both sides are walked as blocks. For a SELECT, the column list, the WHERE clause
	 * and each table block are walked in that order.
	 */
	private static void collectSource(List<NamedItem> result, QueryNode source)
	{
		if (source instanceof JoinSource)
		{
			JoinSource join = (JoinSource)source;
			collectBlock(result, join.getLeft());
			collectBlock(result, join.getRight());
		}
		else if (source instanceof SelectNode)
		{
			SelectNode select = (SelectNode)source;
			for(NamedItem element : select.getColumns())
				collectElement(result, element);
			collectPredicate(result, select.getWhere());
			
			for(QueryMetadata block : select.getTables())
				collectBlock(result, block);
		}
	}
	
	/**
	 * Dispatches value-like expressions: named items, aliased expressions, binary expressions,
	 * conditions and expression lists. Other kinds add nothing.
	 */
	private static void collectItem(List<NamedItem> result, Expression item)
	{
		if (item instanceof NamedItem)
			collectElement(result, (NamedItem)item);
		else if (item instanceof Aliased)
			collectPredicate(result, ((Aliased)item).getExpression());
		else if (item instanceof BinaryExpression)
		{
			BinaryExpression be = (BinaryExpression)item;
			collectItem(result, be.getLeft());
			collectItem(result,be.getRight());
		}
		else if (item instanceof Condition)
			collectPredicate(result, item);
		else if (item instanceof ExprList)
		{
			ExprList<Expression> el = (ExprList<Expression>)item;
			List<Expression> inner = el.getItems();
			for(Expression element : inner)
				collectItem(result, element);
		}
	}
	
	/**
	 * Entry point for any predicate or value expression; its branches handle operator nodes and
	 * hand plain values to collectItem.
	 */
	private static void collectPredicate(List<NamedItem> result, Expression pred)
	{
		if (pred instanceof BinaryExpression)
		{
			BinaryExpression bo = (BinaryExpression)pred;
			collectPredicate(result, bo.getLeft());
			collectPredicate(result, bo.getRight());
		}
		else if (pred instanceof ExprSource)
			collectPredicate(result, (Expression) ((ExprSource)pred).getOperand());
		else if (pred instanceof UnaryOperand)
			collectPredicate(result, ((UnaryOperand)pred).getOperand());
		else if (pred instanceof CaseOperand)
		{
			CaseOperand co = (CaseOperand)pred;
			collectPredicate(result, co.getCondition());
			
			Expression ce = co.getResult();
			if (ce != null)
			{
				// The CASE result is treated as an Aliased wrapper, and its inner expression is
				// walked.
				Expression operand = ((Aliased)ce).getExpression();
				collectPredicate(result, operand);
			}
		}
		else if (pred instanceof ConditionalOperand)
		{
			ConditionalOperand co = (ConditionalOperand)pred;
			if (co.getLeft() != null)
			{
				collectPredicate(result, co.getLeft());
				// For the "PREDICT TRUE" operator the right operand is not walked; only the left
				// side is.
				if (!PlatformUtils.equalsIgnoreCase("PREDICT TRUE",co.getOperator()))
					collectPredicate(result, co.getRight());
			}
			// The chained next condition is walked even when this link has no left operand.
			collectPredicate(result, co.getNext());
		}
		// Any other operand is a value, whose columns are collected.
		else
			collectItem(result, pred);
	}
}
