package ObriLia;

import java.util.ArrayList;
import java.util.List;

/**
 * Gathers every ColumnRef reachable from a predicate or query tree, in traversal order, keeping
 * duplicates.
 */
class ElementCollector
{
	public static List<Element> collectElements(Operand where)
	{
		List<Element> result = new ArrayList<Element>();
		collectPredicate(result, where);
		return result;
	}	
	
	private static void collectElement(List<Element> result, Element element)
	{
		if (element instanceof FunctionCall)
		{
			FunctionCall fc = (FunctionCall)element;
			// Function calls contribute their argument columns, not themselves.
			for(Expression arg : fc.getArguments())
				collectItem(result, arg);
		}
		else if (element instanceof Grouping || element instanceof Wrapper)
			collectElement(result, element.getInner());
		else if (element instanceof ColumnRef)
			result.add(element);
	}
	
	private static void collectBlock(List<Element> result, QueryMetadata block)
	{
		collectSource(result, block.getSource());
		
		ConstraintSet cons = block.getConstraints();
		// Ordering items are visited only when the block has constraints.
		if (cons != null)
		{
			collectPredicate(result, cons.getCondition());
			collectPredicate(result, cons.getFilter());
			
			for(Expression item : block.getOrdering().getItems())
				collectItem(result, item);
		}
	}
	
	private static void collectSource(List<Element> result, QueryNode source)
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
			for(Element element : select.getColumns())
				collectElement(result, element);
			collectPredicate(result, select.getWhere());
			
			for(QueryMetadata block : select.getTables())
				collectBlock(result, block);
		}
	}
	
	private static void collectItem(List<Element> result, Expression item)
	{
		if (item instanceof Element)
			collectElement(result, (Element)item);
		else if (item instanceof Aliased)
			collectPredicate(result, ((Aliased)item).getExpression());
		else if (item instanceof BinaryExpr)
		{
			BinaryExpr be = (BinaryExpr)item;
			collectItem(result, be.getLeft());
			collectItem(result,be.getRight());
		}
		else if (item instanceof Operand)
			collectPredicate(result, (Operand)item);
		else if (item instanceof ExpressionList)
		{
			ExpressionList el = (ExpressionList)item;
			Expression[] inner = el.getItems();
			for(Expression element : inner)
				collectItem(result, element);
		}
	}
	
	private static void collectPredicate(List<Element> result, Operand pred)
	{
		if (pred instanceof BinaryOperand)
		{
			BinaryOperand bo = (BinaryOperand)pred;
			collectPredicate(result, bo.getLeft());
			collectPredicate(result, bo.getRight());
		}
		else if (pred instanceof ExprSource)
			collectPredicate(result, ((ExprSource)pred).getOperand());
		else if (pred instanceof UnaryOperand)
			collectPredicate(result, ((UnaryOperand)pred).getOperand());
		else if (pred instanceof CaseOperand)
		{
			CaseOperand co = (CaseOperand)pred;
			collectPredicate(result, co.getCondition());
			
			Expression ce = co.getResult();
			if (ce != null)
			{
				// A non-null case result is assumed to be Aliased; any other type fails the cast.
				Operand operand = ((Aliased)ce).getExpression();
				collectPredicate(result, operand);
			}
		}
		else if (pred instanceof ConditionalOperand)
		{
			ConditionalOperand co = (ConditionalOperand)pred;
			if (co.getLeft() != null)
			{
				collectPredicate(result, co.getLeft());
				// For "PREDICT TRUE" the right side is skipped; the chain continues through
				// getNext in either case.
				if (!PlatformUtils.sameText("PREDICT TRUE",co.getOperator()))
					collectPredicate(result, co.getRight());
			}
			collectPredicate(result, co.getNext());
		}
	}
}
